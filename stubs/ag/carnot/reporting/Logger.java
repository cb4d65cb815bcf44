// Stand-in for the reporting module's Logger: a thin wrapper over java.util.logging.
package ag.carnot.reporting;

import java.util.logging.Level;

public class Logger
{
   private final java.util.logging.Logger delegate;

   Logger(String name)
   {
      delegate = java.util.logging.Logger.getLogger(name);
   }

   public boolean isDebugEnabled()
   {
      return delegate.isLoggable(Level.FINE);
   }

   public void debug(Object message)
   {
      delegate.log(Level.FINE, String.valueOf(message));
   }

   public void error(Object message)
   {
      error(message, message instanceof Throwable ? (Throwable) message : null);
   }

   public void error(Object message, Throwable cause)
   {
      delegate.log(Level.SEVERE, String.valueOf(message), cause);
   }
}
