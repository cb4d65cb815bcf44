// Stand-in for the reporting module's DatabaseDefinition: the tables of the process database.
package ag.carnot.reporting.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseDefinition
{
   private final List tableDefinitions = new ArrayList();

   /**
    * TableDefinition elements.
    */
   public List getTableDefinitions()
   {
      return tableDefinitions;
   }

   /**
    * The column named schema.table.column, or null.
    */
   public ColumnDefinition findColumnDefinitionByQualifiedName(String qualifiedName)
   {
      for (Iterator tables = tableDefinitions.iterator(); tables.hasNext();)
      {
         TableDefinition table = (TableDefinition) tables.next();
         for (Iterator columns = table.getColumnDefinitions().iterator(); columns.hasNext();)
         {
            ColumnDefinition column = (ColumnDefinition) columns.next();
            if (column.getQualifiedName().equals(qualifiedName))
            {
               return column;
            }
         }
      }
      return null;
   }
}
