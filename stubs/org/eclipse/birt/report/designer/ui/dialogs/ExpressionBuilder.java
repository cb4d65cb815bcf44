// Stand-in for the report designer's ExpressionBuilder: an expression text with the provider's tree and operator buttons that insert at the caret.
package org.eclipse.birt.report.designer.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExpressionBuilder extends Dialog
{
   private String initialExpression;

   private String result;

   private IExpressionProvider provider;

   private Text text;

   public ExpressionBuilder(Shell parentShell, String initialExpression)
   {
      super(parentShell);
      setShellStyle(getShellStyle() | SWT.RESIZE);
      this.initialExpression = initialExpression;
      result = initialExpression;
   }

   public void setExpressionProvier(IExpressionProvider provider)
   {
      this.provider = provider;
   }

   /**
    * The text after OK, otherwise the initial expression.
    */
   public String getResult()
   {
      return result;
   }

   protected boolean validateScript()
   {
      return true;
   }

   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      shell.setText("Expression Builder"); //$NON-NLS-1$
   }

   protected Control createDialogArea(Composite parent)
   {
      Composite area = (Composite) super.createDialogArea(parent);
      if (provider != null)
      {
         Composite operators = new Composite(area, SWT.NONE);
         operators.setLayout(new RowLayout());
         Operator[] items = provider.getOperators();
         for (int i = 0; i < items.length; i++)
         {
            final Operator operator = items[i];
            if (operator == IExpressionProvider.OPERATOR_SEPARATOR)
            {
               new Label(operators, SWT.NONE).setLayoutData(new RowData(8, SWT.DEFAULT));
               continue;
            }
            Button button = new Button(operators, SWT.PUSH);
            button.setText(operator.symbol);
            button.setToolTipText(operator.tooltip);
            button.addListener(SWT.Selection, e -> insert(operator.insertString));
         }
      }
      // A plain Text widget holds the expression, where BIRT's builder edits it in a JavaScript
      // source viewer with syntax coloring.
      text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
      text.setText(initialExpression == null ? "" : initialExpression); //$NON-NLS-1$
      GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
      textData.widthHint = 500;
      textData.heightHint = 80;
      text.setLayoutData(textData);
      if (provider != null)
      {
         createTree(area);
      }
      return area;
   }

   private void createTree(Composite area)
   {
      final TreeViewer viewer = new TreeViewer(area, SWT.BORDER | SWT.SINGLE);
      GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
      treeData.heightHint = 220;
      viewer.getControl().setLayoutData(treeData);
      viewer.setContentProvider(new ITreeContentProvider()
      {
         public Object[] getElements(Object input)
         {
            return provider.getCategory();
         }

         public Object[] getChildren(Object element)
         {
            return provider.getChildren(element);
         }

         public Object getParent(Object element)
         {
            return null;
         }

         public boolean hasChildren(Object element)
         {
            return provider.hasChildren(element);
         }
      });
      viewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            return provider.getDisplayText(element);
         }

         public Image getImage(Object element)
         {
            return provider.getImage(element);
         }
      });
      final Tree tree = viewer.getTree();
      tree.addListener(SWT.MouseHover, e ->
      {
         TreeItem item = tree.getItem(new Point(e.x, e.y));
         tree.setToolTipText(item == null ? null : provider.getTooltipText(item.getData()));
      });
      viewer.addDoubleClickListener(e ->
      {
         Object element = ((IStructuredSelection) e.getSelection()).getFirstElement();
         String insertText = provider.getInsertText(element);
         if (insertText != null && insertText.length() > 0)
         {
            insert(insertText);
         }
         else
         {
            viewer.setExpandedState(element, !viewer.getExpandedState(element));
         }
      });
      viewer.setInput(provider);
   }

   private void insert(String insertText)
   {
      text.insert(insertText);
      text.setFocus();
   }

   protected void okPressed()
   {
      if (validateScript())
      {
         result = text.getText();
         super.okPressed();
      }
   }
}
