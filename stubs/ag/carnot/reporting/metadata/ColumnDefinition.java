// Stand-in for the reporting module's ColumnDefinition: one table column with its SQL type, size and decimal digits.
package ag.carnot.reporting.metadata;

import java.sql.Types;

public class ColumnDefinition
{
   private final TableDefinition tableDefinition;
   private final String name;
   private final int type;
   private final String typeName;
   private final int cardinality;
   private final int precision;

   public ColumnDefinition(TableDefinition tableDefinition, String name, int type, String typeName,
         int cardinality, int precision)
   {
      this.tableDefinition = tableDefinition;
      this.name = name;
      this.type = type;
      this.typeName = typeName;
      this.cardinality = cardinality;
      this.precision = precision;
   }

   public TableDefinition getTableDefinition()
   {
      return tableDefinition;
   }

   public String getName()
   {
      return name;
   }

   /**
    * schema.table.column
    */
   public String getQualifiedName()
   {
      return tableDefinition.getDefinitionString() + "." + name;
   }

   /**
    * The java.sql.Types code.
    */
   public int getType()
   {
      return type;
   }

   /**
    * The column size.
    */
   public int getCardinality()
   {
      return cardinality;
   }

   /**
    * The decimal digits.
    */
   public int getPrecision()
   {
      return precision;
   }

   /**
    * Name and SQL type, e.g. "NAME VARCHAR(40)" or "CREDIT DECIMAL(10,2)".
    */
   public String getDefinitionString()
   {
      switch (type)
      {
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.NCHAR:
         case Types.NVARCHAR:
            return name + " " + typeName + "(" + cardinality + ")";
         case Types.DECIMAL:
         case Types.NUMERIC:
            return name + " " + typeName + "(" + cardinality + "," + precision + ")";
         default:
            return name + " " + typeName;
      }
   }
}
