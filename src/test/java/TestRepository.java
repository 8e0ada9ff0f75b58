/*
 * Sets up the state the tests share. use must come first, because importDatabase and child both
 * act on whatever file the repository property names. importDatabase calls ReadMetaData.main on an
 * in-memory H2 database, and output and child return printed text for the tests to search.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helpers: a copy of the shipped repository under target/, the sql/ databases imported from
 * H2 in memory through ReadMetaData, and a program's output.
 */
public class TestRepository
{
	/**
	 * Points the repository property at a fresh copy of repository.txt, target/NAME.txt.
	 */
	public static void use(String name) throws Exception
	{
		File copy=new File("target/"+name+".txt");
		// REPLACE_EXISTING overwrites a copy left by an earlier run, so each run starts from the
		// shipped file.
		Files.copy(new File("repository.txt").toPath(),copy.toPath(),StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("repository",copy.getPath());
	}

	public static String h2(String database)
	{
		// Each name gets its own in-memory database, which H2 fills on connection by running
		// sql/NAME.sql. DATABASE_TO_LOWER keeps unquoted table and column names in lower case, as
		// the scheme names in the tests expect.
		return "jdbc:h2:mem:"+database+";DATABASE_TO_LOWER=TRUE;INIT=RUNSCRIPT FROM 'sql/"+database+".sql'";
	}

	/**
	 * Imports sql/NAME.sql as schema NAME through ReadMetaData's main, with the options given
	 * before -schema.
	 */
	public static String importDatabase(String name, String... options) throws Exception
	{
		List<String> args=new ArrayList<>(List.of("-driver","org.h2.Driver","-url",h2(name)));
		args.addAll(Arrays.asList(options));
		args.addAll(List.of("-schema",name));
		return output(() -> ReadMetaData.main(args.toArray(new String[0])));
	}

	public interface Run
	{
		void run() throws Exception;
	}

	/**
	 * What the code prints on System.out.
	 */
	public static String output(Run code) throws Exception
	{
		PrintStream out=System.out;
		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
		// Autoflush sends each println into the buffer. The finally block restores System.out even
		// when the code throws, and the exception still reaches the caller.
		System.setOut(new PrintStream(buffer,true));
		try
		{
			code.run();
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString();
	}

	/**
	 * Runs a program's main in a child process, on the repository in use; returns the exit code
	 * followed by what it printed.
	 */
	public static String child(String program, String... args) throws Exception
	{
		// Starts the running JVM's own java with the same class path, and passes the repository
		// property on so the child works on the same copy.
		List<String> command=new ArrayList<>(List.of(System.getProperty("java.home")+"/bin/java",
								"-Drepository="+System.getProperty("repository"),
								"-cp",System.getProperty("java.class.path"),program));
		command.addAll(Arrays.asList(args));
		// Error output is merged into the returned text. The whole stream is read before waitFor,
		// so a child that prints a lot cannot stall on a full pipe.
		Process process=new ProcessBuilder(command).redirectErrorStream(true).start();
		String printed=new String(process.getInputStream().readAllBytes());
		return process.waitFor()+"\n"+printed;
	}
}
