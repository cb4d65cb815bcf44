// Stand-in for the base module's CollectionUtils.
package ag.carnot.base;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtils
{
   public static <K, V> Map<K, V> newMap()
   {
      return new HashMap<K, V>();
   }
}
