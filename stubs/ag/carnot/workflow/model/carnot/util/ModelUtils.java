// Stand-in for the workflow model's ModelUtils: finds a model element in a list by its id.
package ag.carnot.workflow.model.carnot.util;

import ag.carnot.workflow.model.IModelElement;

import java.util.Iterator;
import java.util.List;

public class ModelUtils
{
   public static IModelElement findElementById(List elements, String id)
   {
      for (Iterator i = elements.iterator(); i.hasNext();)
      {
         IModelElement element = (IModelElement) i.next();
         if (element.getId().equals(id))
         {
            return element;
         }
      }
      return null;
   }
}
