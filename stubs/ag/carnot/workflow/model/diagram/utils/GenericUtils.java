// Stand-in for the modeler's GenericUtils: the Java class name of a data's values.
package ag.carnot.workflow.model.diagram.utils;

import ag.carnot.workflow.model.carnot.DataType;
import ag.carnot.workflow.model.carnot.util.AttributeUtil;

public class GenericUtils
{
   /**
    * Primitive data: the class of its "carnot:engine:type" (int gives java.lang.Integer, Timestamp
    * gives java.util.Date, a name with a dot is taken as is); other data: its
    * "carnot:engine:className", else java.util.Map.
    */
   public static String getReferenceClassName(DataType data)
   {
      if (!"primitive".equals(data.getType().getId()))
      {
         String className = AttributeUtil.getAttributeValue(data, "carnot:engine:className");
         return className == null ? "java.util.Map" : className;
      }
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
