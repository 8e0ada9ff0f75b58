/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An object of a schema: a construct and its values, strings or other objects.
 */
public class SchemaObject
{
	Construct construct;
	Object[] values;

	SchemaObject(Construct construct, Object[] values)
	{
		this.construct=construct;
		this.values=values;
	}

	/**
	 * The scheme name: the values between the brackets, an object shown as its one value when it
	 * has a single value, else as its own scheme name.
	 */
	public String toString()
	{
		StringBuffer name=new StringBuffer(Schema.open);
		for (int i=0; i<values.length; i++)
		{
			if (i>0) name.append(',');
			Object value=values[i];
			if (value instanceof SchemaObject && ((SchemaObject)value).values.length==1)
				value=((SchemaObject)value).values[0];
			name.append(value);
		}
		return name.append(Schema.close).toString();
	}

	/**
	 * The limits are taken as the programs pass them (-1, none).
	 */
	public String getSchemeNamesString(int from, int to)
	{
		return toString();
	}

	/**
	 * Returns the objects with each that refers to a replaced object replaced in turn by a copy
	 * that refers to its replacement. Objects refer only to those before them, so one pass does.
	 */
	static ArrayList repoint(List objects, HashMap replaced)
	{
		ArrayList result=new ArrayList();
		for (Iterator i=objects.iterator(); i.hasNext();)
		{
			SchemaObject object=(SchemaObject)i.next();
			if (!replaced.containsKey(object))
			{
				Object[] values=object.values.clone();
				boolean changed=false;
				for (int j=0; j<values.length; j++)
				{
					if (replaced.containsKey(values[j]))
					{
						values[j]=replaced.get(values[j]);
						changed=true;
					}
				}
				if (changed) replaced.put(object,new SchemaObject(object.construct,values));
			}
			result.add(replaced.containsKey(object) ? replaced.get(object) : object);
		}
		return result;
	}
}
