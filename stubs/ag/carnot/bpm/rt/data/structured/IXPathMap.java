// Stand-in for the runtime's IXPathMap: the typed xpaths of a structured type, by path.
package ag.carnot.bpm.rt.data.structured;

public interface IXPathMap
{
   TypedXPath getRootXPath();

   /**
    * The xpath for a path such as "address/street" ("" is the root), or null if unknown.
    */
   TypedXPath getXPath(String xpath);
}
