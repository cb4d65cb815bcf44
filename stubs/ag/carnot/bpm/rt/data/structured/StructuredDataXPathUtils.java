// Stand-in for the runtime's StructuredDataXPathUtils: splits xpaths.
package ag.carnot.bpm.rt.data.structured;

public class StructuredDataXPathUtils
{
   /**
    * "address/street" gives "street".
    */
   public static String getLastXPathPart(String xpath)
   {
      return xpath.substring(xpath.lastIndexOf('/') + 1);
   }
}
