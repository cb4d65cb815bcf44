// Stand-in for the process database ODA driver's ResultSetMetaData: a view's result columns (names, Java types, labels).
package ag.carnot.oda.processdatabase;

import java.sql.JDBCType;
import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ResultSetMetaData extends ag.carnot.reporting.ResultSetMetaData
      implements IResultSetMetaData
{
   public ResultSetMetaData(String viewName, String[] columnNames, String[] columnTypeNames,
         String[] columnLabels)
   {
      super(viewName, columnNames, columnTypeNames, columnLabels);
   }

   public int getColumnCount() throws OdaException
   {
      return getColumnNames().length;
   }

   public String getColumnName(int index) throws OdaException
   {
      return getColumnNames()[index - 1];
   }

   public String getColumnLabel(int index) throws OdaException
   {
      return getColumnLabels()[index - 1];
   }

   /**
    * The java.sql.Types code of the column's Java class.
    */
   public int getColumnType(int index) throws OdaException
   {
      switch (getColumnTypeNames()[index - 1])
      {
         case "java.lang.String":
            return Types.VARCHAR;
         case "java.lang.Long":
            return Types.BIGINT;
         case "java.lang.Integer":
            return Types.INTEGER;
         case "java.lang.Double":
         case "java.lang.Float":
            return Types.DOUBLE;
         case "java.math.BigDecimal":
            return Types.DECIMAL;
         case "java.lang.Boolean":
            return Types.BOOLEAN;
         case "java.sql.Date":
            return Types.DATE;
         case "java.sql.Timestamp":
         case "java.util.Date":
            return Types.TIMESTAMP;
         case "java.sql.Time":
            return Types.TIME;
         default:
            return Types.JAVA_OBJECT;
      }
   }

   public String getColumnTypeName(int index) throws OdaException
   {
      return JDBCType.valueOf(getColumnType(index)).getName();
   }

   public int getColumnDisplayLength(int index) throws OdaException
   {
      return -1;
   }

   public int getPrecision(int index) throws OdaException
   {
      return -1;
   }

   public int getScale(int index) throws OdaException
   {
      return -1;
   }

   public int isNullable(int index) throws OdaException
   {
      return columnNullableUnknown;
   }
}
