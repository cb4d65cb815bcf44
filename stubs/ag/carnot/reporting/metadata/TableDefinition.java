// Stand-in for the reporting module's TableDefinition: one table of the process database with its columns.
package ag.carnot.reporting.metadata;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition
{
   private final String schema;
   private final String name;
   private final List columnDefinitions = new ArrayList();

   public TableDefinition(String schema, String name)
   {
      this.schema = schema;
      this.name = name;
   }

   public String getSchema()
   {
      return schema;
   }

   public String getName()
   {
      return name;
   }

   /**
    * schema.name
    */
   public String getDefinitionString()
   {
      return schema + "." + name;
   }

   /**
    * ColumnDefinition elements in column order.
    */
   public List getColumnDefinitions()
   {
      return columnDefinitions;
   }
}
