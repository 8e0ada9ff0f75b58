/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed;

/**
 * Unchecked: the repository cannot be read, or a model cannot be made.
 */
public class InconsistentException extends RuntimeException
{
	public InconsistentException(String message, Throwable cause)
	{
		super(message,cause);
	}
}
