// Stand-in for the report model's EnumStructDataColumn: a data column over a structured enumeration.
package ag.carnot.reporting;

public class EnumStructDataColumn extends DataColumn implements IOneOfManyColumns
{
   public EnumStructDataColumn(View view, String name, Class type, String dataId)
   {
      super(view, name, type, dataId);
   }
}
