// Stand-in for the report model's SqlUtils: maps a java.sql.Types code to the Java class of its values.
package ag.carnot.reporting;

import java.math.BigDecimal;
import java.sql.Types;

public class SqlUtils
{
   public static Class getJavaTypeFromSQLType(int sqlType, int cardinality, int precision)
   {
      switch (sqlType)
      {
         case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
         case Types.NVARCHAR: case Types.CLOB:
            return String.class;
         case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
            return Integer.class;
         case Types.BIGINT:
            return Long.class;
         case Types.DECIMAL: case Types.NUMERIC:
            return precision == 0 && cardinality < 19 ? (Class) Long.class : BigDecimal.class;
         case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
            return Double.class;
         case Types.DATE:
            return java.sql.Date.class;
         case Types.TIMESTAMP:
            return java.sql.Timestamp.class;
         case Types.TIME:
            return java.sql.Time.class;
         case Types.BOOLEAN: case Types.BIT:
            return Boolean.class;
         default:
            return Object.class;
      }
   }
}
