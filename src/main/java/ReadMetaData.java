import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * This program uses JDBC MetaData API to access the meta data of a database
 * and then to populate schemas in AutoMed.
 */
public class ReadMetaData
{

    /** Feature flags for the SQL92 model */
    private final static int
        INDEX=1,

    PRIMARY_KEY=2,

    FOREIGN_KEY=4,
    NULL_CONSTRAINT=8,
    DATA_TYPE=16,
    DATA_SIZE=32,
    FIELD_POSITION=64;
    /**
     * Static, so setDebug and -debug affect every instance. The levels tested are 1, 5 and 9.
     */
    private static int debug=0;
    private boolean createSQL92Model=false;
    private int featureSet=0;  // What features to use in model construction

    /** The name of the AutoMed protocol that describes how to access a JDBC database */
    private String protocolName="jdbc";

    /** The base name of the SQL92 model in AutoMed */
    private String baseName="sql92";

    /** The name of the SQL92 model in AutoMed */
    private String modelName=baseName;
    private String tableConstructName="table";
    private String fieldConstructName="field";
    private String primaryKeyConstructName="primary_key";
    private String foreignKeyConstructName="foreign_key";
    private String indexConstructName="index";
    private String user, password, url;

    /** Default settings */
    private String driver="org.postgresql.Driver";

    private Connection con=null;
    private Statement stmt=null;

    /**
     * Flags are only ever added, so a later call cannot clear an earlier one. setFeatures(2) then
     * setFeatures(1) gives 3 and model name sql92_3.
     */
    public void setFeatures(int newFeatures)
    {
        // Populate the featureSet with both the existing and new flags
        featureSet|=newFeatures;
        setModelName();
    }
    private void setModelName()
    {
        // Each feature combination gets its own model name, so models with different schemes can
        // exist side by side. 0 gives "sql92" and 18 gives "sql92_18".
        if(featureSet==0)
            modelName=baseName;
        else
            modelName=baseName+"_"+featureSet;
    }
    public String getModelName(){ return modelName; }
    public int getFeatures(){ return featureSet; }
    /**
     * With a mask of several flags, this is true only when all of them are set.
     */
    public boolean isFeatureInUse(int feature)
    { return (featureSet & feature)==feature; }
    public void setDebug(int newDebug)
    {
        debug=newDebug;
    }
    public void setURL(String newURL)
    {
        url=newURL;
    }
    public void setDriver(String newDriver)
    {
        driver=newDriver;
    }
    public void setUser(String newUser)
    {
        user=newUser;
    }
    public void setPassword(String newPassword)
    {
        password=newPassword;
    }
    public void setBaseName(String name){ baseName=name; setModelName(); }
    /**
     * This method creates the sql92 model, as defined by the combination of features
     * in <CODE>featureSet</CODE>.
     * Each feature extension is represented by a numeric flag, the combination of which
     * gives the value of <CODE>featureSet</CODE>.
     * The modelName contains the name of the model in AutoMed repository
     * @param recreate specify true if you want the model to be recreated if it already exists
     */
    public void createSQL92Model(boolean recreate)
    {
        try
        {
            // An existing model is retracted only when recreate is true.
            if(Model.exists(modelName)&&recreate)
            {
                Model oldModel=Model.getModel(modelName);
                oldModel.retract();
            }
            Model model=Model.createModel(modelName);
            Construct tableConstruct=model.createConstruct(
                tableConstructName, 1, true);
            tableConstruct.addNodeNameScheme();

            Construct fieldConstruct=model.createConstruct(
                fieldConstructName, 2, true);
            fieldConstruct.addReferenceScheme(tableConstruct);
            fieldConstruct.addEdgeNameScheme();
            // These label schemes must follow the order the field row is built in
            // createSchemaFromMetaData: nullability, data type, size, position. A flag added on
            // one side only shifts every later value into the wrong scheme.
            if(isFeatureInUse(NULL_CONSTRAINT))
                fieldConstruct.addLabelScheme();
            if(isFeatureInUse(DATA_TYPE))
                fieldConstruct.addLabelScheme();
            if(isFeatureInUse(DATA_SIZE))
                fieldConstruct.addLabelScheme();
            if(isFeatureInUse(FIELD_POSITION))
                fieldConstruct.addLabelScheme();
            if(isFeatureInUse(PRIMARY_KEY))
            {
                Construct primaryKeyConstruct=model.createConstruct(
                    primaryKeyConstructName, 4, true);
                // The schemes are name, table, then fields, the order the primary key row is built
                // in.
                primaryKeyConstruct.addLabelScheme(1,1,true);
                primaryKeyConstruct.addReferenceScheme(tableConstruct,1,1,true);
                primaryKeyConstruct.addReferenceScheme(fieldConstruct,1,0,true);
            }
            if(isFeatureInUse(INDEX))
            {
                // An index has three label schemes: name, uniqueness and sort order
                Construct indexConstruct=model.createConstruct(
                    indexConstructName, 4, true);
                indexConstruct.addLabelScheme(1,1,true);
                indexConstruct.addLabelScheme(1,1,true);
                indexConstruct.addLabelScheme(1,1,true);
                indexConstruct.addReferenceScheme(fieldConstruct,1,0,true);
            }
            if(isFeatureInUse(FOREIGN_KEY))
            {
                Construct foreignKeyConstruct=model.createConstruct(
                    foreignKeyConstructName, 4, true);
                // The schemes are name, referencing table and fields, then referenced table and
                // fields, matching the row assembled from the two lists.
                foreignKeyConstruct.addLabelScheme(1,1,true);
                foreignKeyConstruct.addReferenceScheme(tableConstruct,1,1,true);
                foreignKeyConstruct.addReferenceScheme(fieldConstruct,1,0,true);
                foreignKeyConstruct.addReferenceScheme(tableConstruct,1,1,true);
                foreignKeyConstruct.addReferenceScheme(fieldConstruct,1,0,true);
            }
            System.out.println("Created "+modelName+" Model");
        }
        catch(Exception e)
        {
            // Any failure, checked or not, reaches callers as InconsistentException. main catches
            // it and exits with 10.
            throw new InconsistentException(
                "Failed to create the sql92 model",e);
        }
    }
    public Schema createSchemaFromMetaData(String schemaName)
    {
        try
        {
            Model model=Model.getModel(modelName);
            Construct tableConstruct=model.getConstruct(tableConstructName);
            Construct fieldConstruct=model.getConstruct(fieldConstructName);
            Construct primaryKeyConstruct=
                isFeatureInUse(PRIMARY_KEY) ?
                model.getConstruct(primaryKeyConstructName) :
                null;
            Construct foreignKeyConstruct=
                isFeatureInUse(FOREIGN_KEY) ?
                model.getConstruct(foreignKeyConstructName) :
                null;
            Construct indexConstruct=
                isFeatureInUse(INDEX) ?
                model.getConstruct(indexConstructName) :
                null;

            Protocol protocol;
            if(!Protocol.exists(protocolName))
            {
                protocol=Protocol.createProtocol(protocolName);
            }
            else
            {
                protocol=Protocol.getProtocol(protocolName);
            }
            Schema.setOpenCloseSchemeBracket("<<",">>");

            // Connect to the JDBC database and retrieve database metadata

            try
            {
                // Load the driver so that we can retrieve metadata

                Class.forName(driver).newInstance();
            }
            catch(java.lang.ClassNotFoundException e)
            {
                System.out.println("Could not find the class for "+driver+"; "+
                    "please ensure your CLASSPATH is set correctly");
                // Returning here leaves any previous schema in place. Other loading errors fall
                // through to getConnection.
                return null;
            }
            catch(Exception e)
            {
                System.out.println("Error in loading the driver "+driver);
                e.printStackTrace();
            }
            if(debug>=5)
            {
                System.out.println("Connecting to "+url+" as "+user+" password=****");
            }
            // Connect to the database
            con=DriverManager.getConnection(url,user,password);
            stmt=con.createStatement();
            DatabaseMetaData metaData=con.getMetaData();

            // Remove the schema if it already exists (since we want to write it to the DB)
            Schema.retract(schemaName);
            Schema schema=Schema.createSchema(schemaName,false);

            // Read tables

            // Schema objects created here, keyed by table name or table.column name
            HashMap objectMap=new HashMap();
            // "%" matches every table name, and the type filter keeps only plain tables.
            ResultSet tables=metaData.getTables(null,null,"%",new String[] {"TABLE"});
            SchemaObject tableObject;
            String tableName,columnName;
            while(tables.next())
            {

                // Read the table name and associate with a schema object
                tableName=tables.getString(3);
                if(debug>1)
                {
                    System.out.println("Reading data for "+tableName);
                }
                tableObject=schema.createSchemaObject(tableConstruct,new Object[] {tableName});
                // Tables are keyed by bare name here and fields by "table.column" below. Every
                // later lookup must build keys in the same form, and a miss puts null into the
                // row.
                objectMap.put(tableName,tableObject);

                // Loop through the columns in the database and find out which
                // fields they contain
                ResultSet columns=metaData.getColumns(null,null,tableName,"%");
                SchemaObject columnObject;
                String nullability;
                while(columns.next())
                {
                    columnName=columns.getString(4);
                    nullability=null;
                    // Unknown and any unexpected value leave nullability null, so the IS_NULLABLE
                    // fallback below decides.
                    switch(columns.getInt(11))
                    {
                        case DatabaseMetaData.columnNoNulls:
                            nullability="notnull";
                            break;
                        case DatabaseMetaData.columnNullable:
                            nullability="null";
                            break;
                        case DatabaseMetaData.columnNullableUnknown:
                        default:
                            break;
                    }
                    // Fall back to column 18 (IS_NULLABLE): "NO" means no, "YES" means yes and
                    // anything else means unknown
                    if(nullability==null)
                    {
                        String nullText=columns.getString(18);
                        if("NO".equals(nullText))
                        {
                            nullability="notnull";
                        }
                        else if("YES".equals(nullText))
                        {
                            nullability="null";
                        }
                        else
                        {
                            nullability="unknown";
                        }
                    }
                    String dataSize=columns.getString(7); // might be null
                    if(dataSize==null)
                    {
                        dataSize="-1"; // little value in a null value!
                    }
                    if(debug>9)
                    {
                        // Print the meta data about the columns
                        for(int i=1;i<19;i++)
                        {
                            System.out.println("MD["+i+"]="+columns.getObject(i));
                        }
                    }
                    if(debug>5)
                    {
                        System.out.println("Making "+tableObject+","+columnName+","+
                            nullability+","+
                            columns.getString(6)+","+
                            dataSize+","+
                            columns.getString(17));
                    }
                    
                    // Values are added in the same order the field construct declares its label
                    // schemes. With all four flags set, a field row is table, name, nullability,
                    // type, size, position.
                    ArrayList row = new ArrayList();
                    row.add(tableObject);
                    row.add(columnName);
                    if(isFeatureInUse(NULL_CONSTRAINT))
                        row.add(nullability);
                    if(isFeatureInUse(DATA_TYPE))
                        row.add(columns.getString(6));
                    if(isFeatureInUse(DATA_SIZE))
                        row.add(dataSize);
                    if(isFeatureInUse(FIELD_POSITION))
                        row.add(columns.getString(17));
                    
                    columnObject=schema.createSchemaObject(
                        fieldConstruct,
                        row.toArray());
                    objectMap.put(tableName+"."+columnName,columnObject);
                }

                /*
                 *  If there is to be a primary key in the schema then read the meta data
                 *  for the primary key
                 *
                 *  MetaData notes:
                 *    Column 3 is the table name, column 4 the column name, column 5 the
                 *    sequence number of the column within the key (from 1) and column 6
                 *    the name of the primary key (may be null).
                 */
                if(isFeatureInUse(PRIMARY_KEY))
                {
                    ResultSet primaryKeys=metaData.getPrimaryKeys(null,null,tableName);
                    int keyPosition;
                    ArrayList row=new ArrayList();
                    // Initialize the row with a placeholder for the primary key name
                    // (set once all columns have been read)
                    String primaryKeyName=null;
                    row.add(primaryKeyName);
                    row.add(tableObject);

                    // Loop through the columns in the PK adding them to the row in the correct place
                    String primaryKeyColumnName; // records its name, e.g. customer.name
                    while(primaryKeys.next())
                    {
                        primaryKeyColumnName=primaryKeys.getString(3)+"."+primaryKeys.getString(4);
                        // Slots 0 and 1 hold the key name and the table, and the key sequence
                        // starts at 1, so the column goes at sequence+1
                        keyPosition=primaryKeys.getInt(5)+1;
                        primaryKeyName=primaryKeys.getString(6);
                        while(row.size()<(keyPosition+1)) row.add(null); // pad with nulls if necessary
                        // Rows may arrive in any key order. If sequence 2 comes first, padding
                        // leaves slot 2 null and fills slot 3, and sequence 1 later overwrites
                        // that null. A table.column missing from objectMap also leaves null here.
                        row.set(keyPosition,objectMap.get(primaryKeyColumnName)); // add in the column object
                    }
                    if(primaryKeyName==null)
                    {
                        // Just in case the PK name has not been set (since backends may not support it)
                        primaryKeyName=tableName+"_pk";
                    }
                    // Replaces the null placeholder in slot 0 with the name from the last key row
                    // read, or with tableName_pk when that is null.
                    row.set(0,primaryKeyName); // the name we found earlier
                    
                    // Size 2 means the row holds only the name and the table. The table reported
                    // no primary key columns, so no object is made.
                    if(row.size()>2)
                    {
                        // Create the primary key in AutoMed 
                        // BUT:  row must contain at least one column from the table
                        schema.createSchemaObject(primaryKeyConstruct,row.toArray());
                    }
                }

                    // indexConstruct is looked up only when INDEX is set, which this test keeps.
                    if(isFeatureInUse(INDEX))
                    {
                        // Loop through the indexes, adding in a schema object for each named index
                        ResultSet indexInfoSet=metaData.getIndexInfo(null,null,tableName,false,true);
                        HashMap indexNamesAndObjects=new HashMap();
                        ArrayList indexRow;
                        while(indexInfoSet.next())
                        {
                            String indexName=indexInfoSet.getString(6);
                            String indexedColumn=indexInfoSet.getString(3)+"."+indexInfoSet.getString(9);
                            // Slots 0 to 2 hold the name, uniqueness and sort order, and the
                            // ordinal position starts at 1, so the column goes at position+2
                            int columnPosition=indexInfoSet.getInt(8)+2;
                            // Rows with no index name, such as a table statistics row, are
                            // skipped.
                            if(indexName==null) continue;
                            if(indexNamesAndObjects.containsKey(indexName))
                            {
                                indexRow=(ArrayList)indexNamesAndObjects.get(indexName);
                            }
                            else
                            {
                                indexRow=new ArrayList();
                                indexRow.add(indexName); // record the name

                                // Add the uniqueness and sort order (both of these exactly match the constraint
                                // edge labels). NON_UNIQUE true means a non-unique index.
                                String uniqueness=indexInfoSet.getBoolean(4)?"non_unique":"unique";
                                // Sort order is A, D or null
                                String sortOrder=indexInfoSet.getString(10);
                                if("D".equals(sortOrder)) sortOrder="desc";
                                if("A".equals(sortOrder)) sortOrder="asc";
                                if(sortOrder==null) sortOrder="none";
                                // This order matches the index construct's label schemes: name,
                                // uniqueness, sort order, then fields.
                                indexRow.add(uniqueness);
                                indexRow.add(sortOrder);

                                indexNamesAndObjects.put(indexName,indexRow);
                            }
                            // Add in the column name dealing with nulls
                            while(indexRow.size()<(columnPosition+1)) indexRow.add(null); // pad with nulls if necessary
                            // Ordinal 1 lands in slot 3, right after the three labels. Padding
                            // copes with out-of-order ordinals as it does for primary keys.
                            indexRow.set(columnPosition,objectMap.get(indexedColumn)); // add in the column object
                        }
                        // Now go through the complete list of indexes for this table and add them into the schema
                        Object[] indexNames=indexNamesAndObjects.keySet().toArray();
                        for(int i=0;i<indexNames.length;i++)
                        {
                            indexRow=(ArrayList)indexNamesAndObjects.get(indexNames[i]);
                            schema.createSchemaObject(indexConstruct,indexRow.toArray());
                        }
                    }
            }
            // Foreign keys refer to tables and columns anywhere in the database, so objectMap must
            // already hold every table and field. In a single pass, a table listed later would be
            // looked up as null.
            if(isFeatureInUse(FOREIGN_KEY))
            {
                // Have to have all the tables processed before reading the foreign key details!!!

                // Get the list of tables, then dig for the foreign keys for each one
                ResultSet fkTables=metaData.getTables(null,null,"%",new String[] {"TABLE"});
                while(fkTables.next())
                {
                    // Foreign keys of this table, keyed by name, one list for each side
                    HashMap foreignKeyNamesPrimary=new HashMap();
                    HashMap foreignKeyNamesForeign=new HashMap();
                    ArrayList primaryKey,foreignKey;
                    int columnPosition;
                    // Read the table name and find all the exported foreign keys
                    tableName=fkTables.getString(3);
                    ResultSet exportedKeys=metaData.getExportedKeys(null,null,tableName);
                    String fkName,column1,column2;
                    while(exportedKeys.next())
                    {
                        fkName=exportedKeys.getString(12);
                        // column1 is the referenced side (columns 3 and 4). column2 is the
                        // referencing side (columns 7 and 8).
                        column1=exportedKeys.getString(3)+"."+exportedKeys.getString(4);
                        column2=exportedKeys.getString(7)+"."+exportedKeys.getString(8);
                        columnPosition=exportedKeys.getInt(9)+1;
                        // Can have a null fkName (not supported), so use the table name
                        if(fkName==null) fkName=tableName+"_fk";
                        // All unnamed keys exported by the same table share the fallback name, so
                        // their columns are merged into one object.
                        if(foreignKeyNamesPrimary.containsKey(fkName))
                        {
                            primaryKey=(ArrayList)foreignKeyNamesPrimary.get(fkName);
                            foreignKey=(ArrayList)foreignKeyNamesForeign.get(fkName);
                        }
                        else
                        {
                            // Add in the foreign key name
                            primaryKey=new ArrayList();
                            primaryKey.add(fkName);

                            // Foreign key has the same name for both lists
                            foreignKey=(ArrayList)primaryKey.clone();

                            // Add in the referencing table
                            primaryKey.add(objectMap.get(exportedKeys.getString(7)));
                            foreignKeyNamesPrimary.put(fkName,primaryKey);

                            // Add in the referenced table
                            foreignKey.add(objectMap.get(exportedKeys.getString(3)));
                            foreignKeyNamesForeign.put(fkName,foreignKey);
                        }
                        // Columns are appended in the order the rows arrive, which JDBC sorts by
                        // key sequence.
                        primaryKey.add(objectMap.get(column2));
                        foreignKey.add(objectMap.get(column1));
                    }
                    // Now create the cached foreign keys
                    Object[] fkNames=foreignKeyNamesPrimary.keySet().toArray();
                    for(int i=0;i<fkNames.length;i++)
                    {
                        primaryKey=(ArrayList)foreignKeyNamesPrimary.get(fkNames[i]);
                        foreignKey=(ArrayList)foreignKeyNamesForeign.get(fkNames[i]);
                        // Start at 1 to skip the key name, which both lists share in slot 0. The
                        // finished row is name, referencing table, referencing columns, referenced
                        // table, referenced columns. This is the order the foreign key construct
                        // declares its schemes in.
                        for(int j=1;j<foreignKey.size();j++)
                        {
                            primaryKey.add(foreignKey.get(j));
                        }
                        Object[] x=primaryKey.toArray();
                        if(debug>5)
                        {
                            for(int j=0;j<x.length;j++)
                            {
                                System.out.println("FK["+j+"]="+x[j]);
                            }
                        }
                        schema.createSchemaObject(
                            foreignKeyConstruct,
                            primaryKey.toArray());
                    }
                }
            }

            stmt.close();
            con.close();
            // Records url, protocol, driver and user with the schema; the password is not passed.
            AccessMethod.createAccessMethod(schema,url,protocol,driver,user);
            return schema;
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(AutoMedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try{ if(con!=null) con.close(); }catch(SQLException e){ e.printStackTrace(); }
        }
        return null;
    }

    /**
     * Print the contents of the meta data for the database
     * @param con the connection to the database
     * @throws SQLException on SQL error
     * @throws IOException on I/O error
     */
    public static void printMetaData(Connection con) throws SQLException,java.io.IOException
    {

        // Print the various meta data

        DatabaseMetaData metaData=con.getMetaData();
        printResultSet(metaData.getSchemas(),"getSchemas");
        printResultSet(metaData.getTableTypes(),"getTableTypes");
        printResultSet(metaData.getTables(null,null,"%",new String[] {"TABLE"}),"getTables");

        ResultSet tbl=metaData.getTables(null,null,"%",new String[] {"TABLE"});
        String name;
        while(tbl.next())
        {
            name=tbl.getString(3);

            System.out.println("*** Details for table "+name+"\n");
            printResultSet(metaData.getImportedKeys(null,null,name),"getImportedKeys");
            printResultSet(metaData.getExportedKeys(null,null,name),"getExportedKeys");
            printResultSet(metaData.getPrimaryKeys(null,null,name),"getPrimaryKeys");
            printResultSet(metaData.getIndexInfo(null,null,name,false,false),"getIndexInfo");
            printResultSet(metaData.getColumns(null,null,name,"%"),"getColumns");
        }
    }

    /**
     * Print the column names and rows of a result set
     * @param rs the ResultSet
     * @param name the name of the query
     * @throws SQLException on SQL error
     */
    public static void printResultSet(ResultSet rs,String name) throws SQLException
    {
        // A null result set is reported and skipped rather than dereferenced.
        if(rs==null)
        {
            System.out.println("Contents of "+name+" give null result set");
            return;
        }
        ResultSetMetaData rsmd=rs.getMetaData();
        int numberOfColumns=rsmd.getColumnCount();
        System.out.println("Contents of "+name);
        for(int i=1;i<=numberOfColumns;i++)
        {
            if(i!=1) System.out.print(",");
            System.out.print(rsmd.getColumnName(i));
        }
        System.out.println();
        while(rs.next())
        {
            for(int i=1;i<=numberOfColumns;i++)
            {
                if(i!=1) System.out.print(",");
                System.out.print(rs.getObject(i));
            }
            System.out.println();
        }
        System.out.println("\n");
    }

    public static void main (String args[])
    {

        // Initialise the debug level
        STR.setDebugLevel(0);
        System.out.println("AutoMed Repository: Creation of Schemas from JDBC MetaData");
        int lastArgumentRead=0;
        Schema.setOpenCloseSchemeBracket("<<",">>");

        ReadMetaData readms=new ReadMetaData();
        if(args.length==0)
        {
            System.out.println("You didn't specify any arguments!");
            printHelp();
            System.exit(10);
        }
        else
        {
            try
            {
                // Read the 0th argument upto the last one
                for(lastArgumentRead=0;(lastArgumentRead<args.length);lastArgumentRead++)
                {
                    // Options are acted on in the order given, so -url, -driver, -user, -password
                    // and -setFeatures must come before -schema or -recreateSQL92Model to take
                    // effect. Matching is by prefix, and an argument starting with '-' that
                    // matches no branch is passed over.
                    if(args[lastArgumentRead].charAt(0)!='-')
                    {
                        System.out.println("Error at "+args[lastArgumentRead]+"\n");
                        printHelp();
                        System.exit(10);
                    }
                    else if(args[lastArgumentRead].startsWith("-setFeatures"))
                    {
                        // The value is the next argument. When it is missing, args[length] throws,
                        // and the catch below reports args[lastArgumentRead-1], which is this
                        // flag.
                        lastArgumentRead++;
                        readms.setFeatures(Integer.parseInt(args[lastArgumentRead]));
                    }
                    else if(args[lastArgumentRead].startsWith("-recreateSQL92Model"))
                    {
                        try
                        {
                            readms.createSQL92Model(true);
                        }
                        catch(Exception e)
                        {
                            System.out.println("Execution halting since "+readms.getModelName()+" datamodel "+
                                "cannot be created in repository");
                            e.printStackTrace();
                            System.exit(10);
                        }
                    }
                    else if(args[lastArgumentRead].startsWith("-schema"))
                    {
                        // The model is created only when missing, so an existing model with this
                        // name is used as it stands.
                        try
                        {
                            // Ensure the sql92 datamodel exists before building the schema
                            if(!Model.exists(readms.getModelName())) readms.createSQL92Model(true);
                        }
                        catch(Exception e)
                        {
                            System.out.println("Execution halting since "+readms.getModelName()+" datamodel "+
                                "cannot be created in repository");
                            e.printStackTrace();
                            System.exit(10);
                        }
                        lastArgumentRead++;
                        Schema schema=readms.createSchemaFromMetaData(args[lastArgumentRead]);
                        if(schema==null)
                        {
                            System.out.println("Execution halting since schema "+args[lastArgumentRead]+
                                " cannot be created in repository");
                            System.exit(10);
                        }
                        if(debug>=1)
                        {
                            System.out.println("Created schema:");
                            try{ schema.write(); }catch(Exception e){ e.printStackTrace(); }
                        }
                    }
                    else if(args[lastArgumentRead].startsWith("-debug"))
                    {
                        lastArgumentRead++;
                        debug=Integer.parseInt(args[lastArgumentRead]);
                    }
                    else if(args[lastArgumentRead].startsWith("-url"))
                    {
                        lastArgumentRead++;
                        readms.setURL(args[lastArgumentRead]);
                    }
                    else if(args[lastArgumentRead].startsWith("-driver"))
                    {
                        lastArgumentRead++;
                        readms.setDriver(args[lastArgumentRead]);
                    }
                    else if(args[lastArgumentRead].startsWith("-user"))
                    {
                        lastArgumentRead++;
                        readms.setUser(args[lastArgumentRead]);
                    }
                    else if(args[lastArgumentRead].startsWith("-password"))
                    {
                        lastArgumentRead++;
                        readms.setPassword(args[lastArgumentRead]);
                    }
                } // for each argument

                if(debug>=5)
                {
                    System.out.println("Finished reading arguments, about to read database");
                }

            }
            // Catch the exception thrown if the user supplies a flag but not its arguments
            catch(java.lang.ArrayIndexOutOfBoundsException aioobe)
            {
                System.out.println("You didn't supply an argument to the "+
                    args[lastArgumentRead-1]+" option!");
                printHelp();
                System.exit(10);
            }
        } // if there are arguments on the command line
    }

    /**
     * Prints the help to stdout when the user has made a mistake
     */
    static void printHelp()
    {
        System.out.println(
            "Usage: ReadMetaData [ options ]\n"+
            "  -debug <0-10>         set debug level\n"+
            "  -schema <name>        name of schema to create\n"+
            "  -url <dbURL>          URL where DB located\n"+
            "  -driver <jdbcDriverClass>\n"+
            "  -user <user>\n"+
            "  -password <password>\n"+
            "  -recreateSQL92Model   Recreate the SQL92 model\n"+
            "  -setFeatures <0-127>  Control features of SQL92 models"
        );
    }
}
