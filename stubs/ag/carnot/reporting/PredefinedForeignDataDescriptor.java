// Stand-in for the report model's PredefinedForeignDataDescriptor: a foreign data join a view offers ready-made as optional data.
package ag.carnot.reporting;

public class PredefinedForeignDataDescriptor extends ForeignDataDescriptor
{
   public PredefinedForeignDataDescriptor(View view, String name,
         String qualifiedForeignJoinColumnName, String joinColumnName, boolean useOuterJoin)
   {
      super(view, name, qualifiedForeignJoinColumnName, joinColumnName, useOuterJoin);
   }

   /**
    * Adds a column of the joined table; returns this for chaining.
    */
   public PredefinedForeignDataDescriptor column(String name, Class type, String qualifiedName)
   {
      addGroupColumn(new ForeignDataColumn(getView(), name, type, qualifiedName));
      return this;
   }
}
