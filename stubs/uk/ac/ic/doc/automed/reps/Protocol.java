/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.io.IOException;

/**
 * A named way of reaching the data of a schema.
 */
public class Protocol
{
	private String name;

	Protocol(String name)
	{
		this.name=name;
	}

	public String toString()
	{
		return name;
	}

	public static boolean exists(String name)
	{
		return getProtocol(name)!=null;
	}

	public static Protocol createProtocol(String name) throws IOException
	{
		Repository.load();
		Protocol protocol=new Protocol(name);
		Repository.protocols.put(name,protocol);
		Repository.save();
		return protocol;
	}

	public static Protocol getProtocol(String name)
	{
		Repository.load();
		return (Protocol)Repository.protocols.get(name);
	}
}
