// Stand-in for the example model's EventHandlerType: a named tree node carrying one data object.
package example;

public interface EventHandlerType
{
   String getName();

   void setName(String name);

   Object getData();

   void setData(Object data);
}
