/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A sequence of recorded transformations leading from one schema to another.
 */
public class TransformationPathway
{
	private ArrayList steps=new ArrayList();

	/**
	 * The fewest recorded transformations, each usable either way, that lead from one schema to
	 * the other, or null when none do.
	 */
	public static TransformationPathway findShortestPath(Schema from, Schema to)
	{
		HashMap reachedBy=new HashMap();
		LinkedList queue=new LinkedList();
		reachedBy.put(from,null);
		queue.add(from);
		while (!queue.isEmpty() && !reachedBy.containsKey(to))
		{
			Schema schema=(Schema)queue.removeFirst();
			for (Iterator i=Repository.transformations.iterator(); i.hasNext();)
			{
				Transformation t=(Transformation)i.next();
				if (t.from!=schema && t.to!=schema) continue;
				Schema next=t.getOtherSchema(schema);
				if (reachedBy.containsKey(next)) continue;
				reachedBy.put(next,t);
				queue.add(next);
			}
		}
		if (!reachedBy.containsKey(to)) return null;
		TransformationPathway pathway=new TransformationPathway();
		for (Schema schema=to; schema!=from;)
		{
			Transformation t=(Transformation)reachedBy.get(schema);
			schema=t.getOtherSchema(schema);
			pathway.steps.add(0,t.describe(schema));
		}
		return pathway;
	}

	/**
	 * Prints one line a step: its kind, the object's scheme name and the query.
	 */
	public void write()
	{
		for (Iterator i=steps.iterator(); i.hasNext();) System.out.println(i.next());
	}
}
