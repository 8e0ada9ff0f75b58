/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Thrown when values do not fit the schemes of a construct.
 */
public class TypeMismatchException extends AutoMedException
{
	public TypeMismatchException(String message)
	{
		super(message);
	}
}
