// Stand-in for the workflow model's data type kind: its id, e.g. "primitive", "struct", "dmsDocument".
package ag.carnot.workflow.model.carnot;

public class DataTypeType
{
   private final String id;

   public DataTypeType(String id)
   {
      this.id = id;
   }

   public String getId()
   {
      return id;
   }
}
