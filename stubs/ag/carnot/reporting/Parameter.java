// Stand-in for the report model's Parameter: a named, typed view parameter, optionally tied to a column, with a default value.
package ag.carnot.reporting;

public class Parameter
{
   private final String name;
   private final Class type;
   private final String columnID;
   private String defaultValue;

   public Parameter(String name, Class type, String columnID, String defaultValue)
   {
      this.name = name;
      this.type = type;
      this.columnID = columnID;
      this.defaultValue = defaultValue;
   }

   public String getName()
   {
      return name;
   }

   public Class getType()
   {
      return type;
   }

   public String getColumnID()
   {
      return columnID;
   }

   public String getDefaultValue()
   {
      return defaultValue;
   }

   public void setDefaultValue(String defaultValue)
   {
      this.defaultValue = defaultValue;
   }
}
