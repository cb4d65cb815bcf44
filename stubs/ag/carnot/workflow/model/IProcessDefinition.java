// Stand-in for the workflow model's IProcessDefinition: a process with its activities.
package ag.carnot.workflow.model;

import ag.carnot.utils.model.ModelElementList;

public interface IProcessDefinition extends IModelElement
{
   ModelElementList getActivities();

   IActivity findActivity(String id);
}
