/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Thrown by Transformation.createIdentTransformations, with the objects of each side that the
 * other lacks.
 */
public class SchemasNotIdenticalException extends AutoMedException
{
	private Schema fromSchema, toSchema;
	private SchemaObject[] fromObjectsUnmatched, toObjectsUnmatched;

	SchemasNotIdenticalException(Schema from, Schema to, SchemaObject[] fromUnmatched, SchemaObject[] toUnmatched)
	{
		super("Schemas "+from.getName()+" and "+to.getName()+" are not identical");
		fromSchema=from;
		toSchema=to;
		fromObjectsUnmatched=fromUnmatched;
		toObjectsUnmatched=toUnmatched;
	}

	public Schema getFromSchema()
	{
		return fromSchema;
	}

	public Schema getToSchema()
	{
		return toSchema;
	}

	public SchemaObject[] getFromObjectsUnmatched()
	{
		return fromObjectsUnmatched;
	}

	public SchemaObject[] getToObjectsUnmatched()
	{
		return toObjectsUnmatched;
	}
}
