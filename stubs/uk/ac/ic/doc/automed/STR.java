/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed;

/**
 * Repository-wide settings.
 */
public class STR
{
	private static int debugLevel=0;

	public static void setDebugLevel(int level)
	{
		debugLevel=level;
	}
}
