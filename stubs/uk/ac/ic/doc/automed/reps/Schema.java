/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import uk.ac.ic.doc.automed.IntegrityException;

/**
 * A schema: its objects in the order they were made, and its access method. Only schemas made
 * by createSchema are stored in the repository file.
 */
public class Schema
{
	static String open="<<", close=">>";
	private static int counter=0;

	private String name;
	boolean stored;
	ArrayList objects=new ArrayList();
	AccessMethod accessMethod;

	Schema(String name, boolean stored)
	{
		this.name=name;
		this.stored=stored;
		Repository.schemas.put(name,this);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns null when there is no schema of that name.
	 */
	public static Schema getSchema(String name)
	{
		Repository.load();
		return (Schema)Repository.schemas.get(name);
	}

	public static Schema createSchema(String name, boolean flag) throws IntegrityException, IOException
	{
		if (getSchema(name)!=null) throw new IntegrityException("Schema "+name+" already exists");
		Schema schema=new Schema(name,true);
		Repository.save();
		return schema;
	}

	/**
	 * Nothing happens when there is no schema of that name.
	 */
	public static void retract(String name) throws IOException
	{
		Repository.load();
		Schema schema=(Schema)Repository.schemas.remove(name);
		if (schema!=null && schema.stored) Repository.save();
	}

	public static void setOpenCloseSchemeBracket(String openBracket, String closeBracket)
	{
		open=openBracket;
		close=closeBracket;
	}

	/**
	 * The name, when it is free, else one made from its part before any '#' and a number.
	 */
	static String freshName(String name)
	{
		String base=name.indexOf('#')<0 ? name : name.substring(0,name.indexOf('#'));
		String fresh=name;
		while (Repository.schemas.containsKey(fresh)) fresh=base+"#"+(++counter);
		return fresh;
	}

	/**
	 * A schema for the run only, holding this one's objects, under the name given or a fresh one.
	 */
	Schema copy(String newName) throws IntegrityException
	{
		if (newName!=null && Repository.schemas.containsKey(newName))
			throw new IntegrityException("Schema "+newName+" already exists");
		Schema schema=new Schema(newName==null ? freshName(name) : newName,false);
		schema.objects.addAll(objects);
		return schema;
	}

	/**
	 * An object that fits the construct and whose name this schema does not yet hold.
	 */
	SchemaObject make(Construct construct, Object[] values, boolean byName)
		throws TypeMismatchException, IntegrityException
	{
		SchemaObject object=new SchemaObject(construct,construct.match(values,this,byName));
		if (getSchemaObjectByName(object.toString())!=null)
			throw new IntegrityException(object+" is already in schema "+name);
		return object;
	}

	public SchemaObject createSchemaObject(Construct construct, Object[] values)
		throws TypeMismatchException, IntegrityException, IOException
	{
		SchemaObject object=make(construct,values,false);
		objects.add(object);
		if (stored) Repository.save();
		return object;
	}

	public SchemaObject getSchemaObjectByName(String schemeName)
	{
		for (Iterator i=objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			if (object.toString().equals(schemeName)) return object;
		}
		return null;
	}

	/**
	 * This schema's objects whose names the other lacks.
	 */
	public SchemaObject[] differenceByName(Schema other)
	{
		ArrayList difference=new ArrayList();
		for (Iterator i=objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			if (other.getSchemaObjectByName(object.toString())==null) difference.add(object);
		}
		return (SchemaObject[])difference.toArray(new SchemaObject[0]);
	}

	/**
	 * A new schema holding this schema's objects and the other's whose names this one lacks, their
	 * references pointed at this side's objects of the same name. The extend steps from each of
	 * the two schemas to it are recorded.
	 */
	public Schema union(Schema other)
	{
		HashMap replaced=new HashMap();
		for (Iterator i=other.objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			SchemaObject same=getSchemaObjectByName(object.toString());
			if (same!=null) replaced.put(object,same);
		}
		Schema union=new Schema(freshName(name+"_"+other.name),false);
		union.objects.addAll(objects);
		union.objects.addAll(SchemaObject.repoint(Arrays.asList(other.differenceByName(this)),replaced));
		union.extendFrom(this);
		union.extendFrom(other);
		return union;
	}

	/**
	 * Records an extend step for each object of this schema whose name the source lacks, through
	 * schemas for the run only, the last step ending at this schema.
	 */
	private void extendFrom(Schema source)
	{
		SchemaObject[] lacked=differenceByName(source);
		Schema from=source;
		for (int i=0; i<lacked.length; i++)
		{
			Schema to=this;
			if (i<lacked.length-1)
			{
				to=new Schema(freshName(source.name),false);
				to.objects.addAll(from.objects);
				to.objects.add(lacked[i]);
			}
			new Transformation("extend",from,to,lacked[i],lacked[i],null);
			from=to;
		}
	}

	public void listSchema()
	{
		for (Iterator i=objects.iterator(); i.hasNext();) System.out.println(i.next());
	}

	public void write()
	{
		System.out.println("Schema "+name);
		for (Iterator i=objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			System.out.println("  "+object.construct.name+" "+object);
		}
		if (accessMethod!=null) System.out.println("  access "+accessMethod);
	}

	/**
	 * The scheme names, one a line. The flag and limits are taken as the programs pass them.
	 */
	public String getAllSchemeNamesString(boolean flag, int from, int to)
	{
		StringBuffer names=new StringBuffer();
		for (Iterator i=objects.iterator(); i.hasNext();) names.append(i.next()).append('\n');
		return names.toString();
	}

	public Schema applyAddTransformation(Construct construct, Object[] values, String query, String constraint)
		throws TypeMismatchException, IntegrityException
	{
		return Transformation.createAddTransformation(this,construct,values,query,constraint).getOtherSchema(this);
	}

	public Schema applyDeleteTransformation(SchemaObject object, String query, String constraint)
		throws IntegrityException
	{
		return applyDeleteTransformation(object,query,constraint,null);
	}

	/**
	 * The result takes the name given, or a fresh one when it is null.
	 */
	public Schema applyDeleteTransformation(SchemaObject object, String query, String constraint, String newName)
		throws IntegrityException
	{
		return Transformation.removed("delete",this,object,query,newName).getOtherSchema(this);
	}

	public Schema applyContractTransformation(SchemaObject object, String query, String constraint)
		throws IntegrityException
	{
		return Transformation.removed("contract",this,object,query,null).getOtherSchema(this);
	}

	public Schema applyRenameTransformation(SchemaObject object, Object[] values, String query, String constraint)
		throws TypeMismatchException, IntegrityException
	{
		return Transformation.renamed(this,object,values,query).getOtherSchema(this);
	}
}
