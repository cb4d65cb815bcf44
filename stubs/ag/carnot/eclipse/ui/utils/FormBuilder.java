// Stand-in for the Eclipse UI utilities' FormBuilder: SWT form helpers on GridLayout.
package ag.carnot.eclipse.ui.utils;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class FormBuilder
{
   public static class LabeledWidget
   {
      private Text text;
      private Viewer viewer;

      public Text getText()
      {
         return text;
      }

      public Viewer getViewer()
      {
         return viewer;
      }
   }

   public static Composite createComposite(Composite parent, int columns)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(new GridLayout(columns, false));
      composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      return composite;
   }

   public static LabeledWidget createLabeledText(Composite parent, String label)
   {
      return createLabeledText(parent, label, false);
   }

   public static LabeledWidget createLabeledText(Composite parent, String label, boolean password)
   {
      createLabel(parent, label);
      LabeledWidget result = new LabeledWidget();
      result.text = new Text(parent, SWT.BORDER | (password ? SWT.PASSWORD : SWT.NONE));
      result.text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      return result;
   }

   public static LabeledWidget createComboViewer(Composite parent, String label, List input)
   {
      createLabel(parent, label);
      ComboViewer viewer = new ComboViewer(parent, SWT.READ_ONLY | SWT.BORDER);
      viewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      viewer.setContentProvider(new ArrayContentProvider());
      viewer.setInput(input);
      LabeledWidget result = new LabeledWidget();
      result.viewer = viewer;
      return result;
   }

   public static Button createCheckBox(Composite parent, String label)
   {
      return createCheckBox(parent, label, 1);
   }

   public static Button createCheckBox(Composite parent, String label, int span)
   {
      Button button = new Button(parent, SWT.CHECK);
      button.setText(label);
      GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
      data.horizontalSpan = span;
      button.setLayoutData(data);
      return button;
   }

   public static Button createButton(Composite parent, String label, SelectionListener listener)
   {
      Button button = new Button(parent, SWT.PUSH);
      button.setText(label);
      button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      button.addSelectionListener(listener);
      return button;
   }

   public static Label createLabel(Composite parent, String label)
   {
      Label result = new Label(parent, SWT.NONE);
      result.setText(label);
      return result;
   }

   public static Table createTable(Composite parent, int style, String[] columnNames,
         int[] columnWidths, int span)
   {
      Table table = new Table(parent, style);
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      data.horizontalSpan = span;
      table.setLayoutData(data);
      table.setHeaderVisible(true);
      for (int i = 0; i < columnNames.length; i++)
      {
         TableColumn column = new TableColumn(table, SWT.LEFT);
         column.setText(columnNames[i]);
         column.setWidth(columnWidths[i]);
      }
      return table;
   }

   public static Tree createTree(Composite parent, int style)
   {
      Tree tree = new Tree(parent, style);
      tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      return tree;
   }
}
