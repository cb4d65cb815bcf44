// Stand-in for the runtime's StructuredTypeRtUtils: tells structured and document data type ids.
package ag.carnot.bpm.rt.data.structured;

public class StructuredTypeRtUtils
{
   public static boolean isDmsType(String typeId)
   {
      return "dmsDocument".equals(typeId);
   }

   public static boolean isStructuredType(String typeId)
   {
      return "struct".equals(typeId);
   }
}
