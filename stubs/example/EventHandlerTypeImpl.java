// Stand-in for the example model's EventHandlerTypeImpl: holds the name and the data.
package example;

public class EventHandlerTypeImpl implements EventHandlerType
{
   private String name;
   private Object data;

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public Object getData()
   {
      return data;
   }

   public void setData(Object data)
   {
      this.data = data;
   }
}
