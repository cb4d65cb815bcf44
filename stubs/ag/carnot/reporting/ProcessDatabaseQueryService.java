// Stand-in for the reporting module's ProcessDatabaseQueryService: reads tables, columns and the active model over JDBC.
package ag.carnot.reporting;

import ag.carnot.base.StringUtils;
import ag.carnot.reporting.metadata.ColumnDefinition;
import ag.carnot.reporting.metadata.DatabaseDefinition;
import ag.carnot.reporting.metadata.TableDefinition;
import ag.carnot.workflow.model.IModel;
import ag.carnot.workflow.model.carnot.ModelType;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ProcessDatabaseQueryService
{
   private static final String ACTIVE_MODEL_QUERY =
         "SELECT MODEL_XML FROM PROCESS_MODEL ORDER BY DEPLOYED DESC, ID DESC";

   private final Connection connection;
   private final String schemaPatterns;
   private DatabaseDefinition databaseDefinition;
   private ModelType activeModel;

   public ProcessDatabaseQueryService(Connection connection, String schemaPatterns)
   {
      this.connection = connection;
      this.schemaPatterns = schemaPatterns;
   }

   private Connection getConnection() throws ProcessDatabaseQueryException
   {
      if (connection == null)
      {
         throw new ProcessDatabaseQueryException("not connected");
      }
      return connection;
   }

   /**
    * The tables (type TABLE) with their columns of the schemas matching the comma-separated
    * schema patterns; all schemas when there are none.
    */
   public synchronized DatabaseDefinition getDatabaseDefinition()
         throws RemoteException, ProcessDatabaseQueryException
   {
      if (databaseDefinition == null)
      {
         try
         {
            DatabaseMetaData metaData = getConnection().getMetaData();
            DatabaseDefinition definition = new DatabaseDefinition();
            Map allTables = new HashMap();
            String[] patterns = StringUtils.isEmpty(schemaPatterns)
                  ? new String[] {null}
                  : schemaPatterns.split(",");
            for (int i = 0; i < patterns.length; i++)
            {
               String pattern = patterns[i] == null ? null : patterns[i].trim();
               // Only tables new in this pattern get columns, so overlapping patterns add nothing twice.
               Map newTables = new HashMap();
               try (ResultSet tables = metaData.getTables(null, pattern, "%", new String[] {"TABLE"}))
               {
                  while (tables.next())
                  {
                     String key = tables.getString("TABLE_SCHEM") + "." + tables.getString("TABLE_NAME");
                     if (!allTables.containsKey(key))
                     {
                        TableDefinition table = new TableDefinition(tables.getString("TABLE_SCHEM"),
                              tables.getString("TABLE_NAME"));
                        allTables.put(key, table);
                        newTables.put(key, table);
                        definition.getTableDefinitions().add(table);
                     }
                  }
               }
               try (ResultSet columns = metaData.getColumns(null, pattern, "%", "%"))
               {
                  while (columns.next())
                  {
                     TableDefinition table = (TableDefinition) newTables.get(
                           columns.getString("TABLE_SCHEM") + "." + columns.getString("TABLE_NAME"));
                     if (table != null)
                     {
                        int type = columns.getInt("DATA_TYPE");
                        table.getColumnDefinitions().add(new ColumnDefinition(table,
                              columns.getString("COLUMN_NAME"), type,
                              getTypeName(type, columns.getString("TYPE_NAME")),
                              columns.getInt("COLUMN_SIZE"), columns.getInt("DECIMAL_DIGITS")));
                     }
                  }
               }
            }
            databaseDefinition = definition;
         }
         catch (SQLException e)
         {
            throw new ProcessDatabaseQueryException("Cannot read the database definition: "
                  + e.getMessage(), e);
         }
      }
      return databaseDefinition;
   }

   private static String getTypeName(int type, String nativeName)
   {
      try
      {
         return JDBCType.valueOf(type).getName();
      }
      catch (IllegalArgumentException e)
      {
         return nativeName;
      }
   }

   public IModel getActiveModel() throws RemoteException, ProcessDatabaseQueryException
   {
      return getActiveModelType();
   }

   /**
    * The newest row of PROCESS_MODEL, parsed once.
    */
   public synchronized ModelType getActiveModelType()
         throws RemoteException, ProcessDatabaseQueryException
   {
      if (activeModel == null)
      {
         String xml;
         try (PreparedStatement statement = getConnection().prepareStatement(ACTIVE_MODEL_QUERY))
         {
            statement.setMaxRows(1);
            try (ResultSet resultSet = statement.executeQuery())
            {
               xml = resultSet.next() ? resultSet.getString(1) : null;
            }
         }
         catch (SQLException e)
         {
            throw new ProcessDatabaseQueryException("Cannot read the active model: " + e.getMessage(), e);
         }
         if (xml == null)
         {
            throw new ProcessDatabaseQueryException("No process model is stored in the process database.");
         }
         try
         {
            activeModel = ModelType.fromXml(xml);
         }
         catch (Exception e)
         {
            throw new ProcessDatabaseQueryException("Cannot parse the active model: " + e.getMessage(), e);
         }
      }
      return activeModel;
   }
}
