// Stand-in for the reporting query service bean: prepares the result set metadata of a view.
package ag.carnot.reporting.beans;

import ag.carnot.base.StringUtils;
import ag.carnot.reporting.Column;
import ag.carnot.reporting.ProcessDatabaseQueryException;
import ag.carnot.reporting.ResultSetMetaData;
import ag.carnot.reporting.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessDatabaseQueryServiceEJB
{
   /**
    * The view's leaf fields, plus "TotalActiveTime" (Long) when the view adds it. A column
    * without name or type, or a repeated name, is an error.
    */
   public static ResultSetMetaData prepareMetaData(View view) throws ProcessDatabaseQueryException
   {
      List names = new ArrayList();
      List types = new ArrayList();
      List labels = new ArrayList();
      for (Iterator iter = view.getLeafFields().iterator(); iter.hasNext();)
      {
         Column column = (Column) iter.next();
         if (StringUtils.isEmpty(column.getName()) || column.getType() == null)
         {
            throw new ProcessDatabaseQueryException("Column " + column.getFullName()
                  + " of view " + view.getName() + " has no name or no type.");
         }
         if (names.contains(column.getName()))
         {
            throw new ProcessDatabaseQueryException("Column name " + column.getName()
                  + " is used twice in view " + view.getName() + ".");
         }
         names.add(column.getName());
         types.add(column.getType().getName());
         labels.add(column.getFullName());
      }
      if (view.canAddTotalActiveTimeColumn() && view.isAddingTotalActiveTimeColumn())
      {
         names.add("TotalActiveTime");
         types.add(Long.class.getName());
         labels.add("Total active time");
      }
      String[] none = new String[0];
      return new ResultSetMetaData(view.getName(), (String[]) names.toArray(none),
            (String[]) types.toArray(none), (String[]) labels.toArray(none));
   }
}
