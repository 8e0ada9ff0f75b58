/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import uk.ac.ic.doc.automed.IntegrityException;

/**
 * A data model: a named set of constructs.
 */
public class Model
{
	String name;
	LinkedHashMap constructs=new LinkedHashMap();

	Model(String name)
	{
		this.name=name;
	}

	/**
	 * Returns null when there is no model of that name.
	 */
	public static Model getModel(String name)
	{
		Repository.load();
		return (Model)Repository.models.get(name);
	}

	public static boolean exists(String name)
	{
		return getModel(name)!=null;
	}

	public static Model createModel(String name) throws IntegrityException, IOException
	{
		if (exists(name)) throw new IntegrityException("Model "+name+" already exists");
		Model model=new Model(name);
		Repository.models.put(name,model);
		Repository.save();
		return model;
	}

	/**
	 * Removes the model, and the schemas that use its constructs.
	 */
	public void retract() throws IOException
	{
		Repository.models.remove(name);
		for (Iterator i=Repository.schemas.values().iterator(); i.hasNext();)
		{
			Schema schema=(Schema)i.next();
			for (Iterator j=schema.objects.iterator(); j.hasNext();)
			{
				if (((SchemaObject)j.next()).construct.model==this)
				{
					i.remove();
					break;
				}
			}
		}
		Repository.save();
	}

	public Construct getConstruct(String name)
	{
		return (Construct)constructs.get(name);
	}

	/**
	 * The number and flag are taken as the programs pass them; the stand-in keeps neither.
	 */
	public Construct createConstruct(String name, int kind, boolean flag) throws IntegrityException, IOException
	{
		if (constructs.containsKey(name)) throw new IntegrityException("Construct "+name+" already exists in "+this.name);
		Construct construct=new Construct(this,name);
		constructs.put(name,construct);
		Repository.save();
		return construct;
	}
}
