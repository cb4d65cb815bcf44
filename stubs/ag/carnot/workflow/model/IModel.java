// Stand-in for the workflow model's IModel: a process model with its process definitions.
package ag.carnot.workflow.model;

import ag.carnot.utils.model.ModelElementList;

public interface IModel extends IModelElement
{
   ModelElementList getProcessDefinitions();

   IProcessDefinition findProcessDefinition(String id);
}
