/*
 * Stand-in for the repository library, written from the programs' calls (see README.md).
 */
package uk.ac.ic.doc.automed.reps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;

/**
 * Holds the models, protocols and stored schemas, kept one item a line in the text file named by
 * the system property "repository" (repository.txt by default). Schemas made by transformations
 * and unions, and the transformations themselves, live for the run only.
 */
class Repository
{
	static LinkedHashMap models, protocols, schemas;
	static ArrayList transformations;
	private static String loadedFrom=null;

	/**
	 * Reads the file on first use, and again when the repository property names another file. A
	 * missing file is an empty repository.
	 */
	static void load()
	{
		String file=System.getProperty("repository","repository.txt");
		if (file.equals(loadedFrom)) return;
		loadedFrom=file;
		models=new LinkedHashMap();
		protocols=new LinkedHashMap();
		schemas=new LinkedHashMap();
		transformations=new ArrayList();
		if (!new File(file).exists()) return;
		try (BufferedReader in=new BufferedReader(new FileReader(file)))
		{
			String line;
			while ((line=in.readLine())!=null)
			{
				if (line.length()>0) read(line);
			}
		}
		catch (IOException|AutoMedException e)
		{
			throw new InconsistentException("Cannot read repository "+file,e);
		}
	}

	private static void read(String line) throws AutoMedException
	{
		String[] w=line.split(" ");
		if (w[0].equals("model")) models.put(w[1],new Model(w[1]));
		else if (w[0].equals("construct"))
		{
			Model model=(Model)models.get(w[1]);
			Construct construct=new Construct(model,w[2]);
			model.constructs.put(w[2],construct);
			for (int i=3; i<w.length; i++) construct.schemes.add(Construct.Scheme.parse(model,w[i]));
		}
		else if (w[0].equals("protocol")) protocols.put(w[1],new Protocol(w[1]));
		else if (w[0].equals("schema")) new Schema(w[1],true);
		else if (w[0].equals("object"))
		{
			w=line.split(" ",5);
			Schema schema=(Schema)schemas.get(w[1]);
			Construct construct=((Model)models.get(w[2])).getConstruct(w[3]);
			schema.objects.add(schema.make(construct,values(w[4]),true));
		}
		else if (w[0].equals("access"))
		{
			w=line.split(" ",6);
			((Schema)schemas.get(w[1])).accessMethod=new AccessMethod((Protocol)protocols.get(w[2]),w[5],w[3],
								w[4].equals("null") ? null : w[4]);
		}
		else throw new AutoMedException("Unreadable line: "+line);
	}

	/**
	 * Splits a scheme name into its values: the commas that count are those outside nested
	 * brackets and parentheses.
	 */
	private static Object[] values(String name)
	{
		String open=Schema.open, close=Schema.close;
		String body=name.substring(open.length(),name.length()-close.length());
		ArrayList values=new ArrayList();
		int depth=0, start=0;
		for (int i=0; i<body.length(); i++)
		{
			if (body.startsWith(open,i)) { depth++; i+=open.length()-1; }
			else if (body.startsWith(close,i)) { depth--; i+=close.length()-1; }
			else if (body.charAt(i)=='(') depth++;
			else if (body.charAt(i)==')') depth--;
			else if (body.charAt(i)==',' && depth==0)
			{
				values.add(body.substring(start,i));
				start=i+1;
			}
		}
		values.add(body.substring(start));
		return values.toArray();
	}

	/**
	 * Writes back all that is stored, in the form that load reads.
	 */
	static void save() throws IOException
	{
		try (BufferedWriter out=new BufferedWriter(new FileWriter(loadedFrom)))
		{
			for (Iterator i=models.values().iterator(); i.hasNext();)
			{
				Model model=(Model)i.next();
				out.write("model "+model.name+"\n");
				for (Iterator j=model.constructs.values().iterator(); j.hasNext();)
				{
					Construct construct=(Construct)j.next();
					out.write("construct "+model.name+" "+construct.name);
					for (Iterator k=construct.schemes.iterator(); k.hasNext();) out.write(" "+k.next());
					out.write("\n");
				}
			}
			for (Iterator i=protocols.keySet().iterator(); i.hasNext();) out.write("protocol "+i.next()+"\n");
			for (Iterator i=schemas.values().iterator(); i.hasNext();)
			{
				Schema schema=(Schema)i.next();
				if (!schema.stored) continue;
				out.write("schema "+schema.getName()+"\n");
				for (Iterator j=schema.objects.iterator(); j.hasNext();)
				{
					SchemaObject object=(SchemaObject)j.next();
					out.write("object "+schema.getName()+" "+object.construct.model.name+" "+
								object.construct.name+" "+object+"\n");
				}
				if (schema.accessMethod!=null) out.write("access "+schema.getName()+" "+schema.accessMethod+"\n");
			}
		}
	}
}
