// Stand-in for the modeler's GenericUtils: the Java class name of a data's values.
package ag.carnot.workflow.model.diagram.utils;

import ag.carnot.workflow.model.carnot.DataType;
import ag.carnot.workflow.model.carnot.util.AttributeUtil;

public class GenericUtils
{
   /**
    * The class of a primitive data's "carnot:engine:type" (int gives java.lang.Integer, Timestamp
    * gives java.util.Date, a name with a dot is taken as is).
    */
   public static String getReferenceClassName(DataType data)
   {
      String type = AttributeUtil.getAttributeValue(data, "carnot:engine:type");
      if (type == null || type.length() == 0)
      {
         return "java.lang.String";
      }
      if (type.indexOf('.') >= 0)
      {
         return type;
      }
      if ("int".equals(type))
      {
         return "java.lang.Integer";
      }
      if ("char".equals(type))
      {
         return "java.lang.Character";
      }
      if ("Timestamp".equals(type))
      {
         return "java.util.Date";
      }
      if ("Calendar".equals(type))
      {
         return "java.util.Calendar";
      }
      return "java.lang." + Character.toUpperCase(type.charAt(0)) + type.substring(1);
   }
}
