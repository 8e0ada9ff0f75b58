/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A construct of a model. Its schemes say, in order, what values an object of it takes.
 */
public class Construct
{
	Model model;
	String name;
	ArrayList schemes=new ArrayList();

	Construct(Model model, String name)
	{
		this.model=model;
		this.name=name;
	}

	public void addNodeNameScheme() throws IOException
	{
		add(new Scheme("node",1,1,null));
	}

	public void addEdgeNameScheme() throws IOException
	{
		add(new Scheme("edge",1,1,null));
	}

	public void addLabelScheme() throws IOException
	{
		add(new Scheme("label",1,1,null));
	}

	/**
	 * A max of 0 means no upper bound. The flag is not kept.
	 */
	public void addLabelScheme(int min, int max, boolean flag) throws IOException
	{
		add(new Scheme("label",min,max,null));
	}

	public void addReferenceScheme(Construct construct) throws IOException
	{
		add(new Scheme("ref",1,1,construct));
	}

	public void addReferenceScheme(Construct construct, int min, int max, boolean flag) throws IOException
	{
		add(new Scheme("ref",min,max,construct));
	}

	private void add(Scheme scheme) throws IOException
	{
		schemes.add(scheme);
		Repository.save();
	}

	/**
	 * Matches the values against the schemes in order. Each scheme takes as many of the values
	 * that follow as fit it, between its min and max: a reference scheme objects of its construct
	 * in the schema, the others non-null strings. With byName, a reference is given by its name,
	 * as it shows in a scheme name.
	 */
	Object[] match(Object[] values, Schema schema, boolean byName) throws TypeMismatchException
	{
		ArrayList matched=new ArrayList();
		int v=0;
		for (Iterator i=schemes.iterator(); i.hasNext();)
		{
			Scheme scheme=(Scheme)i.next();
			int n=0;
			for (; v<values.length && (scheme.max==0 || n<scheme.max); v++, n++)
			{
				Object value=values[v];
				if (byName && scheme.reference!=null)
				{
					String text=(String)value;
					value=schema.getSchemaObjectByName(text.startsWith(Schema.open) ? text : Schema.open+text+Schema.close);
				}
				if (scheme.reference==null ? !(value instanceof String) :
					!(value instanceof SchemaObject && ((SchemaObject)value).construct==scheme.reference &&
					  schema.objects.contains(value))) break;
				matched.add(value);
			}
			if (n<scheme.min)
				throw new TypeMismatchException("Values do not fit the "+scheme+" scheme of "+name+" in schema "+schema.getName());
		}
		if (v<values.length)
			throw new TypeMismatchException("Too many values for "+name+" in schema "+schema.getName());
		return matched.toArray();
	}

	/**
	 * One scheme: its kind (node, edge, label or ref), how many values it takes, and for a
	 * reference the construct of the objects it takes.
	 */
	static class Scheme
	{
		String kind;
		int min, max;
		Construct reference;

		Scheme(String kind, int min, int max, Construct reference)
		{
			this.kind=kind;
			this.min=min;
			this.max=max;
			this.reference=reference;
		}

		/**
		 * node, edge, label:MIN:MAX or ref:CONSTRUCT:MIN:MAX, as toString writes it.
		 */
		static Scheme parse(Model model, String text)
		{
			String[] w=text.split(":");
			if (w.length==1) return new Scheme(w[0],1,1,null);
			if (w.length==3) return new Scheme(w[0],Integer.parseInt(w[1]),Integer.parseInt(w[2]),null);
			return new Scheme(w[0],Integer.parseInt(w[2]),Integer.parseInt(w[3]),model.getConstruct(w[1]));
		}

		public String toString()
		{
			if (kind.equals("node") || kind.equals("edge")) return kind;
			return kind+(reference==null ? "" : ":"+reference.name)+":"+min+":"+max;
		}
	}
}
