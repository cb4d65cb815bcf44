// Stand-in for the report model's ResultSetMetaData: names, Java type names and labels of a view's result columns.
package ag.carnot.reporting;

public class ResultSetMetaData
{
   private final String viewName;
   private final String[] columnNames;
   private final String[] columnTypeNames;
   private final String[] columnLabels;

   public ResultSetMetaData(String viewName, String[] columnNames, String[] columnTypeNames,
         String[] columnLabels)
   {
      this.viewName = viewName;
      this.columnNames = columnNames;
      this.columnTypeNames = columnTypeNames;
      this.columnLabels = columnLabels;
   }

   public String getViewName()
   {
      return viewName;
   }

   public String[] getColumnNames()
   {
      return columnNames;
   }

   public String[] getColumnTypeNames()
   {
      return columnTypeNames;
   }

   public String[] getColumnLabels()
   {
      return columnLabels;
   }
}
