/*
 * Runs ICDE03 on the ug and phd databases imported into a repository copy. It checks selected
 * steps of the printed pathway from su to sg, and the exact list of sg's objects. It also runs the
 * program in a child process on a copy where neither schema was imported, to check the messages
 * about missing schemas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ICDE03Test
{
	@Test
	public void mainTransformsTheUnionIntoSg() throws Exception
	{
		TestRepository.use("ICDE03-main");
		TestRepository.importDatabase("ug");
		TestRepository.importDatabase("phd");
		String printed=TestRepository.output(() -> ICDE03.main(new String[0]));
		// The pathway is taken as the text between the su-->sg heading and the last mention of sg,
		// where sg's own objects are listed.
		String pathway=printed.substring(printed.indexOf(" su-->sg "),printed.lastIndexOf(" sg "));
		assertTrue(pathway,pathway.contains("add <<student>> <<ug>> ++ <<phd>>\n"));
		assertTrue(pathway,pathway.contains("contract <<phd,title>>\n"));
		// monitors rows are (sno,id) like supervises, and phd values come back from phd ids
		assertTrue(pathway,pathway.contains("add <<monitors>> <<supervises>> ++ [(x,y) | (y,x) <-- <<ug,sno>>; "+
											"not (member <<supervisor>> x)]\n"));
		assertTrue(pathway,pathway.contains("contract <<supervises>> [ (x,y) | (x,y) <-- <<monitors>>; y <-- <<phd>>]\n"));
		assertTrue(pathway,pathway.contains("delete <<phd,left_on>> [(x,y) | (x,y) <-- <<student,left_on>>; x <-- <<phd>>]\n"));
		assertTrue(pathway,pathway.contains("delete <<phd>> [ x | (x,'phd') <-- <<student,degree>>]\n"));
		String sg=printed.substring(printed.lastIndexOf(" sg "));
		// Skips the heading up to the first scheme name, so the comparison below covers every line
		// from sg's first object to the end of the output.
		sg=sg.substring(sg.indexOf("<<"));
		assertEquals("<<student>>\n<<student,id>>\n<<student,name>>\n<<student,left_on>>\n<<student,degree>>\n"+
					"<<staff>>\n<<staff,sno>>\n<<staff,sname>>\n<<staff,dept>>\n"+
					"<<monitors>>\n<<monitors,id>>\n<<monitors,sno>>\n",sg);
	}

	@Test
	public void missingSchemasStopTheRun() throws Exception
	{
		TestRepository.use("ICDE03-missing");
		// Run in a child process on a copy into which ug and phd were never imported.
		String printed=TestRepository.child("ICDE03");
		assertTrue(printed,printed.contains("Schema ug missing from repository\nSchema phd missing from repository\n"+
											"Unable to perform integration due to missing schemas"));
	}
}
