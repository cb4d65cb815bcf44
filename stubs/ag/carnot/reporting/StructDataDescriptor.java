// Stand-in for the report model's StructDataDescriptor: provides one StructDataColumn per chosen element of a structured process data.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class StructDataDescriptor extends ColumnProvider
{
   private final String dataId;

   public StructDataDescriptor(View view, String name, String dataId)
   {
      super(view, name);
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
