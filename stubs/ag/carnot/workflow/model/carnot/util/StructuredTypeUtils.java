// Stand-in for the workflow model's StructuredTypeUtils: the XPath map of a structured or document data.
package ag.carnot.workflow.model.carnot.util;

import ag.carnot.bpm.rt.data.structured.IXPathMap;
import ag.carnot.bpm.rt.data.structured.StructuredTypeRtUtils;
import ag.carnot.workflow.model.carnot.DataType;
import ag.carnot.workflow.model.xpdl.TypeDeclarationType;

public class StructuredTypeUtils
{
   public static IXPathMap getXPathMap(DataType data)
   {
      String declarationId = AttributeUtil.getAttributeValue(data, "carnot:engine:dataType");
      if (declarationId == null && StructuredTypeRtUtils.isDmsType(data.getType().getId()))
      {
         declarationId = "Document";
      }
      TypeDeclarationType declaration = data.getModel().findTypeDeclaration(declarationId);
      return declaration == null ? null : declaration.getXPathMap();
   }
}
