/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.io.IOException;

/**
 * Where and how a schema's data is reached. No password is kept. The url comes last, since it
 * may hold spaces.
 */
public class AccessMethod
{
	private Protocol protocol;
	private String url, driver, user;

	AccessMethod(Protocol protocol, String url, String driver, String user)
	{
		this.protocol=protocol;
		this.url=url;
		this.driver=driver;
		this.user=user;
	}

	public static AccessMethod createAccessMethod(Schema schema, String url, Protocol protocol, String driver, String user)
		throws IOException
	{
		schema.accessMethod=new AccessMethod(protocol,url,driver,user);
		if (schema.stored) Repository.save();
		return schema.accessMethod;
	}

	public String toString()
	{
		return protocol+" "+driver+" "+user+" "+url;
	}
}
