// Stand-in for the report model's DataColumn: a user defined column showing a process data value.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class DataColumn extends GroupColumn
{
   private String dataId;

   public DataColumn(View view, String name, Class type, String dataId)
   {
      super(view, name, type);
      this.dataId = dataId;
   }

   public String getDataId()
   {
      return dataId;
   }

   void write(Element element)
   {
      super.write(element);
      View.set(element, "dataId", dataId);
   }
}
