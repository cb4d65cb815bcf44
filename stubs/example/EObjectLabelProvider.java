// Stand-in for the example's EObjectLabelProvider: shows an EventHandlerType by its name.
package example;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class EObjectLabelProvider extends LabelProvider implements ITableLabelProvider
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

   public Image getColumnImage(Object element, int columnIndex)
   {
      return null;
   }
}
