/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import uk.ac.ic.doc.automed.IntegrityException;

/**
 * One recorded step between two schemas: add, delete, extend, contract, rename or ident, the
 * object as it stands at each end, and the query, text that is kept and printed only. An object
 * that others in the schema refer to cannot be removed.
 */
public class Transformation
{
	String kind;
	Schema from, to;
	SchemaObject fromObject, toObject;
	String query;

	Transformation(String kind, Schema from, Schema to, SchemaObject fromObject, SchemaObject toObject, String query)
	{
		this.kind=kind;
		this.from=from;
		this.to=to;
		this.fromObject=fromObject;
		this.toObject=toObject;
		this.query=query;
		Repository.transformations.add(this);
	}

	/**
	 * The transformation recorded between the two schemas, either way, or null.
	 */
	public static Transformation getTransformation(Schema a, Schema b)
	{
		for (Iterator i=Repository.transformations.iterator(); i.hasNext();)
		{
			Transformation t=(Transformation)i.next();
			if ((t.from==a && t.to==b) || (t.from==b && t.to==a)) return t;
		}
		return null;
	}

	/**
	 * The object as it stands in the schema given.
	 */
	public SchemaObject getSchemaObject(Schema schema)
	{
		return schema==to ? toObject : fromObject;
	}

	public Schema getOtherSchema(Schema schema)
	{
		return schema==from ? to : from;
	}

	public static Transformation createAddTransformation(Schema schema, Construct construct, Object[] values,
															String query, String constraint)
		throws TypeMismatchException, IntegrityException
	{
		return added("add",schema,construct,values,query);
	}

	public static Transformation createExtendTransformation(Schema schema, Construct construct, Object[] values)
		throws TypeMismatchException, IntegrityException
	{
		return added("extend",schema,construct,values,null);
	}

	public static Transformation createDeleteTransformation(Schema schema, SchemaObject object,
															String query, String constraint)
		throws IntegrityException
	{
		return removed("delete",schema,object,query,null);
	}

	public static Transformation createContractTransformation(Schema schema, SchemaObject object)
		throws IntegrityException
	{
		return removed("contract",schema,object,null,null);
	}

	private static Transformation added(String kind, Schema schema, Construct construct, Object[] values, String query)
		throws TypeMismatchException, IntegrityException
	{
		SchemaObject object=schema.make(construct,values,false);
		Schema result=schema.copy(null);
		result.objects.add(object);
		return new Transformation(kind,schema,result,object,object,query);
	}

	static Transformation removed(String kind, Schema schema, SchemaObject object, String query, String newName)
		throws IntegrityException
	{
		if (!schema.objects.contains(object)) throw new IntegrityException(object+" is not in schema "+schema.getName());
		for (Iterator i=schema.objects.iterator(); i.hasNext();)
		{
			SchemaObject other=(SchemaObject)i.next();
			if (Arrays.asList(other.values).contains(object)) throw new IntegrityException(other+" refers to "+object);
		}
		Schema result=schema.copy(newName);
		result.objects.remove(object);
		return new Transformation(kind,schema,result,object,object,query);
	}

	/**
	 * Replaces the object by one with the new values, and the objects that refer to it by copies
	 * that refer to the new one, so that their names follow.
	 */
	static Transformation renamed(Schema schema, SchemaObject object, Object[] values, String query)
		throws TypeMismatchException, IntegrityException
	{
		if (!schema.objects.contains(object)) throw new IntegrityException(object+" is not in schema "+schema.getName());
		SchemaObject renamed=schema.make(object.construct,values,false);
		HashMap replaced=new HashMap();
		replaced.put(object,renamed);
		Schema result=schema.copy(null);
		result.objects=SchemaObject.repoint(schema.objects,replaced);
		return new Transformation("rename",schema,result,object,renamed,query);
	}

	/**
	 * Records an ident step for each object when both schemas hold the same names with the same
	 * constructs.
	 */
	public static void createIdentTransformations(Schema a, Schema b, String query, String constraint)
		throws SchemasNotIdenticalException
	{
		SchemaObject[] fromUnmatched=unmatched(a,b), toUnmatched=unmatched(b,a);
		if (fromUnmatched.length>0 || toUnmatched.length>0)
			throw new SchemasNotIdenticalException(a,b,fromUnmatched,toUnmatched);
		for (Iterator i=a.objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			new Transformation("ident",a,b,object,b.getSchemaObjectByName(object.toString()),query);
		}
	}

	private static SchemaObject[] unmatched(Schema a, Schema b)
	{
		ArrayList unmatched=new ArrayList();
		for (Iterator i=a.objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			SchemaObject same=b.getSchemaObjectByName(object.toString());
			if (same==null || same.construct!=object.construct) unmatched.add(object);
		}
		return (SchemaObject[])unmatched.toArray(new SchemaObject[0]);
	}

	/**
	 * The step read from the schema given: backwards, add is delete, extend is contract and a
	 * rename swaps its values.
	 */
	String describe(Schema start)
	{
		String step=kind;
		if (start!=from)
		{
			if (kind.equals("add")) step="delete";
			else if (kind.equals("delete")) step="add";
			else if (kind.equals("extend")) step="contract";
			else if (kind.equals("contract")) step="extend";
		}
		String first=getSchemaObject(start).toString(), last=getSchemaObject(getOtherSchema(start)).toString();
		return step+" "+first+(first.equals(last) ? "" : " "+last)+(query==null ? "" : " "+query);
	}
}
