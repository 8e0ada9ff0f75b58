import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.SchemasNotIdenticalException;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TransformationPathway;

public class UniversityDatabaseIntegration {

	/**
	 * These constructs stay null until main loads them from the sql92_6 model, so the
	 * transformation methods must only run after that.
	 */
	static Model sql92 = null;										// sql92 model
	static Construct table = null;									// sql92 constructs
	static Construct field = null;
	static Construct pk = null;
	static Construct fk = null;
	
	// Transformation paths to Integration Schema
	
	public static Schema transforms1Tosg(Schema s) 
	throws AutoMedException, SQLException, IOException {
		// transforming s1 -> sg
		SchemaObject person_obj = s.getSchemaObjectByName("<<person>>");
		SchemaObject person_sex_obj = s.getSchemaObjectByName("<<person,sex>>");
		SchemaObject person_id_obj = s.getSchemaObjectByName("<<person,id>>");
		// A null return means a required object is absent and no transformation was applied.
		if (person_obj==null || person_sex_obj==null || person_id_obj==null) {
			System.out.println("Schema "+s.getName()+" does not contain "+
					"<<person>>, <<person,sex>> and <<person,id>>");
			return null;
		}
		// The male table's extent is the person ids whose sex is 'M'. This query reads
		// <<person,sex>>, so that field must survive until both tables exist.
		Schema s1 = s.applyAddTransformation(table, new Object[]{"male"}, 
				"[x | (x,'M') <-- <<person,sex>>]", null); 
		// determine the scheme which the new table construct is known as in s1
		SchemaObject male_table_obj = Transformation.getTransformation(s,s1).getSchemaObject(s1);
		// append a primary key field named "id"
		Schema s2 = s1.applyAddTransformation(field, new Object[]{male_table_obj,"id"}, 
				"[(x,x) | x <-- <<male>>]", null);
		// determine the scheme which the new field construct is known as in s2
		SchemaObject male_id_obj = Transformation.getTransformation(s1,s2).getSchemaObject(s2);
		// now create the female table
		Schema s3 = s2.applyAddTransformation(table, new Object[]{"female"}, 
				"[x | (x,'F') <-- <<person,sex>>]", null); 
		// determine the scheme which the new table construct is known as in s3
		SchemaObject female_table_obj = Transformation.getTransformation(s2,s3).getSchemaObject(s3);
		// append a primary key field named "id"
		Schema s4 = s3.applyAddTransformation(field, new Object[]{female_table_obj,"id"}, 
				"[(x,x) | x <-- <<female>>]", null);
		// determine the scheme which the new field construct is known as in s4
		SchemaObject female_id_obj = Transformation.getTransformation(s3,s4).getSchemaObject(s4);
		// Primary and foreign keys refer to the table and field objects created above, so they can
		// only be added after s4.
		Schema s5 = s4.applyAddTransformation(pk, new Object[]{"male_pk",male_table_obj,male_id_obj},
				null, null);
		// male table isa person with same id
		Schema s6 = s5.applyAddTransformation(fk, 
				new Object[]{"male_isa_person_fk",male_table_obj,male_id_obj,person_obj,
				             person_id_obj}, null, null);
		Schema s7 = s6.applyAddTransformation(pk, new Object[]{"female_pk",female_table_obj,female_id_obj},
				null, null);
		// female table isa person with same id
		Schema s8 = s7.applyAddTransformation(fk, 
				new Object[]{"female_isa_person_fk",female_table_obj,female_id_obj,person_obj,
				             person_id_obj}, null, null);
		// with that done, can now delete <<person,sex>>
		Schema s9 = s8.applyDeleteTransformation(person_sex_obj, "", null);
		// Only the final schema is returned. s1 to s8 are intermediate steps along the pathway.
		return s9;
	}
	
	public static Schema transforms2Tosg(Schema s) 
	throws AutoMedException, SQLException, IOException {
		// transforming s2 -> sg
		SchemaObject person_obj = s.getSchemaObjectByName("<<person>>");
		SchemaObject person_dname_obj = s.getSchemaObjectByName("<<person,dname>>");
		if (person_dname_obj==null) {
			System.out.println("Schema "+s.getName()+" does not contain "+
					"<<person>> and <<person,dname>>");
			return null;
		}
		// The dept extent is the set of dname values taken from person's (id, dname) pairs.
		Schema s1 = s.applyAddTransformation(table, new Object[]{"dept"}, 
				"[x | (_,x) <-- <<person,dname>>]", null); 
		// determine the scheme which the new table construct is known as in s1
		SchemaObject dept_table_obj = Transformation.getTransformation(s,s1).getSchemaObject(s1);
		// append a primary key field
		Schema s2 = s1.applyAddTransformation(field, new Object[]{dept_table_obj,"dname"}, 
				"[(x,x) | x <-- <<dept>>]", null);
		// determine the scheme which the new field construct is known as in s2
		SchemaObject dept_dname_obj = Transformation.getTransformation(s1,s2).getSchemaObject(s2);
		Schema s3 = s2.applyAddTransformation(pk, new Object[]{"dept_pk",dept_table_obj,dept_dname_obj},
				null, null);
		// person table worksin dept via dname
		Schema s4 = s3.applyAddTransformation(fk, 
				new Object[]{"person_worksin_dept_fk",person_obj,person_dname_obj,
				             dept_table_obj,dept_dname_obj}, null, null); 
		return s4;
	}
	
	public static Schema transforms3Tosg(Schema s) 
	throws AutoMedException, SQLException, IOException {
		// transforming s3 -> sg -- removing unnecessary schema objects
		SchemaObject person_obj = s.getSchemaObjectByName("<<person>>");
		SchemaObject degree_obj = s.getSchemaObjectByName("<<degree>>");
		SchemaObject degree_dcode_obj = s.getSchemaObjectByName("<<degree,dcode>>");
		SchemaObject degree_title_obj = s.getSchemaObjectByName("<<degree,title>>");
		SchemaObject degree_dname_obj = s.getSchemaObjectByName("<<degree,dname>>");
		SchemaObject degree_pk_obj = s.getSchemaObjectByName("<<degree_pk,degree,<<degree,dcode>>>>");
		SchemaObject degree_runby_dept_fk_obj = 
			s.getSchemaObjectByName("<<degree_runby_dept_fk,degree,<<degree,dname>>,dept,<<dept,dname>>>>");
		if (person_obj==null || degree_obj==null || degree_dcode_obj==null || degree_title_obj==null ||
				degree_dname_obj==null || degree_pk_obj==null || degree_runby_dept_fk_obj==null) {
			System.out.println("Schema "+s.getName()+" does not contain "+
					"<<person>>, "+"<<degree>>, "+"<<degree,dname>>"+"<<degree,dcode>>"+"<<degree,title>>"+
					"<<degree_pk,degree,<<degree,dcode>>>>"+
					"<<degree_runby_dept_fk,degree,<<degree,dname>>,dept,<<dept,dname>>>>");
			return null;
		}
		// The degree fields and keys are contracted before <<degree>> itself, and each key before
		// the field it names, so an object is removed only after the objects that name it.
		Transformation newt = Transformation.createContractTransformation(s, degree_title_obj);
		// Each contract yields a transformation, and getOtherSchema gives the schema at its far
		// end, which is the input for the next step.
		Schema s1 = newt.getOtherSchema(s);
		Transformation newt1 = Transformation.createContractTransformation(s1, degree_pk_obj);
		Schema s2 = newt1.getOtherSchema(s1);
		Transformation newt2 = Transformation.createContractTransformation(s2, degree_dcode_obj);
		Schema s3 = newt2.getOtherSchema(s2);
		Transformation newt3 = Transformation.createContractTransformation(s3, degree_runby_dept_fk_obj);
		Schema s4 = newt3.getOtherSchema(s3);
		Transformation newt4 = Transformation.createContractTransformation(s4, degree_dname_obj);
		Schema s5 = newt4.getOtherSchema(s4);
		Transformation newt5 = Transformation.createContractTransformation(s5, degree_obj);
		Schema s6 = newt5.getOtherSchema(s5);
		// extend person with a name field
		Transformation newt6 = Transformation.createExtendTransformation(s6, field, 
				new Object[]{person_obj,"name"});
		Schema s7 = newt6.getOtherSchema(s6);
		return s7;
	}
	
	/**
	 * Identity transformations are attempted only when each schema's object names are all found in
	 * the other.
	 */
	public static void integrateSchemas(Schema s1, Schema s2)
	throws AutoMedException, SQLException, IOException {
		// sanity check of schemas
		SchemaObject[] o1 = s1.differenceByName(s2);
		SchemaObject[] o2 = s2.differenceByName(s1);
		boolean ok = true;
		if (o1.length>0) {
			System.out.println(s1.getName()+"-"+s2.getName()+"="+Arrays.toString(o1));
			ok = false;
		}
		if (o2.length>0) {
			System.out.println(s2.getName()+"-"+s1.getName()+"="+Arrays.toString(o2));
			ok = false;
		}
		if (ok) {
			try {
				Transformation.createIdentTransformations(s1, s2, null, null);
				System.out.println("Integration of "+s1.getName()+" and "+s2.getName()+" succeeded");
			} catch (SchemasNotIdenticalException snie) {
				// failed at this point because the schemas are not identical
				System.out.println(snie.toString());
				snie.printStackTrace(System.out);
				// may as well print out some more diagnostics
				System.out.println("================");
				System.out.println("*** Schema "+snie.getFromSchema().getName());
				System.out.println(snie.getFromSchema().getAllSchemeNamesString(true, -1, -1));
				System.out.println("----------------");
				System.out.println("*** Objects not matched");
				SchemaObject[] objs = snie.getFromObjectsUnmatched();
				for (int i=0; i<objs.length; i++) 
					System.out.println(objs[i].getSchemeNamesString(-1, -1));
				System.out.println("================");
				System.out.println("*** Schema "+snie.getToSchema().getName());
				System.out.println(snie.getToSchema().getAllSchemeNamesString(true, -1, -1));
				System.out.println("----------------");
				System.out.println("*** Objects not matched");
				objs = snie.getToObjectsUnmatched();
				for (int i=0; i<objs.length; i++) 
					System.out.println(objs[i].getSchemeNamesString(-1, -1));
				System.out.println("================");
			} catch (Throwable ex) {
				// something else broke here
				System.out.println("================");
				System.out.println("*** Schema "+s1.getName());
				System.out.println(s1.getAllSchemeNamesString(true, -1, -1));
				System.out.println("----------------");
				System.out.println("*** Schema "+s2.getName());
				System.out.println(s2.getAllSchemeNamesString(true, -1, -1));
				System.out.println("================");
				System.out.println(ex.toString());
				ex.printStackTrace(System.out);
			} 
		} else {
			System.out.println("Integration failed, since it is only allowed if schemas identical");
		}
	}
		
	public static void banner(String message) {
		// a pretty banner for easy identification of what is happening
		int mLen = message.length();
		String stars = "*******************************************************************************";
		int starsLen = stars.length();
		System.out.println(stars);
		// Messages longer than 75 characters are printed bare, which also keeps the left slice's
		// end index from going below zero.
		if (mLen>(starsLen-4)) { 
			// too long to print with an asterisk around it
			System.out.println(message);
		}
		else System.out.println(
				stars.substring(0,(starsLen-mLen)/2-1) + " " + message + 
				((mLen%2==0)?" ":"  ") + // extra space on odd message lengths
				stars.substring(0,(starsLen-mLen)/2) 		
		);
		System.out.println(stars);
	}

	public static void banner(Schema s) {
		banner(s.getName());
	}
	
	/**
	 * This flag is set by verboseGetSchema and checked only after all five lookups, so every
	 * missing schema is reported before exit.
	 */
	private static boolean bombOut = false;
	
	private static Schema verboseGetSchema(String name) 
	throws Exception
	{
		Schema s = Schema.getSchema(name);
		// A null result is treated as the schema being absent from the repository.
		if (s==null) {
			System.out.println("Schema "+name+" missing from repository");
			bombOut = true;
		}
		else { // load it and print diagnostics
			UniversityDatabaseIntegration.banner(s);
			s.write();
		}
		return s;
	}
	
	public static void main(String[] args) {
		try {
			System.out.println("AutoMed Repository: Integration of University Databases");
			STR.setDebugLevel(0);
			Schema s1 = UniversityDatabaseIntegration.verboseGetSchema("uni_s1");
			Schema s2 = UniversityDatabaseIntegration.verboseGetSchema("uni_s2");
			Schema s3 = UniversityDatabaseIntegration.verboseGetSchema("uni_s3");
			Schema s4 = UniversityDatabaseIntegration.verboseGetSchema("uni_s4");
			// uni_s5 is looked up only to print it, but if it is missing the run still stops.
			UniversityDatabaseIntegration.verboseGetSchema("uni_s5");	
			if (UniversityDatabaseIntegration.bombOut) {
				System.out.println("Unable to perform integration due to missing schemas");
				// Exit status 0 is used even though the integration did not run.
				System.exit(0);
			}
			// The constructs must be loaded before any transforms method is called, since those
			// methods pass them to applyAddTransformation.
			UniversityDatabaseIntegration.sql92 = Model.getModel("sql92_6");
			UniversityDatabaseIntegration.table = sql92.getConstruct("table");
			UniversityDatabaseIntegration.field = sql92.getConstruct("field");
			UniversityDatabaseIntegration.pk = sql92.getConstruct("primary_key");
			UniversityDatabaseIntegration.fk = sql92.getConstruct("foreign_key");
			////////////////////////// Transformation paths to Integration Schema
			Schema s14sg = s1.union(s4);
			UniversityDatabaseIntegration.banner(s14sg);
			s14sg.listSchema();
			TransformationPathway.findShortestPath(s1, s14sg).write();
			TransformationPathway.findShortestPath(s4, s14sg).write();
			if (s14sg == null) return;
			// build paths to the integration schema
			Schema sg1 = UniversityDatabaseIntegration.transforms1Tosg(s1);
			UniversityDatabaseIntegration.banner(sg1);
			sg1.listSchema();
			Schema sg2 = UniversityDatabaseIntegration.transforms2Tosg(s2);
			UniversityDatabaseIntegration.banner(sg2);
			sg2.listSchema();
			Schema sg3 = UniversityDatabaseIntegration.transforms3Tosg(s3);
			UniversityDatabaseIntegration.banner(sg3);
			sg3.listSchema();
			// test integration requirements
			System.out.println("\n\n============== Attempting Integration of Schemas ==============\n\n");
			// sg1 is integrated separately with sg2 and with sg3, and each pair is checked on its
			// own.
			UniversityDatabaseIntegration.integrateSchemas(sg1,sg2); 
			UniversityDatabaseIntegration.integrateSchemas(sg1,sg3);
		
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		catch (AutoMedException ex) {
			ex.printStackTrace();
		}
		catch (Throwable t) {
			System.err.println(t.toString());
			t.printStackTrace();
		}
	}
}
