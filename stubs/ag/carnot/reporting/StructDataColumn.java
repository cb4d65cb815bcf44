// Stand-in for the report model's StructDataColumn: one element (by xpath) of a structured data, owned by a StructDataDescriptor.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class StructDataColumn extends GroupColumn
{
   private final String xpath;

   public StructDataColumn(View view, String name, Class type, String xpath)
   {
      super(view, name, type);
      this.xpath = xpath;
   }

   public String getXpath()
   {
      return xpath;
   }

   void write(Element element)
   {
      super.write(element);
      View.set(element, "xpath", xpath);
   }
}
