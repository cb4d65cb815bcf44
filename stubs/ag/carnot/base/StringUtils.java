// Stand-in for the base module's StringUtils.
package ag.carnot.base;

public class StringUtils
{
   public static boolean isEmpty(String value)
   {
      return value == null || value.length() == 0;
   }
}
