// Stand-in for the workflow model's process definition: id, name and activities, read by ModelType.fromXml.
package ag.carnot.workflow.model.carnot;

import ag.carnot.utils.model.ModelElementList;
import ag.carnot.workflow.model.IActivity;
import ag.carnot.workflow.model.IProcessDefinition;
import ag.carnot.workflow.model.carnot.util.ModelUtils;

public class ProcessDefinitionType implements IProcessDefinition
{
   private final String id;
   private final String name;
   private final ModelElementList activities = new ModelElementList();

   public ProcessDefinitionType(String id, String name)
   {
      this.id = id;
      this.name = name;
   }

   public String getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public ModelElementList getActivities()
   {
      return activities;
   }

   public IActivity findActivity(String id)
   {
      return (IActivity) ModelUtils.findElementById(activities, id);
   }
}
