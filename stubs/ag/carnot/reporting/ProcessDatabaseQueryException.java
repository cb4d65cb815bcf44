// Stand-in for the reporting module's ProcessDatabaseQueryException: a failed process database query.
package ag.carnot.reporting;

public class ProcessDatabaseQueryException extends Exception
{
   public ProcessDatabaseQueryException(String message)
   {
      super(message);
   }

   public ProcessDatabaseQueryException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
