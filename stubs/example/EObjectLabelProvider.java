// Stand-in for the example's EObjectLabelProvider: shows an EventHandlerType by its name.
package example;

import org.eclipse.jface.viewers.LabelProvider;

public class EObjectLabelProvider extends LabelProvider
{
   public String getText(Object element)
   {
      return element instanceof EventHandlerType
            ? String.valueOf(((EventHandlerType) element).getName())
            : String.valueOf(element);
   }

   public String getColumnText(Object element, int columnIndex)
   {
      return getText(element);
   }
}
