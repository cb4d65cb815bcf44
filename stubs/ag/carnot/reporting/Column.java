// Stand-in for the report model's Column: a named, typed result column of a view.
package ag.carnot.reporting;

public abstract class Column
{
   private final View view;
   private String name;
   private Class type;
   private final boolean predefined;

   protected Column(View view, String name, Class type, boolean predefined)
   {
      this.view = view;
      this.name = name;
      this.type = type;
      this.predefined = predefined;
   }

   public View getView()
   {
      return view;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public Class getType()
   {
      return type;
   }

   public void setType(Class type)
   {
      this.type = type;
   }

   public boolean isPredefined()
   {
      return predefined;
   }

   public String getFullName()
   {
      return name;
   }

   public String toString()
   {
      return getClass().getName() + "[" + getFullName() + "]";
   }
}
