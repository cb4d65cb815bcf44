// Stand-in for the runtime's xpath map: indexes a tree of TypedXPath by path.
package ag.carnot.bpm.rt.data.structured;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XPathMap implements IXPathMap
{
   private final TypedXPath rootXPath;
   private final Map xPaths = new HashMap();

   public XPathMap(TypedXPath rootXPath)
   {
      this.rootXPath = rootXPath;
      add(rootXPath);
   }

   private void add(TypedXPath xPath)
   {
      xPaths.put(xPath.getXPath(), xPath);
      for (Iterator i = xPath.getChildXPaths().iterator(); i.hasNext();)
      {
         add((TypedXPath) i.next());
      }
   }

   public TypedXPath getRootXPath()
   {
      return rootXPath;
   }

   public TypedXPath getXPath(String xpath)
   {
      return (TypedXPath) xPaths.get(xpath);
   }
}
