// Stand-in for the report model's GroupColumn: a view column that can be grouped by; predefined by the view, user defined, or owned by a column provider.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class GroupColumn extends Column
{
   private ColumnProvider columnProvider;
   private final boolean metric;

   GroupColumn(View view, String name, Class type, boolean predefined, boolean metric)
   {
      super(view, name, type, predefined);
      this.metric = metric;
   }

   protected GroupColumn(View view, String name, Class type)
   {
      this(view, name, type, false, false);
   }

   public ColumnProvider getColumnProvider()
   {
      return columnProvider;
   }

   void setColumnProvider(ColumnProvider columnProvider)
   {
      this.columnProvider = columnProvider;
   }

   /**
    * Numeric measures (durations, counts) are aggregated, never grouped by.
    */
   public boolean isMetric()
   {
      return metric;
   }

   public String getFullName()
   {
      return columnProvider == null ? getName() : columnProvider.getName() + "." + getName();
   }

   void write(Element element)
   {
      View.set(element, "name", getName());
      View.set(element, "type", getType());
   }
}
