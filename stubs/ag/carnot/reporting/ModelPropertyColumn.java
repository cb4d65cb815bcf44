// Stand-in for the report model's ModelPropertyColumn: a user defined column showing a model property by its full name.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class ModelPropertyColumn extends GroupColumn
{
   private String propertyFullName;

   public ModelPropertyColumn(View view, String name, Class type, String propertyFullName)
   {
      super(view, name, type);
      this.propertyFullName = propertyFullName;
   }

   public String getPropertyFullName()
   {
      return propertyFullName;
   }

   public void setPropertyFullName(String propertyFullName)
   {
      this.propertyFullName = propertyFullName;
   }

   void write(Element element)
   {
      super.write(element);
      View.set(element, "propertyFullName", propertyFullName);
   }
}
