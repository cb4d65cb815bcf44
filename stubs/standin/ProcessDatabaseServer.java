// Stand-in for the process database server: keeps an in-memory H2 database open and loads processdb.sql into it.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class ProcessDatabaseServer
{
   public static final String URL = "jdbc:h2:mem:processdb";

   private static Connection keeper;

   public static synchronized void start()
   {
      if (keeper == null)
      {
         try
         {
            // The first connection creates the database and its admin user.
            Connection connection = DriverManager.getConnection(URL + ";DB_CLOSE_DELAY=-1", "report", "secret");
            try (Statement statement = connection.createStatement())
            {
               statement.execute("RUNSCRIPT FROM 'classpath:processdb.sql'");
            }
            keeper = connection;
         }
         catch (SQLException e)
         {
            throw new IllegalStateException("Cannot start the process database: " + e.getMessage(), e);
         }
      }
   }
}
