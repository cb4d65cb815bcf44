// Stand-in for the workflow model's process data: id, name, type kind and attributes, in its model.
package ag.carnot.workflow.model.carnot;

import ag.carnot.workflow.model.IModelElement;

import java.util.HashMap;
import java.util.Map;

public class DataType implements IModelElement
{
   private final ModelType model;
   private final String id;
   private final String name;
   private final DataTypeType type;
   private final Map attributes = new HashMap();

   public DataType(ModelType model, String id, String name, String typeId)
   {
      this.model = model;
      this.id = id;
      this.name = name;
      this.type = new DataTypeType(typeId);
   }

   public ModelType getModel()
   {
      return model;
   }

   public String getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public DataTypeType getType()
   {
      return type;
   }

   /**
    * Attribute name to value, e.g. "carnot:engine:type" to "long".
    */
   public Map getAttributes()
   {
      return attributes;
   }

   public String toString()
   {
      return "DataType " + id + " (" + type.getId() + ") " + attributes;
   }
}
