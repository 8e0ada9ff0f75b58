/*
 * Rewrites three ER schemas, and one HDM schema, toward a common shape by chains of schema
 * transformations, then checks pairs of results for integration. Each transform method takes a
 * starting schema and looks up the objects it needs by scheme name. If a checked object is missing
 * it prints a message and returns null; otherwise it passes each new Schema from one step into the
 * next, so the steps must run in the order written. main renames <<person>> to <<Person>> in each
 * result, lists it, and hands pairs to integrateSchemas, which only tries identity transformations
 * when both schemas hold the same object names.
 */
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

public class DefineTransformations
{
	// Replaces the sex attribute of person by male/female entities under a generalisation
	public static Schema transforms1Tos4(Schema s0) throws AutoMedException, SQLException, IOException   	
	{
		Model er=Model.getModel("er");
		
		Construct eo=er.getConstruct("entity");
		Construct ao=er.getConstruct("attribute");
		Construct ro=er.getConstruct("relationship");
	    Construct go=er.getConstruct("generalisation");

		SchemaObject in = s0.getSchemaObjectByName("<<person>>");
		SchemaObject ia = s0.getSchemaObjectByName("<<person,sex,notnull>>");
		
		if (in==null || ia==null)
		{
			System.out.println("Schema "+s0.getName()+" does not contain "+
							"<<person>> and <<person,sex,notnull>>");
			return null;
		}
		
		// Each apply call yields the next schema in the chain, so every later step works on s1, s2
		// and so on rather than on s0; the query gives the male extent as the person-sex rows
		// whose value is male.
		Schema s1 = s0.applyAddTransformation(eo,new Object[]{"male"},"male(X):-person-sex(X,male)",null);
		
		Schema s2 = s1.applyAddTransformation(eo,new Object[]{"female"},"female(X):-person-sex(X,female)",null);
		// The generalisation needs the male and female objects themselves. They are recovered from
		// the transformation that created each one, s0 to s1 and s1 to s2, and read on its target
		// side.
		Schema s3 = s2.applyAddTransformation(go,new Object[]{"sex","total",
									in,
									Transformation.getTransformation(s0,s1).getSchemaObject(s1),
									Transformation.getTransformation(s1,s2).getSchemaObject(s2)},
								null,
								null);
		// The sex attribute is deleted last because its query rebuilds every person-sex pair from
		// male and female membership, which only exists after the three adds.
		Schema s4 = s3.applyDeleteTransformation(ia,"person-sex(X,Y) :- male(X),Y=m;female(X),Y=f",null);
		return s4;
	}
	
	/**
	 * Moves a person's dname attribute out into a separate dept entity with a dname key and links
	 * it to person through a worksin relationship. Each step creates a Transformation and then
	 * reads the resulting schema with getOtherSchema from the schema the step started on.
	 */
	public static Schema transforms2Tos4(Schema s0) throws AutoMedException, SQLException, IOException   	
	{
		Model er=Model.getModel("er");
		
		Construct eo=er.getConstruct("entity");
		Construct ao=er.getConstruct("attribute");
		Construct ro=er.getConstruct("relationship");

		SchemaObject in = s0.getSchemaObjectByName("<<person>>");
		SchemaObject ia = s0.getSchemaObjectByName("<<person,dname,notnull>>");
		if (ia==null)
		{
			System.out.println("Schema "+s0.getName()+" does not contain "+
							"<<person>> and <<person,dname,notnull>>");
			return null;
		}
		
		// apply addTransformation <<dept>> dept(X):-person-dept(_,X)
		Transformation t1 = Transformation.createAddTransformation(s0,eo,new Object[]{"dept"},
																	"dept(X):-person-dept(_,X)",null);
		Schema s1 = t1.getOtherSchema(s0);
		
		// apply addTransformation <<dept,dname,key>> dept-dname(X,X):-dept(X)
		SchemaObject dept = t1.getSchemaObject(s1);
		// The dept object is read from t1 on its s1 side, so this attribute and the relationship
		// below attach to it; the query pairs each dept value with itself, so the dname is the
		// dept's own value.
		Transformation t2 = Transformation.createAddTransformation(s1,ao,new Object[]{dept,"dname","key"},
																	"dept-dname(X,X):-dept(X)",null);
		Schema s2 = t2.getOtherSchema(s1);

		// apply addTransformation <<worksin,person,dept,1:1,1:N>> 
		Transformation t3 = Transformation.createAddTransformation(s2,ro,
																	new Object[]{"worksin",in,dept,"1:1","1:N"},
																	null,null);
		Schema s3 = t3.getOtherSchema(s2);
		// apply deleteTransformation <<person,dname,notnull>> person-dname(X,Y) :- person-worksin-dept(X,Y)
		Transformation t4 = Transformation.createDeleteTransformation(s3,ia,
											"person-dname(X,Y) :- person-worksin-dept(X,Y)",null);
		// The delete comes last because its query derives person-dname from the worksin
		// relationship added in the step before.
		Schema s4 = t4.getOtherSchema(s3);
		
		return s4;
	}

	/**
	 * Drops the degree entity together with its code and title attributes and the runby
	 * relationship, using contract steps with no query. It then extends person with a notnull name
	 * attribute, again without a query.
	 */
	public static Schema transforms3Tos4(Schema s0) throws AutoMedException, SQLException, IOException   	
	{
		Model er=Model.getModel("er");
		
		Construct eo=er.getConstruct("entity");
		Construct ao=er.getConstruct("attribute");
		Construct ro=er.getConstruct("relationship");
	    Construct go=er.getConstruct("generalisation");
		
		SchemaObject in = s0.getSchemaObjectByName("<<person>>");
		SchemaObject en=s0.getSchemaObjectByName("<<degree>>");
		SchemaObject ca=s0.getSchemaObjectByName("<<degree,code,key>>");
		SchemaObject ta=s0.getSchemaObjectByName("<<degree,title,notnull>>");
  	    
		SchemaObject ra=s0.getSchemaObjectByName("<<runby,degree,dept,1:1,1:N>>");
		if (in==null || ca==null)
		{
			System.out.println("Schema "+s0.getName()+" does not contain "+
							"<<person>> and <<degree,code,key>>");
			return null;
		}
		
		// The title, code and runby objects all refer to degree, so they are contracted before
		// degree itself at t4.
		Transformation t1 = Transformation.createContractTransformation(s0,ta);
		
		Schema s1 = t1.getOtherSchema(s0);
		
		Transformation t2 = Transformation.createContractTransformation(s1,ca);
		
		Schema s2 = t2.getOtherSchema(s1);
		// apply contractTransformation <<runby,degree,dept,1:1,1:N>>
		Transformation t3 = Transformation.createContractTransformation(s2,ra);
		Schema s3 = t3.getOtherSchema(s2);
		
		Transformation t4 = Transformation.createContractTransformation(s3,en);
		Schema s4 = t4.getOtherSchema(s3);

		Transformation t6 = Transformation.createExtendTransformation(s4,ao,new Object[]{in,"name","notnull"});
		Schema s6 = t6.getOtherSchema(s4);

		return s6;
	}
	
	/**
	 * Splits sex into male and female as transforms1Tos4 does, but on an HDM schema: male and
	 * female become nodes, and subset constraints tie them to person in place of a generalisation.
	 * The sex edge and then the sex node are deleted.
	 */
	public static Schema transforms1Tos4HDM(Schema s0) throws AutoMedException, SQLException, IOException
	{
		//schemes to el via add transformation to create male,female nodes
		Model hdm=Model.getModel("hdm");
		
		Construct node=hdm.getConstruct("node");
		Construct edge=hdm.getConstruct("edge");
		Construct ec=hdm.getConstruct("constraint");
		
		SchemaObject el0=s0.getSchemaObjectByName("<<sex>>");
		SchemaObject ea=s0.getSchemaObjectByName("<<_,person,sex>>");
		if (el0==null || ea==null)
		{
			System.out.println("Schema "+s0.getName()+" does not contain all of"+
								"<<sex>> and <<_,person,sex>>");
			return null;
		}

		Schema s1 = s0.applyAddTransformation(node,new Object[]{"male"},"male(X):-person-sex(X,male)",null);
		Schema s2 = s1.applyAddTransformation(node,new Object[]{"female"},"female(X):-person-sex(X,female)",null);
		Schema s3 = s2.applyAddTransformation(ec,new Object[]{"subset(<<male>>,<<person>>)"},null,null);
		Schema s4 = s3.applyAddTransformation(ec,new Object[]{"subset(<<female>>,<<person>>)"},null,null);
		// The person-sex edge is removed before the sex node it points at; the node's query lists
		// the same two values that the edge query produces.
		Schema s5 = s4.applyDeleteTransformation(ea,"person-sex(X,Y) :- male(X),Y=m;female(X),Y=f",null);
		Schema s6 = s5.applyDeleteTransformation(el0,"sex(X) :- X=m;X=f",null);
		return s6;
	}
	
	/**
	 * Reports name differences in each direction and stops there if any exist. Only when both
	 * differences are empty does it ask the library to build identity transformations between the
	 * two schemas.
	 */
	public static void integrateSchemas(Schema s1, Schema s2) throws AutoMedException, SQLException, IOException
	{
		SchemaObject[] s1MinusS2=s1.differenceByName(s2);
		SchemaObject[] s2MinusS1=s2.differenceByName(s1);
		// count records how many of the two directions differ, so zero means the name sets match
		// both ways.
		int count=0;
		if (s1MinusS2.length>0)
		{
			System.out.println(s1.getName()+"-"+s2.getName()+"="+Arrays.toString(s1MinusS2));
			count++;
		}
		if (s2MinusS1.length>0)
		{
			System.out.println(s2.getName()+"-"+s1.getName()+"="+Arrays.toString(s2MinusS1));
			count++;
		}
		if (count==0)
		{
			try
			{
				Transformation.createIdentTransformations(s1,s2,null,null);
				System.out.println("Integration of "+s1.getName()+" and "+s2.getName()+" succeeded");
			}
			catch (SchemasNotIdenticalException snie)
			{
				// When the identity step still finds objects that do not line up, the exception
				// carries both schemas and their unmatched objects, which are printed in turn for
				// comparison.
				System.out.println(snie.toString());
				snie.printStackTrace(System.out);
				System.out.println("================");
				Schema s=snie.getFromSchema();
				System.out.println("*** Schema "+s.getName());
				System.out.println(s.getAllSchemeNamesString(true,-1,-1));
				System.out.println("----------------");
				System.out.println("*** Objects not matched");
				SchemaObject[] soa=snie.getFromObjectsUnmatched();
				for (int i=0; i<soa.length; i++) System.out.println(soa[i].getSchemeNamesString(-1,-1));
				System.out.println("================");
				s=snie.getToSchema();
				System.out.println("*** Schema "+s.getName());
				System.out.println(s.getAllSchemeNamesString(true,-1,-1));
				System.out.println("----------------");
				System.out.println("*** Objects not matched");
				soa=snie.getToObjectsUnmatched();
				for (int i=0; i<soa.length; i++) System.out.println(soa[i].getSchemeNamesString(-1,-1));
				System.out.println("================");
			}
			catch (Throwable t)
			{
				// Any other failure prints both full schemas before the error so the inputs can be
				// compared.
				System.out.println("================");
				System.out.println("*** Schema "+s1.getName());
				System.out.println(s1.getAllSchemeNamesString(true,-1,-1));
				System.out.println("----------------");
				System.out.println("*** Schema "+s2.getName());
				System.out.println(s2.getAllSchemeNamesString(true,-1,-1));
				System.out.println("================");
				System.out.println(t.toString());
				t.printStackTrace(System.out);
			}
		}
		else System.out.println("Integration failed, since it is only allowed if schemas identical");
	}
	
	/**
	 * Loads er_s1, er_s2 and er_s3 and maps each with its own transform. It renames <<person>> to
	 * <<Person>> in each result so the names line up when the first result is compared with the
	 * second, and the second with the third.
	 */
	public static void main(String args[])
	{
		try
		{
			System.out.println("AutoMed Repository: Transformation and Integration Demo");
			STR.setDebugLevel(0);

			Schema s1=Schema.getSchema("er_s1");
			Schema s2=Schema.getSchema("er_s2");
			Schema s3=Schema.getSchema("er_s3");
			
			Schema s1tos4=transforms1Tos4(s1);
			SchemaObject in=s1tos4.getSchemaObjectByName("<<person>>");
			Schema rname1=s1tos4.applyRenameTransformation(in,new Object[]{"Person"},null,null);
			rname1.listSchema();

			Schema s2tos4=transforms2Tos4(s2);
			in=s2tos4.getSchemaObjectByName("<<person>>");
			Schema rname2=s2tos4.applyRenameTransformation(in,new Object[]{"Person"},null,null);
			rname2.listSchema();

			Schema s3tos4=transforms3Tos4(s3);
			in=s3tos4.getSchemaObjectByName("<<person>>");
			Schema rname3=s3tos4.applyRenameTransformation(in,new Object[]{"Person"},null,null);
			rname3.listSchema();

			integrateSchemas(rname1,rname2);
			integrateSchemas(rname2,rname3);			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch (AutoMedException ame)
		{
			ame.printStackTrace();
		}
	    catch (Throwable e)
	    {
	    	System.err.println(e.toString());
	    	e.printStackTrace();
	    }
	}
}
