/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed;

/**
 * Thrown when a name is already in use in the repository or in a schema.
 */
public class IntegrityException extends AutoMedException
{
	public IntegrityException(String message)
	{
		super(message);
	}
}
