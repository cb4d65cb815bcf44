// Stand-in for the report model's ForeignDataColumn: a column of a foreign table, owned by a ForeignDataDescriptor.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class ForeignDataColumn extends GroupColumn
{
   private final String qualifiedForeignColumnName;

   public ForeignDataColumn(View view, String name, Class type, String qualifiedForeignColumnName)
   {
      super(view, name, type);
      this.qualifiedForeignColumnName = qualifiedForeignColumnName;
   }

   public String getQualifiedForeignColumnName()
   {
      return qualifiedForeignColumnName;
   }

   void write(Element element)
   {
      super.write(element);
      View.set(element, "qualifiedForeignColumnName", qualifiedForeignColumnName);
   }
}
