// Stand-in for the workflow model's IActivity: an activity of a process definition.
package ag.carnot.workflow.model;

public interface IActivity extends IModelElement
{
   IProcessDefinition getProcessDefinition();
}
