/*
 * Tests ReadMetaData, which imports H2 databases from sql/ as schemas. It checks which objects
 * appear for tables, columns, keys and indexes under different -setFeatures values. It checks that
 * printMetaData keeps each table's column listing apart, and that bad arguments give help text and
 * exit code 10. It checks that a failed import leaves an earlier schema of the same name in place.
 * UnusedBufferLength wraps H2 so that column metadata comes back with BUFFER_LENGTH null; the test
 * checks that sizes still show in the imported names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

import uk.ac.ic.doc.automed.reps.Schema;

public class ReadMetaDataTest
{
	@Test
	public void importsTablesFieldsAndKeys() throws Exception
	{
		TestRepository.use("ReadMetaData-import");
		TestRepository.importDatabase("ug");
		// With -setFeatures 6 the import also yields key objects. Each is named after its
		// constraint, its table and the columns it covers, and a foreign key also names the table
		// and column it refers to.
		TestRepository.importDatabase("uni_s3","-setFeatures","6");
		Schema ug=Schema.getSchema("ug");
		assertNotNull(ug.getSchemaObjectByName("<<tutor>>"));
		assertNotNull(ug.getSchemaObjectByName("<<ug,left_on>>"));
		Schema s3=Schema.getSchema("uni_s3");
		assertNotNull(s3.getSchemaObjectByName("<<degree_pk,degree,<<degree,dcode>>>>"));
		assertNotNull(s3.getSchemaObjectByName("<<degree_runby_dept_fk,degree,<<degree,dname>>,dept,<<dept,dname>>>>"));
	}

	@Test
	public void featureFlagsShapeFieldsAndIndexes() throws Exception
	{
		// The import below drops jdbc: from the H2 url and puts jdbc:unused: in front, so
		// jdbc:h2:mem:ug;... is passed as jdbc:unused:h2:mem:ug;... and the wrapping driver turns
		// it back. Feature value 120 asks for these four details in each column's name.
		TestRepository.use("ReadMetaData-features");
		// null constraint, type, size and position, from a driver that leaves BUFFER_LENGTH null
		TestRepository.output(() -> ReadMetaData.main(new String[]{"-driver",UnusedBufferLength.class.getName(),
								"-url","jdbc:unused:"+TestRepository.h2("ug").substring(5),
								"-setFeatures","120","-schema","ug"}));
		// The name carries nullability, type, size and position: name is a nullable varchar of
		// size 40 in position 2.
		assertNotNull(Schema.getSchema("ug").getSchemaObjectByName("<<ug,name,null,varchar,40,2>>"));
		assertNotNull(Schema.getSchema("ug").getSchemaObjectByName("<<ug,id,notnull,integer,10,1>>"));
		// indexes without primary keys
		TestRepository.importDatabase("uni_s1","-setFeatures","1");
		// Feature 1 alone gives index objects, each naming uniqueness, sort order and the indexed
		// column.
		String names=Schema.getSchema("uni_s1").getAllSchemeNamesString(true,-1,-1);
		assertTrue(names,names.contains(",unique,asc,<<dept,dname>>>>"));
		assertTrue(names,names.contains(",non_unique,asc,<<person,dname>>>>"));
	}

	@Test
	public void printMetaDataListsEachTablesOwnColumns() throws Exception
	{
		// DATABASE_TO_LOWER makes H2 keep unquoted names in lower case, as the headings searched
		// below spell them.
		try (Connection con=DriverManager.getConnection("jdbc:h2:mem:print;DATABASE_TO_LOWER=TRUE"))
		{
			Statement stmt=con.createStatement();
			stmt.execute("CREATE TABLE dept (dname VARCHAR(20))");
			stmt.execute("CREATE TABLE dept_head (head_id INTEGER)");
			String printed=TestRepository.output(() -> ReadMetaData.printMetaData(con));
			// dept is a prefix of dept_head. The slice runs from dept's heading to dept_head's, so
			// it must hold dept's columns and none of dept_head's.
			String dept=printed.substring(printed.indexOf("*** Details for table dept\n"),
										printed.indexOf("*** Details for table dept_head"));
			assertTrue(dept,dept.contains("dname"));
			assertFalse(dept,dept.contains("head_id"));
		}
	}

	@Test
	public void argumentErrorsPrintHelpAndExit() throws Exception
	{
		TestRepository.use("ReadMetaData-errors");
		// child puts the exit code on the first line, so startsWith checks that ReadMetaData
		// exited with 10.
		String printed=TestRepository.child("ReadMetaData");
		assertTrue(printed,printed.startsWith("10\n") && printed.contains("You didn't specify any arguments!"));
		assertTrue(printed,printed.contains("Usage: ReadMetaData"));
		// A word that is not an option is reported at that word.
		printed=TestRepository.child("ReadMetaData","schema");
		assertTrue(printed,printed.startsWith("10\n") && printed.contains("Error at schema"));
		assertTrue(printed,printed.contains("Usage: ReadMetaData"));
		printed=TestRepository.child("ReadMetaData","-url");
		assertTrue(printed,printed.startsWith("10\n") && printed.contains("You didn't supply an argument to the -url option!"));
		assertTrue(printed,printed.contains("Usage: ReadMetaData"));
	}

	@Test
	public void failedConnectionKeepsThePreviousSchema() throws Exception
	{
		TestRepository.use("ReadMetaData-kept");
		TestRepository.importDatabase("ug");
		// One ReadMetaData instance sees two failures in turn: first a driver class that cannot be
		// found, then a known driver with a url that no driver accepts.
		ReadMetaData readms=new ReadMetaData();
		readms.setDriver("no.such.Driver");
		// Each failure must return null, and the ug imported at the start must then still hold its
		// objects.
		String printed=TestRepository.output(() -> assertNull(readms.createSchemaFromMetaData("ug")));
		assertTrue(printed,printed.contains("Could not find the class for no.such.Driver"));
		readms.setDriver("org.h2.Driver");
		readms.setURL("jdbc:none");
		assertNull(readms.createSchemaFromMetaData("ug"));
		assertNotNull(Schema.getSchema("ug").getSchemaObjectByName("<<ug,left_on>>"));
	}

	/**
	 * H2 as PostgreSQL answers: getColumns leaves column 8 (BUFFER_LENGTH, unused in JDBC) null.
	 * Takes the urls jdbc:unused:REST and hands them on to H2 as jdbc:REST.
	 */
	public static class UnusedBufferLength extends org.h2.Driver implements InvocationHandler
	{
		/**
		 * Registers an instance with DriverManager when the class is initialised, so that
		 * jdbc:unused: urls can find this driver.
		 */
		static
		{
			try
			{
				DriverManager.registerDriver(new UnusedBufferLength());
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
		}

		/**
		 * The object a proxy forwards to. It stays null in the instance registered as a driver,
		 * which only connects.
		 */
		private Object target;

		/**
		 * Each proxy exposes just the one interface given, and every call on it goes to invoke,
		 * which runs the call on target.
		 */
		private static Object wrap(Object target, Class type)
		{
			UnusedBufferLength handler=new UnusedBufferLength();
			handler.target=target;
			return Proxy.newProxyInstance(type.getClassLoader(),new Class[]{type},handler);
		}

		public Connection connect(String url, Properties info) throws SQLException
		{
			// Returning null tells DriverManager this url belongs to another driver. substring(12)
			// removes jdbc:unused:, so jdbc:unused:h2:mem:ug becomes jdbc:h2:mem:ug.
			if (!url.startsWith("jdbc:unused:")) return null;
			return (Connection)wrap(super.connect("jdbc:"+url.substring(12),info),Connection.class);
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			// Only on a wrapped result set, getString for column index 8 is answered null without
			// asking H2. args[0].equals(8) compares with a boxed Integer, so getString by column
			// label is passed through.
			if (target instanceof ResultSet && method.getName().equals("getString") && args[0].equals(8)) return null;
			try
			{
				Object result=method.invoke(target,args);
				// Wrapping the metadata, and then the getColumns result, carries the proxy down to
				// the result set whose column 8 is hidden. Every other result goes back unwrapped.
				if (result instanceof DatabaseMetaData) return wrap(result,DatabaseMetaData.class);
				if (method.getName().equals("getColumns")) return wrap(result,ResultSet.class);
				return result;
			}
			catch (InvocationTargetException e)
			{
				// Rethrows what the wrapped call threw, such as an SQLException, instead of the
				// reflection wrapper around it.
				throw e.getCause();
			}
		}
	}
}
