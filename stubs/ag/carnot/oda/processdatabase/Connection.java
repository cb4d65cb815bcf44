// Stand-in for the process database ODA driver's Connection: opens the JDBC connection that the HOME property describes.
package ag.carnot.oda.processdatabase;

import ag.carnot.base.StringUtils;
import ag.carnot.reporting.ProcessDatabaseQueryService;
import ag.carnot.reporting.utils.EncodingChecker;
import ag.carnot.reporting.utils.Tokenizer;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class Connection
{
   private java.sql.Connection connection;
   private String schemaPatterns = "";

   /**
    * HOME tokens: 3 driver class, 4 URL, 5 account, 6 encoded password, 7 schema patterns,
    * 9 default schema.
    */
   public void open(Properties properties) throws OdaException
   {
      Tokenizer tokenizer = new Tokenizer(properties.getProperty("HOME"));
      try
      {
         Class.forName(tokenizer.getToken(3));
         connection = DriverManager.getConnection(tokenizer.getToken(4), tokenizer.getToken(5),
               EncodingChecker.instance().checkDecoding(tokenizer.getToken(6)));
         if (!StringUtils.isEmpty(tokenizer.getToken(9)))
         {
            connection.setSchema(tokenizer.getToken(9));
         }
         schemaPatterns = tokenizer.getToken(7);
      }
      catch (ClassNotFoundException e)
      {
         throw odaException("Unknown JDBC driver: " + e.getMessage(), e);
      }
      catch (SQLException e)
      {
         throw odaException("Cannot connect to the process database: " + e.getMessage(), e);
      }
   }

   private static OdaException odaException(String message, Throwable cause)
   {
      OdaException exception = new OdaException(message);
      exception.initCause(cause);
      return exception;
   }

   /**
    * Without an open connection the service's methods throw "not connected".
    */
   public ProcessDatabaseQueryService getQueryService()
   {
      return new ProcessDatabaseQueryService(connection, schemaPatterns);
   }
}
