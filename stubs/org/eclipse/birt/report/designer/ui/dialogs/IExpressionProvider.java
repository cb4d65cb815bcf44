// Stand-in for the report designer's IExpressionProvider: the tree and the operators an ExpressionBuilder offers.
package org.eclipse.birt.report.designer.ui.dialogs;

import org.eclipse.swt.graphics.Image;

public interface IExpressionProvider
{
   Operator OPERATOR_SEPARATOR = new Operator(null, null, null);

   Operator[] getOperators();

   Object[] getCategory();

   Object[] getChildren(Object parent);

   boolean hasChildren(Object element);

   String getDisplayText(Object element);

   Image getImage(Object element);

   String getInsertText(Object element);

   String getTooltipText(Object element);
}
