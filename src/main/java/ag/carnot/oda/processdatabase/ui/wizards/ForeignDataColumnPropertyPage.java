/*
 * A dialog for editing a foreign data descriptor: a name, a foreign table, the foreign join
 * column, the view column it joins to, an outer-join flag, and which foreign table columns become
 * group columns and under what alias. createDialogArea builds the widgets and then initControls
 * fills them from the descriptor and the inherited databaseDefinition. Choosing a table calls
 * selectionChanged, which refills the column tables and the join column combo. The buttons and
 * double-clicks move rows between the two column tables. The descriptor, the property tree and the
 * data set design are written only in applyChanges, which okPressed runs before the dialog closes.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.reporting.ForeignDataColumn;
import ag.carnot.reporting.ForeignDataDescriptor;
import ag.carnot.reporting.GroupColumn;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.SqlUtils;
import ag.carnot.reporting.View;
import ag.carnot.reporting.metadata.ColumnDefinition;
import ag.carnot.reporting.metadata.TableDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ForeignDataColumnPropertyPage
      extends ColumnPropertyPage implements ISelectionChangedListener
{
   /**
    * One logger shared by every instance; it is used only for debug traces of entry points and
    * labels.
    */
   private static Logger log = LogUtils.getLogger(ForeignDataColumnPropertyPage.class);
   
   /**
    * The descriptor being edited; only applyChanges writes to it, so every edit stays in the
    * widgets until OK.
    */
   private transient ForeignDataDescriptor foreignDataDescriptor;
   private transient Text foreignDataNameText; 
   private transient ComboViewer foreignTableViewer;
   private transient ComboViewer foreignJoinTableColumnViewer;
   private transient ComboViewer joinColumnViewer;
   private transient Button useOuterJoinCheckBox;
   
   private transient Table availableForeignDataColumnsTable;
   private transient Table usedForeignDataColumnsTable;
   
   public ForeignDataColumnPropertyPage(Shell parentShell,
         ForeignDataDescriptor dataDescriptor)
   {
      super(parentShell);

      // Resizing lets the two column tables grow with the shell, because their grid data fills and
      // grabs space.
      setShellStyle(getShellStyle() | SWT.RESIZE);

      foreignDataDescriptor = dataDescriptor;
   }
   
   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      
      newShell.setText(Messages.getString("propertypage.title.foreignDataColumn"));
   }
   
   /**
    * applyChanges must run before super.okPressed, since closing the dialog disposes the widgets
    * it reads.
    */
   protected void okPressed()
   {
      applyChanges();
      super.okPressed();
   }

   protected Control createDialogArea(Composite parent)
   {
      log.debug("createDialogArea(" + parent + ")");
      // The main area has one column. The upper part pairs labels with controls in two columns.
      // The lower part holds the available table, the move buttons and the used table in three
      // columns.
      Composite mainComposite = FormBuilder.createComposite(parent, 1);
      Composite upperComposite = FormBuilder.createComposite(mainComposite, 2);
      upperComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

      Composite lowerComposite = FormBuilder.createComposite(mainComposite, 3);
      
      Composite applyButtonComposite = FormBuilder.createComposite(mainComposite, 1);
      
      applyButtonComposite.setLayoutData(new GridData(SWT.END, SWT.END, false, false));

      
      
      // upper part
      {
         foreignDataNameText = FormBuilder.createLabeledText(upperComposite, Messages
               .getString("label.foreignDataName")).getText();

         // Every combo starts with an empty list; initControls and selectionChanged supply the
         // real input.
         foreignTableViewer = (ComboViewer) FormBuilder.createComboViewer(upperComposite,
               Messages.getString("label.foreignTable"),
               Collections.EMPTY_LIST).getViewer();
         foreignTableViewer.setContentProvider(new ArrayContentProvider());
         // All three viewers report to this page, but selectionChanged acts only on events from
         // the foreign table viewer.
         foreignTableViewer.addSelectionChangedListener(this);
         foreignTableViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element)
            {
               TableDefinition data = (TableDefinition) element;
               // The null guard returns an empty label, so an element that is missing never
               // reaches the cast result.
               if (data == null)
               {
                  return "";
               }
               log.debug(data);
               return data.getDefinitionString();
            }
         });

         foreignJoinTableColumnViewer = (ComboViewer) FormBuilder.createComboViewer(
               upperComposite, Messages.getString("label.foreignJoinTableColumn"),
               Collections.EMPTY_LIST).getViewer();
         foreignJoinTableColumnViewer.setContentProvider(new ArrayContentProvider());
         foreignJoinTableColumnViewer.addSelectionChangedListener(this);
         foreignJoinTableColumnViewer
               .setLabelProvider(new LabelProvider() {
                  public String getText(Object element)
                  {
                     ColumnDefinition data = (ColumnDefinition) element;
                     if (data == null)
                     {
                        return "";
                     }
                     log.debug(data);
                     return data.getDefinitionString();
                  }
               });

         joinColumnViewer = (ComboViewer) FormBuilder.createComboViewer(upperComposite,
               Messages.getString("label.viewJoinColumn"), Collections.EMPTY_LIST)
               .getViewer();
         joinColumnViewer.setContentProvider(new ArrayContentProvider());
         joinColumnViewer.addSelectionChangedListener(this);
         joinColumnViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element)
            {
               // View join candidates are labelled by name; initControls also keys them by name,
               // so the combo is sorted alphabetically.
               GroupColumn data = (GroupColumn) element;
               if (data == null)
               {
                  return "";
               }
               return data.getName();
            }
         });

         // The box is read in applyChanges, so Cancel leaves the descriptor's flag as it was.
         useOuterJoinCheckBox = FormBuilder.createCheckBox(upperComposite, Messages
               .getString("label.useOuterJoins"));
      }

      // Lower part
      // Available foreign data columns
      {
         // available columns
         Composite leftComposite = FormBuilder.createComposite(lowerComposite, 1);
         
         FormBuilder.createLabel(leftComposite, Messages.getString("label.availableForeignColumns"))
         .setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
         
         // The available table has a single column showing the column definition. Multi-selection
         // lets several rows move at once.
         availableForeignDataColumnsTable = FormBuilder.createTable(leftComposite,
               SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.MULTI, new String[] {Messages
                     .getString("label.usedForeignColumns.columnName")},
               new int[] {100}, 3);
         availableForeignDataColumnsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         availableForeignDataColumnsTable.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e)
            {
               // Double-clicking an available row moves the whole current selection into the used
               // table.
               moveSelectedForeignDataColumns(true);
            }
         });

         // move buttons
         Composite middleComposite = FormBuilder.createComposite(lowerComposite, 1);
         middleComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
         Button button = FormBuilder.createButton(middleComposite, ">",
               new SelectionAdapter() {
                  public void widgetSelected(SelectionEvent e)
                  {
                     moveSelectedForeignDataColumns(true);
                  }
               });
         ((GridData) button.getLayoutData()).widthHint = 40;

         button = FormBuilder.createButton(middleComposite, "<",
               new SelectionAdapter() {
                  public void widgetSelected(SelectionEvent e)
                  {
                     moveSelectedForeignDataColumns(false);
                  }
               });
         ((GridData) button.getLayoutData()).widthHint = 40;

         // used columns
         Composite rightComposite = FormBuilder.createComposite(lowerComposite, 1);
         FormBuilder
               .createLabel(rightComposite, Messages.getString("label.usedForeignColumns"));
         // Column 0 of the used table shows the definition and column 1 holds the alias.
         // applyChanges reads the alias as the group column name.
         usedForeignDataColumnsTable = FormBuilder.createTable(rightComposite,
               SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.MULTI, new String[] {
                     Messages.getString("label.usedForeignColumns.columnName"),
                     Messages.getString("label.usedForeignColumns.columnAlias")},
               new int[] {50, 50}, 3);
         usedForeignDataColumnsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         usedForeignDataColumnsTable.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e)
            {
               moveSelectedForeignDataColumns(false);
            }
         });

         // A single TableEditor is shared by all rows; it places a Text over the alias cell of the
         // row last selected.
         final TableEditor editor = new TableEditor(usedForeignDataColumnsTable);
         //The editor must have the same size as the cell and must
         //not be any smaller than 50 pixels.
         editor.horizontalAlignment = SWT.LEFT;
         editor.grabHorizontal = true;
         editor.minimumWidth = 50;
         // editing the second column
         usedForeignDataColumnsTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
               // Clean up any previous editor control
               Control oldEditor = editor.getEditor();
               // The previous Text is disposed first, so only one editor control exists at a time.
               if (oldEditor != null)
                  oldEditor.dispose();

               // Identify the selected row
               TableItem item = (TableItem) e.item;
               if (item == null)
                  return;

               // The control that will be the editor must be a child of the Table
               final Text newEditor = new Text(usedForeignDataColumnsTable, SWT.NONE);
               // The editor opens with the row's current alias, and selectAll below lets typing
               // replace it.
               newEditor.setText(item.getText(1));
               newEditor.addModifyListener(new ModifyListener() {
                  public void modifyText(ModifyEvent me)
                  {
                     // Each keystroke is copied into column 1 of the item the editor is bound to.
                     // The alias therefore survives when the Text is disposed on the next
                     // selection.
                     Text text = (Text) editor.getEditor();
                     editor.getItem().setText(1, text.getText());
                  }
               });
               // The editor goes with its row, which moving it back or another table removes.
               item.addListener(SWT.Dispose, new Listener() {
                  public void handleEvent(Event event)
                  {
                     newEditor.dispose();
                  }
               });
               newEditor.selectAll();
               newEditor.setFocus();
               // Binding to column 1 makes the alias the only editable cell; the definition column
               // cannot be edited.
               editor.setEditor(newEditor, item, 1);
            }
         });
      }
      
      // initControls runs only after every widget above exists, because it sets them all.
      initControls();
      return mainComposite;
   }

   public void selectionChanged(SelectionChangedEvent event)
   {
      // Selecting a table rebuilds both column tables from scratch. Any used columns and typed
      // aliases are dropped, and the descriptor keeps its old columns until OK.
      if (event.getSource() == foreignTableViewer)
      {
         TableDefinition selectedTableDefinition = (TableDefinition) ((StructuredSelection) foreignTableViewer
               .getSelection()).getFirstElement();
         // The TreeMap keyed by column name sorts the rows alphabetically. Two columns with the
         // same name keep only the last one put.
         Map map = new TreeMap();
         for (int n = 0; n < databaseDefinition.getTableDefinitions().size(); n++)
         {
            final TableDefinition tableDefinition = (TableDefinition) databaseDefinition.getTableDefinitions().get(n);	
            // The match is by identity, so it works only for the same TableDefinition instances
            // that initControls placed in the combo.
            if (selectedTableDefinition == tableDefinition) 
            {
               // This call runs under BusyIndicator, so the busy cursor shows while it executes.
               // Its result is discarded, and the loop below calls getColumnDefinitions again.
               BusyIndicator.showWhile(
            	    availableForeignDataColumnsTable.getDisplay(),
            	    new Runnable() {
            	       public void run() {
            	          tableDefinition.getColumnDefinitions();
            	       }
            	    });
               
               Iterator iter = tableDefinition.getColumnDefinitions()
                     .iterator();
               while (iter.hasNext())
               {
                  ColumnDefinition columnDefinition = (ColumnDefinition) iter
                        .next();
                  map.put(columnDefinition.getName(), columnDefinition);
               }
            }
         }
         availableForeignDataColumnsTable.removeAll();
         // The used table is emptied too, because its rows belong to the previously chosen table.
         usedForeignDataColumnsTable.removeAll();
         Iterator iter = map.entrySet().iterator();
         while (iter.hasNext())
         {
            Entry entry = (Entry) iter.next();
            TableItem item = new TableItem(availableForeignDataColumnsTable,
            SWT.NULL);
            item.setData(entry.getValue());
            item.setText(((ColumnDefinition) entry.getValue())
                  .getDefinitionString());
         }
         // The foreign join combo lists the same sorted columns as the available table. A previous
         // join selection is not carried over.
         foreignJoinTableColumnViewer.setInput(map.values());
      }
   }

   
   private void applyChanges()
   {
      log.debug("=> applyChanges()");
      // With an empty name nothing is saved, yet okPressed still closes the dialog.
      if (foreignDataNameText.getText().length() == 0)
      {
         return;
      }

      TableItem[] items = usedForeignDataColumnsTable.getItems();
      // An empty used table also returns early, so the descriptor keeps all of its existing
      // columns.
      if (items == null || items.length == 0)
      {
         return;
      }
      // The qualified names of the rows in the used table decide which foreign columns the
      // descriptor keeps.
      Set columnLookupTable = new HashSet();
      for (int idx = 0; idx < items.length; idx++)
      {
         TableItem item = items[idx];
         ColumnDefinition columnDefinition = (ColumnDefinition) item.getData();
         columnLookupTable.add(columnDefinition.getQualifiedName());
      }

      // removing foreign data columns
      List removeCandidates = new ArrayList();
      Iterator iter = foreignDataDescriptor.getGroupColumns().iterator();
      while (iter.hasNext())
      {
         ForeignDataColumn column = (ForeignDataColumn) iter.next();
         if (!columnLookupTable
               .contains(column.getQualifiedForeignColumnName()))
         {
            removeCandidates.add(column);
         }
      }
      foreignDataDescriptor.removeGroupColumns(removeCandidates);

      // copying/updating foreign data columns
      View view = foreignDataDescriptor.getView();
      // The map is built after the removals, so it holds only columns that still match a used row.
      Map columnsByQualifiedName = new HashMap();
      iter = foreignDataDescriptor.getGroupColumns().iterator();
      while (iter.hasNext())
      {
         ForeignDataColumn column = (ForeignDataColumn) iter.next();
         columnsByQualifiedName.put(column.getQualifiedForeignColumnName(), column);
      }
      for (int idx = 0; idx < items.length; idx++)
      {
         TableItem item = items[idx];
         ColumnDefinition columnDefinition = (ColumnDefinition) item.getData();
         if (!columnsByQualifiedName.containsKey(columnDefinition.getQualifiedName()))
         {
            // A new column gets a Java type derived from the SQL type, cardinality and precision.
            // Its name comes from the alias cell.
            Class type = SqlUtils.getJavaTypeFromSQLType(columnDefinition
                  .getType(), columnDefinition.getCardinality(), columnDefinition
                  .getPrecision());

            ForeignDataColumn foreignDataColumn = new ForeignDataColumn(view,
                  item.getText(1), type, columnDefinition.getQualifiedName());
            foreignDataDescriptor.addGroupColumn(foreignDataColumn);
         }
         else
         {
            ForeignDataColumn column = (ForeignDataColumn) columnsByQualifiedName
                  .get(columnDefinition.getQualifiedName());
            // An existing column only has its name updated to the alias; its type and qualified
            // name stay as they are.
            if (!column.getName().equals(item.getText(1)))
            {
               column.setName(item.getText(1));
            }
         }
      }
      // setting foreign join column
      ColumnDefinition columnDefinition = (ColumnDefinition) ((StructuredSelection) foreignJoinTableColumnViewer
            .getSelection()).getFirstElement();
      if (columnDefinition == null)
      {
         return;
      }
      foreignDataDescriptor.setQualifiedForeignJoinColumnName(columnDefinition
            .getQualifiedName());
      GroupColumn groupColumn = (GroupColumn) ((StructuredSelection) joinColumnViewer
            .getSelection()).getFirstElement();
      // Likewise, with no view join column, the foreign join column set just above stays, but
      // nothing after this line is written.
      if (groupColumn == null)
      {
         return;
      }
      foreignDataDescriptor.setJoinColumnName(groupColumn.getName());
      foreignDataDescriptor.setUseOuterJoin(useOuterJoinCheckBox.getSelection());
      foreignDataDescriptor.setName(foreignDataNameText.getText());
      
      // A property node exists only when the dialog was opened from the property tree; its label
      // then follows the new name.
      if (getPropertyNode()!= null)
      {
         getPropertyNode().setNodeLabel(foreignDataNameText.getText());
         getPropertyTreeViewer().refresh();
      }
      // updating the query in the model
      getDataSetDesign().setQueryText(view.getXMLSpecificationEncoded());
      ViewSelectionPage.forceDataSetColumnsReorg(getDataSetDesign(), view);      
      ViewSelectionPage.refreshParameters(getDataSetDesign(), view);
   }

   private void initControls()
   {
      log.debug("=>initControls()");
      foreignDataNameText.setText(foreignDataDescriptor.getName());
      // Tables are keyed as schema.name, which sorts the foreign table combo by schema and then by
      // table name.
      Map map = new TreeMap();
      for (int n = 0; n < databaseDefinition.getTableDefinitions().size(); n++)
      {
         TableDefinition tableDefinition = (TableDefinition) databaseDefinition
               .getTableDefinitions().get(n);
         map.put(tableDefinition.getSchema() + "."
               + tableDefinition.getName(), tableDefinition);
      }
      foreignTableViewer.setInput(map.values());

      List foreignDataColumns = foreignDataDescriptor.getGroupColumns();
      // Each existing foreign column maps from its ColumnDefinition to its alias. Columns without
      // a qualified foreign name are skipped.
      Map columnDefinitions = new HashMap(foreignDataColumns.size());
      Iterator iter = foreignDataColumns.iterator();
      while (iter.hasNext())
      {
         ForeignDataColumn foreignDataColumn = (ForeignDataColumn) iter.next();
         if (foreignDataColumn.getQualifiedForeignColumnName() != null)
         {
            columnDefinitions.put(databaseDefinition
                  .findColumnDefinitionByQualifiedName(foreignDataColumn
                        .getQualifiedForeignColumnName()), foreignDataColumn
                  .getName());
         }
      }
      ColumnDefinition joinColumnDefinition = null;
      if (foreignDataDescriptor.getQualifiedForeignJoinColumnName() != null)
      {
         joinColumnDefinition = databaseDefinition
               .findColumnDefinitionByQualifiedName(foreignDataDescriptor
                     .getQualifiedForeignJoinColumnName());
      }
      TableDefinition selectedTableDefinition = null;
      // The table to preselect is the one owning the first mapped column; HashMap order makes
      // "first" arbitrary, so all used columns are taken to share one table. With no columns, the
      // join column's table is used instead.
      if (columnDefinitions.size() != 0)
      {
         ColumnDefinition columnDefinition = (ColumnDefinition) columnDefinitions
               .keySet().iterator().next();
         if (columnDefinition != null)
         {
            selectedTableDefinition = columnDefinition.getTableDefinition();
         }
      }
      else if (joinColumnDefinition != null)
      {
         selectedTableDefinition = joinColumnDefinition.getTableDefinition();
      }
      if (selectedTableDefinition != null)
      {
         // JFace setSelection notifies listeners, so selectionChanged has already filled the
         // available table with every column. The tables are cleared below before being split,
         // which keeps rows from appearing twice.
         foreignTableViewer.setSelection(new StructuredSelection(
               selectedTableDefinition), true);
         map.clear();
         Iterator iter2 = selectedTableDefinition.getColumnDefinitions()
               .iterator();
         while (iter2.hasNext())
         {
            ColumnDefinition currentColumnDefinition = (ColumnDefinition) iter2
                  .next();
            map.put(currentColumnDefinition.getName(), currentColumnDefinition);
         }
         foreignJoinTableColumnViewer.setInput(map.values());

         availableForeignDataColumnsTable.removeAll();
         usedForeignDataColumnsTable.removeAll();
         Iterator iter1 = map.entrySet().iterator();
         while (iter1.hasNext())
         {
            Entry entry = (Entry) iter1.next();
            ColumnDefinition columnDefinition = (ColumnDefinition) entry
                  .getValue();
            TableItem item;
            String[] columnText;
            // A column already in the descriptor goes to the used table with its stored alias;
            // every other column goes to the available table.
            if (columnDefinitions.containsKey(columnDefinition))
            {
               item = new TableItem(usedForeignDataColumnsTable, SWT.NULL);
               columnText = new String[] {
                     columnDefinition.getDefinitionString(),
                     (String) columnDefinitions.get(columnDefinition)};
            }
            else
            {
               item = new TableItem(availableForeignDataColumnsTable,
                     SWT.NULL);
               columnText = new String[] {columnDefinition
                     .getDefinitionString()};
            }
            item.setData(entry.getValue());
            item.setText(columnText);
         }
         if (joinColumnDefinition != null)
         {
            // Selecting the join column after setInput matters, because setInput replaces the
            // combo's elements.
            foreignJoinTableColumnViewer.setSelection(new StructuredSelection(
                  joinColumnDefinition), true);
         }
      }
      map.clear();
      iter = foreignDataDescriptor.getView().getGroupColumns().iterator();
      while (iter.hasNext())
      {
         GroupColumn groupColumn = (GroupColumn) iter.next();
         // The descriptor's own foreign columns are left out, so the view join column is always a
         // column the descriptor did not add.
         if (foreignDataDescriptor.getGroupColumns().contains(groupColumn))
         {
            continue;
         }
         map.put(groupColumn.getName(), groupColumn);
      }

      joinColumnViewer.setInput(map.values());
      if (foreignDataDescriptor.getJoinColumnName() != null)
      {
         // A join column that is no longer in the view leaves the combo empty.
         GroupColumn groupColumn = foreignDataDescriptor.getView()
               .findGroupColumnByName(foreignDataDescriptor.getJoinColumnName());
         joinColumnViewer.setSelection(groupColumn == null ? StructuredSelection.EMPTY
               : new StructuredSelection(groupColumn), true);
      }
      // The checkbox mirrors the stored flag, and applyChanges reads it back only if both join
      // columns are chosen.
      useOuterJoinCheckBox.setSelection(foreignDataDescriptor.isUseOuterJoin());
   }

   private void moveSelectedForeignDataColumns(boolean useColumns)
   {
      Table source = useColumns ? availableForeignDataColumnsTable
            : usedForeignDataColumnsTable;
      Table target = useColumns ? usedForeignDataColumnsTable
            : availableForeignDataColumnsTable;
      // Moved rows are inserted at the current end of the target, in the order they had in the
      // source.
      int atIdx = target.getItems().length;
      int[] indexes = source.getSelectionIndices();
      for (int idx = 0; idx < indexes.length; idx++)
      {
         // Selected rows are taken from last to first, so removing one never shifts an index still
         // to be read. Inserting each at the same atIdx keeps the original order. For example,
         // with source rows 1 and 3 and two target rows, row 3 goes in at 2, then row 1 at 2,
         // giving 1 then 3.
         int reverseIdx = indexes.length - 1 - idx;
         TableItem oldItem = source.getItem(indexes[reverseIdx]);
         TableItem newItem = new TableItem(target, SWT.NULL, atIdx);
         newItem.setData(oldItem.getData());
         if (useColumns)
         {
            // The default alias is the bare column name, so a column moved in without editing
            // keeps its own name.
            String alias = ((ColumnDefinition) oldItem.getData()).getName();
            newItem.setText(new String[] {oldItem.getText(), alias});
         }
         else
         {
            // getText returns column 0, so moving a row back discards its alias.
            newItem.setText(oldItem.getText());
         }
         // Removing the item disposes it, which fires the dispose listener and also disposes any
         // alias editor on that row.
         source.remove(indexes[reverseIdx]);
      }
   }

}
