// Stand-in for the workflow model's identifiable element: anything with an id and a name.
package ag.carnot.workflow.model;

public interface IModelElement
{
   String getId();

   String getName();
}
