// Stand-in for the workflow model's AttributeUtil: reads a data's attributes and the declarations they name.
package ag.carnot.workflow.model.carnot.util;

import ag.carnot.workflow.model.carnot.DataType;

public class AttributeUtil
{
   public static String getAttributeValue(DataType data, String name)
   {
      return (String) data.getAttributes().get(name);
   }

   /**
    * The type declaration of the data's model whose id is the attribute's value, or null.
    */
   public static Object getIdentifiable(DataType data, String name)
   {
      return data.getModel().findTypeDeclaration(getAttributeValue(data, name));
   }
}
