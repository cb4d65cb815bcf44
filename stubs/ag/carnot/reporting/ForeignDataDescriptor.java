// Stand-in for the report model's ForeignDataDescriptor: joins a foreign table (by a qualified column) to a view column and provides its ForeignDataColumns.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class ForeignDataDescriptor extends ColumnProvider
{
   private String qualifiedForeignJoinColumnName;
   private String joinColumnName;
   private boolean useOuterJoin;

   public ForeignDataDescriptor(View view, String name, String qualifiedForeignJoinColumnName,
         String joinColumnName, boolean useOuterJoin)
   {
      super(view, name);
      this.qualifiedForeignJoinColumnName = qualifiedForeignJoinColumnName;
      this.joinColumnName = joinColumnName;
      this.useOuterJoin = useOuterJoin;
   }

   public String getQualifiedForeignJoinColumnName()
   {
      return qualifiedForeignJoinColumnName;
   }

   public void setQualifiedForeignJoinColumnName(String value)
   {
      qualifiedForeignJoinColumnName = value;
   }

   public String getJoinColumnName()
   {
      return joinColumnName;
   }

   public void setJoinColumnName(String value)
   {
      joinColumnName = value;
   }

   public boolean isUseOuterJoin()
   {
      return useOuterJoin;
   }

   public void setUseOuterJoin(boolean value)
   {
      useOuterJoin = value;
   }

   void write(Element element)
   {
      super.write(element);
      View.set(element, "qualifiedForeignJoinColumnName", qualifiedForeignJoinColumnName);
      View.set(element, "joinColumnName", joinColumnName);
      View.set(element, "useOuterJoin", Boolean.valueOf(useOuterJoin));
   }
}
