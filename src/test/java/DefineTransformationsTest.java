/*
 * Tests DefineTransformations, each test on its own repository copy. One test runs main in full.
 * One checks the HDM step that replaces a sex node by male and female nodes. One checks the null
 * results and printed messages when a schema lacks the objects a step needs. One checks that
 * schemas whose objects differ are not integrated. Printed output is captured with
 * TestRepository.output and searched by substring.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

public class DefineTransformationsTest
{
	@Test
	public void mainIntegratesBothPairs() throws Exception
	{
		// A copy name used by no other test keeps this test's repository writes in their own file
		// under target/.
		TestRepository.use("DefineTransformations-main");
		String printed=TestRepository.output(() -> DefineTransformations.main(new String[0]));
		// Splitting on a word gives one more piece than it has occurrences, so minus one counts
		// the succeeded lines; two means both pairs were integrated.
		assertEquals(printed,2,printed.split("succeeded").length-1);
		assertTrue(printed,printed.contains("<<sex,total,Person,male,female>>"));
	}

	@Test
	public void hdmSexNodeGivesWayToMaleAndFemale() throws Exception
	{
		TestRepository.use("DefineTransformations-hdm");
		Model hdm=Model.getModel("hdm");
		Construct node=hdm.getConstruct("node");
		// Builds a stored schema by hand: person and sex nodes joined by an edge whose name value
		// is _. This is the shape of objects transforms1Tos4HDM works on.
		Schema s0=Schema.createSchema("hdm_s1",false);
		SchemaObject person=s0.createSchemaObject(node,new Object[]{"person"});
		SchemaObject sex=s0.createSchemaObject(node,new Object[]{"sex"});
		s0.createSchemaObject(hdm.getConstruct("edge"),new Object[]{"_",person,sex});
		Schema s=DefineTransformations.transforms1Tos4HDM(s0);
		assertNotNull(s.getSchemaObjectByName("<<male>>"));
		assertNotNull(s.getSchemaObjectByName("<<female>>"));
		assertNotNull(s.getSchemaObjectByName("<<subset(<<male>>,<<person>>)>>"));
		assertNotNull(s.getSchemaObjectByName("<<subset(<<female>>,<<person>>)>>"));
		assertNull(s.getSchemaObjectByName("<<sex>>"));
		assertNull(s.getSchemaObjectByName("<<_,person,sex>>"));
	}

	@Test
	public void schemasLackingTheObjectsGiveNull() throws Exception
	{
		TestRepository.use("DefineTransformations-lacking");
		Schema s1=Schema.getSchema("er_s1");
		Schema s2=Schema.getSchema("er_s2");
		String printed=TestRepository.output(() ->
		{
			// Each step is given a schema without the objects it needs: er_s2 for the first step,
			// er_s1 for the other three. Each must answer null, and the messages checked below
			// name what was missing.
			assertNull(DefineTransformations.transforms1Tos4(s2));
			assertNull(DefineTransformations.transforms2Tos4(s1));
			assertNull(DefineTransformations.transforms3Tos4(s1));
			assertNull(DefineTransformations.transforms1Tos4HDM(s1));
		});
		assertTrue(printed,printed.contains("Schema er_s2 does not contain <<person>> and <<person,sex,notnull>>"));
		assertTrue(printed,printed.contains("Schema er_s1 does not contain <<person>> and <<person,dname,notnull>>"));
		assertTrue(printed,printed.contains("Schema er_s1 does not contain <<person>> and <<degree,code,key>>"));
		assertTrue(printed,printed.contains("Schema er_s1 does not contain all of<<sex>> and <<_,person,sex>>"));
	}

	@Test
	public void differingSchemasAreNotIntegrated() throws Exception
	{
		TestRepository.use("DefineTransformations-differ");
		String printed=TestRepository.output(() ->
			DefineTransformations.integrateSchemas(Schema.getSchema("er_s1"),Schema.getSchema("er_s2")));
		// Both directions of the difference are printed before integration is refused: each side's
		// objects that the other schema lacks.
		assertTrue(printed,printed.contains("er_s1-er_s2=[<<person,sex,notnull>>, <<dept>>, <<dept,dname,key>>, "+
											"<<worksin,person,dept,1:1,1:N>>]"));
		assertTrue(printed,printed.contains("er_s2-er_s1=[<<person,dname,notnull>>, <<male>>, <<female>>, "+
											"<<sex,total,person,male,female>>]"));
		assertTrue(printed,printed.contains("Integration failed, since it is only allowed if schemas identical"));
	}
}
