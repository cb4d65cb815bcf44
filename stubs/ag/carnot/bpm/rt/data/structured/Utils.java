// Stand-in for the runtime's structured data Utils: the Java class for an XSD simple type.
package ag.carnot.bpm.rt.data.structured;

import ag.carnot.error.PublicException;

import java.math.BigDecimal;
import java.util.Date;

public class Utils
{
   public static Class getJavaTypeForTypedXPath(TypedXPath xPath)
   {
      String type = xPath.getXsdTypeName();
      switch (type)
      {
         case "string":
            return String.class;
         case "int":
         case "integer":
            return Integer.class;
         case "long":
            return Long.class;
         case "short":
            return Short.class;
         case "double":
            return Double.class;
         case "float":
            return Float.class;
         case "decimal":
            return BigDecimal.class;
         case "boolean":
            return Boolean.class;
         case "date":
         case "dateTime":
         case "time":
            return Date.class;
         default:
            throw new PublicException("No Java type for XPath '" + xPath.getXPath()
                  + "' of XSD type '" + type + "'.");
      }
   }
}
