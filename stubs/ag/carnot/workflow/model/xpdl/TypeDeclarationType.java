// Stand-in for the workflow model's type declaration: a complex type's element tree or an enumeration.
package ag.carnot.workflow.model.xpdl;

import ag.carnot.bpm.rt.data.structured.IXPathMap;
import ag.carnot.bpm.rt.data.structured.TypedXPath;
import ag.carnot.bpm.rt.data.structured.XPathMap;
import ag.carnot.workflow.model.IModelElement;

import java.util.ArrayList;
import java.util.List;

public class TypeDeclarationType implements IModelElement
{
   private final String id;
   private final String name;
   private final TypedXPath rootXPath;
   private final List enumeration = new ArrayList();

   public TypeDeclarationType(String id, String name)
   {
      this.id = id;
      this.name = name;
      rootXPath = new TypedXPath(null, id, "", false);
   }

   public String getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   /**
    * The root (xpath "") whose children are the declared elements.
    */
   public TypedXPath getRootXPath()
   {
      return rootXPath;
   }

   /**
    * The enumeration values; empty for a complex type.
    */
   public List getEnumeration()
   {
      return enumeration;
   }

   public IXPathMap getXPathMap()
   {
      return new XPathMap(rootXPath);
   }
}
