// Stand-in for the runtime's TypedXPath: one element of a structured type with its XSD type and children.
package ag.carnot.bpm.rt.data.structured;

import java.util.ArrayList;
import java.util.List;

public class TypedXPath
{
   private final TypedXPath parentXPath;
   private final String xpath;
   private final String xsdElementName;
   private final String xsdTypeName;
   private final boolean list;
   private final List childXPaths = new ArrayList();

   /**
    * Adds itself to the parent's children. The root (no parent) has xpath "", a child of the root
    * its element name, deeper ones "parent/child". A complex element has xsdTypeName "".
    */
   public TypedXPath(TypedXPath parentXPath, String xsdElementName, String xsdTypeName, boolean list)
   {
      this.parentXPath = parentXPath;
      this.xsdElementName = xsdElementName;
      this.xsdTypeName = xsdTypeName;
      this.list = list;
      if (parentXPath == null)
      {
         xpath = "";
      }
      else
      {
         xpath = parentXPath.xpath.length() == 0 ? xsdElementName : parentXPath.xpath + "/"
               + xsdElementName;
         parentXPath.childXPaths.add(this);
      }
   }

   public String getXPath()
   {
      return xpath;
   }

   public List getChildXPaths()
   {
      return childXPaths;
   }

   public TypedXPath getParentXPath()
   {
      return parentXPath;
   }

   public String getXsdTypeName()
   {
      return xsdTypeName;
   }

   public String getXsdElementName()
   {
      return xsdElementName;
   }

   public boolean isList()
   {
      return list;
   }
}
