/*
 * Integrates two SQL92-model schemas, ug and phd, into a global schema named sg. main loads both
 * and stops if either is absent, then takes their union su and prints the pathways from each
 * source to su. It then calls transformsuTosg and prints the su-to-sg pathway and the result.
 * transformsuTosg builds new student, staff and monitors tables with their fields from the ug,
 * tutor, phd, supervises and supervisor objects, then contracts or deletes those source objects
 * using queries over the new tables. Its table and field constructs come from static fields that
 * only main assigns, so it must run after main has set them.
 */
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TransformationPathway;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;

public class ICDE03
{

    /**
     * Null until main assigns them once both source schemas are found; transformsuTosg builds
     * every table and field from table and field.
     */
    static Model sql92=null;
    static Construct table=null;
    static Construct field=null;
	 
	// Transforms the union schema su into the global schema sg
	public static Schema transformsuTosg(Schema s0) throws TypeMismatchException,
															IntegrityException  	
	{
		// The column objects found here are the ones that each later contract or delete removes;
		// the five table objects are the ones tested below.
		SchemaObject student;
		SchemaObject nga=s0.getSchemaObjectByName("<<ug,name>>");
		SchemaObject sa=s0.getSchemaObjectByName("<<ug,sno>>");
		SchemaObject ia=s0.getSchemaObjectByName("<<ug,id>>");
		SchemaObject da=s0.getSchemaObjectByName("<<ug,degree>>");
		SchemaObject la=s0.getSchemaObjectByName("<<ug,left_on>>");
		SchemaObject in=s0.getSchemaObjectByName("<<ug>>");
		
		SchemaObject trnos=s0.getSchemaObjectByName("<<tutor,sno>>");
		SchemaObject trn=s0.getSchemaObjectByName("<<tutor,sname>>");
		SchemaObject tr=s0.getSchemaObjectByName("<<tutor>>");

		SchemaObject rta=s0.getSchemaObjectByName("<<phd,title>>");
		SchemaObject rna=s0.getSchemaObjectByName("<<phd,name>>");
		SchemaObject rla=s0.getSchemaObjectByName("<<phd,left_on>>");
		SchemaObject ri=s0.getSchemaObjectByName("<<phd,id>>");
		SchemaObject rin=s0.getSchemaObjectByName("<<phd>>");

		SchemaObject sis=s0.getSchemaObjectByName("<<supervises>>");
		SchemaObject sisid=s0.getSchemaObjectByName("<<supervises,id>>");
		SchemaObject sissno=s0.getSchemaObjectByName("<<supervises,sno>>");
				
		SchemaObject srn=s0.getSchemaObjectByName("<<supervisor,sname>>");
		SchemaObject srd=s0.getSchemaObjectByName("<<supervisor,dept>>");
		SchemaObject srs=s0.getSchemaObjectByName("<<supervisor,sno>>");
		SchemaObject sr=s0.getSchemaObjectByName("<<supervisor>>");
		
		if (in==null || rin==null || tr==null || sis==null || sr==null)
		{
			System.out.println("Schema "+s0.getName()+" does not contain "+
							"<<ug>>, <<tutor>>, <<phd>>, "+
							"<<supervises>> and <<supervisor>>");
			// The null is returned before any transformation is applied, so su is left as it was.
			return null;
		}
		
		// apply addTransformation <<student>> in++rin
		//
		Schema s1=s0.applyAddTransformation
							(table,new Object[]{"student"},"<<ug>> ++ <<phd>>",null);
		// The student table is read from the s0-to-s1 transformation on its s1 side so its fields
		// can attach to it. Each student field unions the phd column with the ug rows whose id is
		// not in phd, so phd values win: an id 7 present in both gets its phd name and the degree
		// 'phd'.
		student=Transformation.getTransformation(s0,s1).getSchemaObject(s1);
		//
		// apply addTransformation <<student,id>>
		//

		Schema s2=s1.applyAddTransformation
			(field,new Object[]{student,"id"},"[(x,x) | x <-- <<student>>]",null);
		//
		// apply addTransformation <<student,name>> 
		//
		s2=s2.applyAddTransformation
				(field,new Object[]{student,"name"},"<<phd,name>> ++ [(x,y) | (x,y) <-- <<ug,name>>; not (member <<phd>> x)]",null);
		//
		// apply addTransformation <<student,left_on>>
		//
		s2=s2.applyAddTransformation
			(field,new Object[]{student,"left_on"},"<<phd,left_on>> ++ [(x,y) | (x,y) <-- <<ug,left_on>>; not (member <<phd>> x)]",null);
		//
		// apply addTransformation <<student,degree>>
		//
		s2=s2.applyAddTransformation
			(field,new Object[]{student,"degree"},"[(x,y) | x <-- <<phd>>; y='phd'] ++ [(x,y) | (x,y) <-- <<ug,degree>>; not (member <<phd>> x)]",null);
		//
		// apply addTransformation <<staff>>
		//
		
		Schema s3=s2.applyAddTransformation
				(table,new Object[]{"staff"},"<<tutor>> ++ <<supervisor>>",null);
		// Staff follows the same pattern with supervisor taking precedence over tutor: a sno found
		// only in tutor keeps its tutor sname and gets a Null dept. Below, source columns are
		// removed before the tables that own them, each with a query over student, staff or
		// monitors that rebuilds its extent.
		SchemaObject so=Transformation.getTransformation(s2,s3).getSchemaObject(s3);
		//
		// apply addTransformation <<staff,sno>>
		// 
		Schema s4=s3.applyAddTransformation
				(field,new Object[]{so,"sno"},"[(x,x) | x <-- <<staff>>]",null);

		//
		//apply addTransformation <<staff,sname>> 
		//
		s4=s4.applyAddTransformation
				(field,new Object[]{so,"sname"},
								"<<supervisor,sname>> ++ [(x,y) | (x,y) <-- <<tutor,sname>>; not (member <<supervisor>> x)]"
								,null);
		//
		//apply addTransformation <<staff,dept>>
		//
		s4=s4.applyAddTransformation
				(field,new Object[]{so,"dept"},
								"<<supervisor,dept>> ++ [(x,Null) | x <-- <<tutor>>; not (member <<supervisor>> x)]"
								,null);
		
		//
		// apply addTransformation <<monitors>> 
		//
		
		Schema s5=s4.applyAddTransformation
				(table,new Object[]{"monitors"},"<<supervises>> ++ [(x,y) | (y,x) <-- <<ug,sno>>; not (member <<supervisor>> x)]"
						,null);
		// Monitors is supervises plus the ug (id,sno) pairs whose sno is not a supervisor, turned
		// to supervises' (sno,id) order. Its id and sno fields project each pair.
		SchemaObject mon=Transformation.getTransformation(s4,s5).getSchemaObject(s5);
		//
		//apply addTransformation <<monitors,id>> 
		//
		s5=s5.applyAddTransformation
				(field,new Object[]{mon,"id"},"[(x,y,y) | (x,y) <-- <<monitors>>]"
						,null);

		//
		//apply addTransformation <<monitors,sno>> 
		//
		s5=s5.applyAddTransformation
				(field,new Object[]{mon,"sno"},"[(x,y,x) | (x,y) <-- <<monitors>>]"
						,null);
		
		//contract trn
		
		Schema s8=s5.applyContractTransformation(trn,
						"[(x,y) | (x,y) <-- <<staff,sname>>; x <-- <<tutor>>]",null); 
		//contract trnos
		s8=s8.applyContractTransformation(trnos,
						"[(x,y) | (x,y) <-- <<staff,sno>>; (z,x) <-- <<ug,sno>>]",null);
		//contract tr
		s8=s8.applyContractTransformation(tr,
				"[ x | x <-- <<staff>>; (z,x) <-- <<ug,sno>>]",null);

		
		//contract nga is as answer using student table name 
		s8=s8.applyContractTransformation(nga,
						"[(x,y) | (x,y) <-- <<student,name>>; x <-- <<ug>>]",null);		
		

		//	contract la
        s8=s8.applyContractTransformation(la,
                "[(x,y) | (x,y) <-- <<student,left_on>>; x <-- <<ug>>]",null);

        //	contract da
        s8=s8.applyContractTransformation(da,
                "[(x,y) | (x,y) <-- <<student,degree>>; x <-- <<ug>>]",null);
        //    contract sa
        s8=s8.applyContractTransformation(sa,
                "[(x,y) | (y,x) <-- <<monitors>>; x <-- <<ug>>]",null);
        //    contract ia
        s8=s8.applyContractTransformation(ia,
        		"[(x,y) | (x,y) <-- <<student,id>>; x <-- <<ug>>]",null);

        //ct ug   
        s8=s8.applyContractTransformation(in,"[ x | x <-- <<student>>; \\+ (x,'phd') <-- <<student,degree>>]",null);
        //
		// apply ConTransformation <<supervises,sno>> 
		// [ (x,y,x) | (x,y) <-- supervises ]
		Schema s11=s8.applyContractTransformation(sissno,
													"[ (x,y,x) | (x,y) <-- <<supervises>>]",null);
		//
		// apply ConTransformation <<supervises,id>> 
		// [ (x,y,y) | (x,y) <-- supervises ]
		Schema s12=s11.applyContractTransformation(sisid,
														"[ (x,y,y) | (x,y) <-- <<supervises>>]",null);
		//
		// apply ConTransformation <<supervises>> 
		// [ (x,y) | (x,y) <-- monitors; y <- <<phd>> ]
		Schema s13=s12.applyContractTransformation(sis,
													"[ (x,y) | (x,y) <-- <<monitors>>; y <-- <<phd>>]",null);
		
        //    contract srn
        Schema s14=s13.applyContractTransformation(srn,
                "[(x,y) | (x,y) <-- <<staff,sname>>; x <-- <<supervisor>>]",null);

		//
		// apply delTransformation <<supervisor,dept>>
		//
		Schema s15=s14.applyDeleteTransformation(srd,
		 "[(x,y) | (x,y) <-- <<staff,dept>>; x <-- <<supervisor>>]",null);
        //    delete srs
        Schema s16=s15.applyDeleteTransformation(srs,
                "[(x,y) | (x,y) <-- <<staff,sno>>; x <-- <<supervisor>>]",null);

        //    delete sr
        Schema s17=s16.applyDeleteTransformation(sr,
                 "[ x | (x,y) <-- <<staff,dept>>; y<>null]",null);

		//		delete rna
        Schema s18=s17.applyDeleteTransformation(rna,
                "[(x,y) | (x,y) <-- <<student,name>>; x <-- <<phd>>]",null);  
		
        //    delete rla
        Schema s19=s18.applyDeleteTransformation(rla,
                "[(x,y) | (x,y) <-- <<student,left_on>>; x <-- <<phd>>]",null);

		//		ct rta
        Schema s20=s19.applyContractTransformation(rta,null,null);  
		
        //    delete ri
        Schema s21=s20.applyDeleteTransformation(ri,
                "[(x,y) | (x,y) <-- <<student,id>>; x <-- <<phd>>]",null);

        //    delete rin, naming the result sg
        Schema s=s21.applyDeleteTransformation(rin,
                 "[ x | (x,'phd') <-- <<student,degree>>]",null,"sg");
		// <<phd>> is rebuilt as the student ids whose degree is 'phd', so it is deleted last,
		// after every phd column; the extra argument names the resulting schema sg.
		return s;
	}
	
	/**
	 * Prints the title centred in a row of stars between two full star lines, with a space on each
	 * side. For an even banner length bl, each side gets (bl-tl-2)/2 stars. When tl is odd this
	 * rounds down, and the second trailing space makes up the lost place: tl=2 gives (bl-4)/2
	 * stars a side, and tl=3 gives (bl-6)/2 stars a side plus the extra space.
	 */
	public static void banner(String title)
	{
		int tl=title.length();
		String banner="******************************************************************************";
		int bl=banner.length();
		System.out.println(banner);
		// At tl=bl-4 each side gets exactly one star; longer titles leave no room for that, so
		// they are printed on their own line.
		if (tl>bl-4) 
			System.out.println(title);
		else
			System.out.println(banner.substring(0,(bl-tl-2)/2)+" "+title+(tl%2==0?" ":"  ")+
								banner.substring(0,(bl-tl-2)/2));
		System.out.println(banner);
	}
	
	public static void banner(Schema s)
	{
		banner(s.getName());
	}
	
	/**
	 * Set by verboseGetSchema when a lookup finds nothing, instead of throwing, so main can report
	 * every missing schema before stopping.
	 */
	private static boolean bombOut=false;
	/**
	 * Fetches a schema by name and prints it under a banner; for a missing schema it prints a
	 * message, raises bombOut and returns null.
	 */
	private static Schema verboseGetSchema(String name) throws Exception
	{
		Schema s=Schema.getSchema(name);
		if (s==null) 
		{
			System.out.println("Schema "+name+" missing from repository" );
			bombOut=true;
		}
		else
		{
			banner(s);
			s.listSchema();
		}
		return s;
	}
	
	public static void main(String args[])
	{
		try
		{
			System.out.println("AutoMed Repository: Integration of UG and PhD Databases");
			STR.setDebugLevel(0);
			
			Schema ug=verboseGetSchema("ug");
			Schema phd=verboseGetSchema("phd");
			// Both lookups run before this check, so a message is printed for each schema that is
			// missing.
			if (bombOut)
			{
				System.out.println("Unable to perform integration due to missing schemas");
				System.exit(0);
			}
			
			// These must be set before transformsuTosg runs, since it builds its tables and fields
			// from them.
			sql92=Model.getModel("sql92");
			table=sql92.getConstruct("table");
			field=sql92.getConstruct("field");

			System.out.println("Perform union");
			// The union su is the common target of both sources; the two pathways printed next
			// link ug and phd to it.
			Schema su=ug.union(phd);
			System.out.println("Schema has name "+su.getName());
			banner(su);
			su.listSchema();
			
			banner("ug-->su");
			TransformationPathway.findShortestPath(ug,su).write();
			
			banner("phd-->su");
			TransformationPathway.findShortestPath(phd,su).write();		
			
			banner("su");
			su.listSchema();
			
			Schema sg=transformsuTosg(su);	
			
			banner("su-->sg");
			TransformationPathway.findShortestPath(su,sg).write();	
			
			banner(sg);
			sg.listSchema();			
		}
	    catch (Throwable e)
	    {
	    	System.err.println(e.toString());
	    	e.printStackTrace();
	    }
	}
}
