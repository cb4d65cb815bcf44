// Stand-in for the workflow model's TypeDeclarationUtils: tells an enumeration (1) from a complex type (0).
package ag.carnot.workflow.model.xpdl.util;

import ag.carnot.workflow.model.xpdl.TypeDeclarationType;

public class TypeDeclarationUtils
{
   public static int getType(TypeDeclarationType declaration)
   {
      return declaration != null && !declaration.getEnumeration().isEmpty() ? 1 : 0;
   }
}
