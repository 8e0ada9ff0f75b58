/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed;

/**
 * The base of the repository's checked exceptions.
 */
public class AutoMedException extends Exception
{
	public AutoMedException(String message)
	{
		super(message);
	}
}
