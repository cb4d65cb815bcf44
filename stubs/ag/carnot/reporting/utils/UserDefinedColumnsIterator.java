// Stand-in for the reporting UserDefinedColumnsIterator: iterates the group columns that are neither predefined nor owned by a column provider.
package ag.carnot.reporting.utils;

import ag.carnot.base.FilteringIterator;
import ag.carnot.base.Predicate;
import ag.carnot.reporting.GroupColumn;

import java.util.Iterator;

public class UserDefinedColumnsIterator extends FilteringIterator
{
   public UserDefinedColumnsIterator(Iterator groupColumns)
   {
      super(groupColumns, new Predicate()
      {
         public boolean accept(Object element)
         {
            GroupColumn column = (GroupColumn) element;
            return !column.isPredefined() && column.getColumnProvider() == null;
         }
      });
   }
}
