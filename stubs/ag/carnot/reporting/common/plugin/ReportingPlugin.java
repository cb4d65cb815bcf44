// Stand-in for the reporting plug-in's licence check: it always refuses.
package ag.carnot.reporting.common.plugin;

import ag.carnot.utils.xml.InvalidEncodingException;

public class ReportingPlugin
{
   public static void checkEncoding(String product) throws InvalidEncodingException
   {
      throw new InvalidEncodingException("No licence for " + product);
   }
}
