// Stand-in for the workflow model's activity: id, name and the process definition it belongs to.
package ag.carnot.workflow.model.carnot;

import ag.carnot.workflow.model.IActivity;
import ag.carnot.workflow.model.IProcessDefinition;

public class ActivityType implements IActivity
{
   private final IProcessDefinition processDefinition;
   private final String id;
   private final String name;

   public ActivityType(IProcessDefinition processDefinition, String id, String name)
   {
      this.processDefinition = processDefinition;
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

   public IProcessDefinition getProcessDefinition()
   {
      return processDefinition;
   }
}
