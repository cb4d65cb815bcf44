// Stand-in for the reporting module's LogUtils: hands out a Logger per class.
package ag.carnot.reporting;

public class LogUtils
{
   public static Logger getLogger(Class clazz)
   {
      return new Logger(clazz.getName());
   }
}
