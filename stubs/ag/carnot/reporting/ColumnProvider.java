// Stand-in for the report model's ColumnProvider: a named source (structured data, foreign table) contributing group columns to a view.
package ag.carnot.reporting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public abstract class ColumnProvider
{
   private final View view;
   private String name;
   private final List groupColumns = new ArrayList();

   protected ColumnProvider(View view, String name)
   {
      this.view = view;
      this.name = name;
   }

   public View getView()
   {
      return view;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public List getGroupColumns()
   {
      return Collections.unmodifiableList(groupColumns);
   }

   public void addGroupColumn(GroupColumn column)
   {
      column.setColumnProvider(this);
      groupColumns.add(column);
   }

   public void removeGroupColumns(List columns)
   {
      groupColumns.removeAll(columns);
   }

   void write(Element element)
   {
      View.set(element, "name", name);
   }
}
