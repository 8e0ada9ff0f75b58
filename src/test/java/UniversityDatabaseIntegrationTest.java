/*
 * Tests UniversityDatabaseIntegration on the five uni_s databases, imported with their key
 * objects. It checks the printed union of uni_s1 and uni_s4 and the extend pathway to it. It
 * checks that differing schemas are not integrated and that both sides are printed. It also runs
 * the program in a child process on a repository with none of these schemas imported.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.ac.ic.doc.automed.reps.Schema;

public class UniversityDatabaseIntegrationTest
{
	private static void importAll(String repository) throws Exception
	{
		TestRepository.use(repository);
		// Feature 6 brings in the primary and foreign key objects that the expected union and
		// difference name.
		for (int i=1; i<=5; i++) TestRepository.importDatabase("uni_s"+i,"-setFeatures","6");
	}

	@Test
	public void mainPrintsTheUnionAndIntegratesTheTransformedSchemas() throws Exception
	{
		importAll("UniversityDatabaseIntegration-main");
		String printed=TestRepository.output(() -> UniversityDatabaseIntegration.main(new String[0]));
		// The union is printed under the name uni_s1_uni_s4. Its listing is taken from its first
		// scheme name up to the first extend line.
		String union=printed.substring(printed.indexOf(" uni_s1_uni_s4 "));
		union=union.substring(union.indexOf("<<"),union.indexOf("extend"));
		String s1=Schema.getSchema("uni_s1").getAllSchemeNamesString(true,-1,-1);
		// The union must list all of uni_s1's objects first, in uni_s1's own order, and end with
		// the male foreign key.
		assertTrue(union,union.startsWith(s1));
		assertTrue(union,union.endsWith("<<male_isa_person_fk,male,<<male,id>>,person,<<person,id>>>>\n"));
		// The slice runs from the first extend line to the next row of asterisks. It must equal
		// these nine steps exactly, in this order.
		String pathways=printed.substring(printed.indexOf("extend"),printed.indexOf("*****",printed.indexOf("extend")));
		assertEquals("extend <<female>>\nextend <<female,id>>\nextend <<female_pk,female,<<female,id>>>>\n"+
					"extend <<male>>\nextend <<male,id>>\nextend <<male_pk,male,<<male,id>>>>\n"+
					"extend <<female_isa_person_fk,female,<<female,id>>,person,<<person,id>>>>\n"+
					"extend <<male_isa_person_fk,male,<<male,id>>,person,<<person,id>>>>\n"+
					"extend <<person,sex>>\n",pathways);
		// then each of uni_s1 to uni_s3 is transformed, and the results integrate
		assertTrue(printed,printed.matches("(?s).*Attempting Integration of Schemas =+\n\n\nIntegration of (\\S+) and \\S+ succeeded\n"+
											"Integration of \\1 and \\S+ succeeded\n"));
	}

	@Test
	public void differingSchemasPrintTheirObjects() throws Exception
	{
		importAll("UniversityDatabaseIntegration-differ");
		String printed=TestRepository.output(() ->
			UniversityDatabaseIntegration.integrateSchemas(Schema.getSchema("uni_s4"),Schema.getSchema("uni_s5")));
		assertTrue(printed,printed.contains("uni_s5-uni_s4=[<<degree>>, <<degree,dcode>>, <<degree,title>>, "+
											"<<degree,dname>>, <<degree_pk,degree,<<degree,dcode>>>>, "+
											"<<degree_runby_dept_fk,degree,<<degree,dname>>,dept,<<dept,dname>>>>]"));
		assertTrue(printed,printed.contains("Integration failed, since it is only allowed if schemas identical"));
	}

	@Test
	public void missingSchemasStopTheRun() throws Exception
	{
		TestRepository.use("UniversityDatabaseIntegration-missing");
		// A child run on a copy where no uni_s schema was imported, so the program must report
		// missing schemas and not integrate.
		String printed=TestRepository.child("UniversityDatabaseIntegration");
		assertTrue(printed,printed.contains("Schema uni_s5 missing from repository\n"+
											"Unable to perform integration due to missing schemas"));
	}
}
