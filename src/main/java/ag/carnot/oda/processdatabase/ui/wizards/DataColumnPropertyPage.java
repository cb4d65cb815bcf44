/*
 * Dialog that edits one report column bound to process data in the model. The column is either a
 * single DataColumn, for primitive data or a structured enumeration, or a StructDataDescriptor
 * whose StructDataColumns come from the checked leaves of a structured type's XPath tree.
 * createDialogArea builds a name field, a combo of the model's data and a hidden checkable tree
 * with an editable alias column, then initControls loads the stored name and data. Choosing data
 * in the combo shows the tree for non-enumeration structured data and proposes an unused column
 * name. On OK, applyChanges validates the input, swaps the old column or descriptor in the shared
 * view for a new one, and writes the view's encoded specification back as the data set's query
 * text.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.base.StringUtils;
import ag.carnot.bpm.rt.data.structured.IXPathMap;
import ag.carnot.bpm.rt.data.structured.StructuredTypeRtUtils;
import ag.carnot.bpm.rt.data.structured.TypedXPath;
import ag.carnot.bpm.rt.data.structured.Utils;
import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.error.PublicException;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.reporting.ColumnProvider;
import ag.carnot.reporting.DataColumn;
import ag.carnot.reporting.EnumStructDataColumn;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.StructDataColumn;
import ag.carnot.reporting.StructDataDescriptor;
import ag.carnot.reporting.View;
import ag.carnot.workflow.model.carnot.DataType;
import ag.carnot.workflow.model.carnot.ModelType;
import ag.carnot.workflow.model.carnot.util.AttributeUtil;
import ag.carnot.workflow.model.carnot.util.ModelUtils;
import ag.carnot.workflow.model.carnot.util.StructuredTypeUtils;
import ag.carnot.workflow.model.diagram.utils.GenericUtils;
import ag.carnot.workflow.model.xpdl.TypeDeclarationType;
import ag.carnot.workflow.model.xpdl.util.TypeDeclarationUtils;

import com.ibm.icu.text.MessageFormat;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The dialog is its own listener on the data combo, so selectionChanged runs both for user choices
 * and for the programmatic selection made in initControls.
 */
public class DataColumnPropertyPage extends ColumnPropertyPage implements ISelectionChangedListener
{

   private static Logger log = LogUtils.getLogger(DataColumnPropertyPage.class);   

   /**
    * Set when editing a plain data column; applyChanges replaces it, or sets it to null when a
    * structured descriptor takes its place in the view.
    */
   private transient DataColumn dataColumn;
   
   private transient Text columnNameText;
   private transient ComboViewer dataIDViewer;
   /**
    * Set when editing structured data; applyChanges replaces it with a new descriptor, or sets it
    * to null when a plain column takes its place. Its group columns decide which tree rows start
    * out checked.
    */
   private transient StructDataDescriptor descriptor;
   
   private transient Composite structDataComposite;
   /**
    * Checkable tree of the selected structured type's elements, with the columns name, type,
    * cardinality and alias; column 3 holds the alias that becomes the report column name.
    */
   private transient Tree structDataDetailsTree;
   
   private transient TreeViewer structDataDetailsTreeViewer;
   
   /**
    * View taken from the edited column or descriptor; every add and remove of columns and
    * providers goes to this view.
    */
   private transient View view;
   /**
    * Cleared only while initControls selects the stored data, so that the loaded name is not
    * replaced by a suggestion.
    */
   private boolean doSuggestName = true;

   public DataColumnPropertyPage(Shell parentShell, DataColumn dataColumn)
   {
      super(parentShell);

      // Adds SWT.RESIZE to the inherited style so the tree area can be enlarged.
      setShellStyle(getShellStyle() | SWT.RESIZE);      
      
      this.dataColumn = dataColumn;
      // Only the column is stored here; descriptor stays null until applyChanges creates one.
      view = dataColumn.getView();
   }
   
   public DataColumnPropertyPage(Shell parentShell, StructDataDescriptor descriptor)
   {
      super(parentShell);

      setShellStyle(getShellStyle() | SWT.RESIZE);
      this.descriptor = descriptor;
      // Only the descriptor is stored here; dataColumn stays null until applyChanges creates one.
      view = descriptor.getView();
   }

   protected void configureShell(Shell newShell)
   {
     super.configureShell(newShell);
     newShell.setText(Messages.getString("propertypage.title.dataColumn")); //$NON-NLS-1$
   }
   
   protected void okPressed()
   {
      // Values are read from the widgets before super.okPressed closes the dialog and disposes
      // them. An invalid name or no selected data keeps the dialog open.
      if (applyChanges())
      {
         super.okPressed();
      }
   }
   
   protected Control createDialogArea(Composite parent)
   {
      log.debug("createDialogArea(" + parent + ")"); //$NON-NLS-1$ //$NON-NLS-2$
      
      // Single-column main area stacking the name and data fields, the struct tree panel and a
      // bottom-right composite.
      Composite mainComposite = FormBuilder.createComposite(parent, 1);
      
      // Two columns so that each FormBuilder label sits beside its field.
      Composite upperComposite = FormBuilder.createComposite(mainComposite, 2);
      upperComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      
      
      structDataComposite = FormBuilder.createComposite(mainComposite, 1);
      Composite applyButtonComposite = FormBuilder.createComposite(mainComposite, 1);
      applyButtonComposite.setLayoutData(new GridData(SWT.END, SWT.END, false, false));     
      
      columnNameText = FormBuilder.createLabeledText(upperComposite,
            Messages.getString("label.columnName")).getText(); //$NON-NLS-1$
      
      dataIDViewer = (ComboViewer) FormBuilder.createComboViewer(upperComposite,
            Messages.getString("label.processdata"), Collections.EMPTY_LIST).getViewer(); //$NON-NLS-1$
      // Shows up to eight entries before the combo list scrolls.
      dataIDViewer.getCombo().setVisibleItemCount(8);     
      dataIDViewer.setContentProvider(new ArrayContentProvider());
      dataIDViewer.addSelectionChangedListener(this);
      dataIDViewer.setLabelProvider(new LabelProvider()
         {

            // Builds the entry text as "id (name): type". For example, data with id "amount", name
            // "Amount" and reference class java.lang.Double is shown as "amount (Amount):
            // java.lang.Double". Structured data shows the value of its dataType attribute instead
            // of a class name.
            public String getText(Object element)
            {
               String retValue = ""; //$NON-NLS-1$
               DataType data = (DataType) element;

               if (data != null)
               {
                  log.debug(data);
                  
                  String typeName;
                  if (isStructuredData(data))
                  {
                     typeName = AttributeUtil.getAttributeValue(data,
                           "carnot:engine:dataType"); //$NON-NLS-1$
                  }
                  else
                  {
                     typeName = GenericUtils.getReferenceClassName(data);
                  }
                  
                  retValue = data.getId() + " (" + data.getName() + "): " + typeName; //$NON-NLS-1$ //$NON-NLS-2$
               }

               return retValue;
            }
         });
      
      // Hidden until a non-enumeration structured data is selected.
      structDataComposite.setVisible(false);
      
      Label label = FormBuilder.createLabel(structDataComposite, Messages.getString("label.structDataElementSelection"));
      label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
      structDataDetailsTree = createStructDataDetailsSelector(structDataComposite);
      
      initControls();
      
      return mainComposite;
   }

   /**
    * Reacts to a new data choice by showing or hiding the element tree and, unless suppressed,
    * proposing a column name. An empty selection only hides the tree.
    */
   public void selectionChanged(SelectionChangedEvent event)
   {      
      DataType selectedData = (DataType) ((StructuredSelection) dataIDViewer.getSelection())
            .getFirstElement();

      if (selectedData != null)
      {         
         boolean showStructDetailsSelector = false;
            
         if (isStructuredData(selectedData))
         {
            // Struct enumerations cannot be subselected.
            if(!isStructuredEnumType(selectedData))
            {
               showStructDetailsSelector = true;               
               // Rebuilds the tree for the new data and checks the rows whose XPaths match the
               // current descriptor's columns.
               initStructDetailsSelector(selectedData, descriptor);
            }
         }
      
         structDataComposite.setVisible(showStructDetailsSelector);
         
         if (doSuggestName)
         {
            // Tries the data id, then the id with 1, 2 and so on appended, and takes the first
            // name that matches neither a column provider nor a group column in the view. For
            // example, id "amount" with a provider already named "amount" gives "amount1". If
            // every name is taken, the text field keeps its value.
            for (int n = 0, num = Integer.MAX_VALUE; n < num; ++n)
            {
               String suggestion = selectedData.getId();
               if (n > 0)
               {
                  suggestion += n;
               }

               String sdName;

               boolean foundProvider = false;
               List columnProviders = view.getColumnProvider();
               Iterator iter = columnProviders.iterator();
               while(iter.hasNext())
               {
                  ColumnProvider provider = (ColumnProvider) iter.next();
                  sdName = provider.getName();
                  
                  if (sdName.equals(suggestion))
                  {
                     foundProvider = true;
                     break;
                  }
               }
               
               if (!foundProvider)
               {
                  if (view.findGroupColumnByName(suggestion) == null)
                  {
                     columnNameText.setText(suggestion);
                     
                     break;
                  }
               }
            }
         }         
      }
      else
      {
         structDataComposite.setVisible(false);
      }
   }

   /**
    * Fills the name field and data combo from whichever of dataColumn or descriptor was passed in,
    * and selects the stored data.
    */
   private void initControls()
   {
      log.debug("=>initControls()"); //$NON-NLS-1$

      if (dataColumn != null)
      {
      columnNameText.setText(dataColumn.getName());
      }
      else
      {
         columnNameText.setText(descriptor.getName());
      }
      // Keyed by data id, so the combo lists data sorted by id; only primitive and structured data
      // are offered.
      Map map = new TreeMap();

      // Without a model the combo stays empty and no data is preselected.
      ModelType processModelType = getProcessModelType();
      if (processModelType != null)
      {
         for (Iterator iterator = processModelType.getData().iterator(); iterator.hasNext();)
         {
            DataType data = (DataType) iterator.next();
            if (isPrimitiveData(data) || isStructuredData(data))
            {
               map.put(data.getId(), data);
            }
         }
      }
      dataIDViewer.setInput(map.values());
      
      String dataId;
      if (dataColumn != null)
      {
         dataId = dataColumn.getDataId();
      }
      else
      {
         dataId = descriptor.getDataId();
      }
      
      DataType selectedData = null;
      // An empty stored id leaves the combo unselected, so OK is refused until the user picks
      // data.
      if ( !StringUtils.isEmpty(dataId) && (null != processModelType))
      {         
         selectedData = (DataType) ModelUtils.findElementById(
               processModelType.getData(), dataId);
         
         try
         {
            // Selecting the stored data fires selectionChanged. Suppressing the suggestion keeps
            // the column name loaded above from being overwritten. The finally block restores
            // suggestions for later user selections. Data that is no longer in the model leaves the
            // combo empty.
            doSuggestName = false;
            dataIDViewer.setSelection(selectedData == null ? StructuredSelection.EMPTY
                  : new StructuredSelection(selectedData), true);
         }
         finally
         {
            doSuggestName = true;
         }
         
      }

      // Restores the tree's checked rows and aliases from the descriptor for the preselected
      // non-enumeration structured data.
      if(selectedData != null && isStructuredData(selectedData) && !isStructuredEnumType(selectedData))
      {
         initStructDetailsSelector(selectedData, descriptor);
      }
   }

   /**
    * Resolves the type declaration that the data's dataType attribute refers to and tests its
    * kind.
    */
   private boolean isStructuredEnumType(DataType selectedData)
   {
      TypeDeclarationType typeDeclaration = (TypeDeclarationType)AttributeUtil.getIdentifiable(selectedData, "carnot:engine:dataType"); //$NON-NLS-1$
      // type 1 denotes an enumeration
      if(TypeDeclarationUtils.getType(typeDeclaration) == 1)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   /**
    * Validates the dialog and writes the result into the view. It returns false, keeping the
    * dialog open, on an invalid name, no selected data, an unknown XPath, an unresolvable element
    * type or an unloadable class.
    */
   private boolean applyChanges()
   {
      log.debug("=> applyChanges()"); //$NON-NLS-1$

//    validate group column name
      if (columnNameText.getText().length() == 0)
      {
         return false;
      }
      // Each character must be valid inside a Java identifier. "total_1" passes, while "total
      // amount" fails on the space.
      for (int n = 0; n < columnNameText.getText().length(); n++)
      {
         if ( !Character.isJavaIdentifierPart(columnNameText.getText().charAt(n)))
         {
            return false;
         }
      } 
      

      DataType selectedData = (DataType) ((StructuredSelection) dataIDViewer.getSelection())
            .getFirstElement();

      if (selectedData == null)
      {
         return false;
      }

      // Non-enumeration structured data becomes a descriptor with one column per checked leaf;
      // anything else becomes a single group column.
      if (isStructuredData(selectedData) && !isStructuredEnumType(selectedData))
      {
         if (dataColumn != null)
         {
            view.removeGroupColumn(dataColumn);
            dataColumn = null;
         }
         
         // The previous descriptor is dropped and a fresh one is built from scratch, so columns
         // unchecked in the tree do not survive.
         view.removeColumnProvider(descriptor);
         descriptor = new StructDataDescriptor(view, columnNameText.getText(), selectedData.getId());
         view.addColumnProvider(descriptor);
         
         Map xpath2TreeItem = new HashMap();
         // Keys are XPaths built from the element names in tree column 0, such as
         // "address/street", and they match the keys used by the structured type's XPath map.
         buildXPathTreeItemMap(structDataDetailsTree.getItems(), "", xpath2TreeItem);
         
         IXPathMap xPathMap = StructuredTypeUtils.getXPathMap(selectedData);                              
         Iterator iter = xpath2TreeItem.entrySet().iterator();
         while(iter.hasNext())
         {
            Map.Entry entry = (Map.Entry) iter.next();
            
            TreeItem treeItem = (TreeItem) entry.getValue();               
            // Only checked or grayed-checked leaf items become columns
            if((treeItem.getChecked() || treeItem.getGrayed()) && (treeItem.getItemCount() == 0))
            {               
               // The alias in column 3 becomes the report column name; it holds either the
               // generated default or the user's edit.
               String elementName = treeItem.getText(3);
               
               String xpath = (String) entry.getKey();               
               TypedXPath typedXPath = xPathMap.getXPath(xpath);
               if(typedXPath == null)
               {
                  log.error(MessageFormat.format("XPath ''{0}'' for data with id ''{1}'' not found.", new Object[]{xpath, selectedData.getId()}));
                  return false;
               }            

               Class clazz;
               try
               {
                  // XSD date, dateTime and time elements are then mapped to java.sql.Date,
                  // Timestamp and Time in place of the type this call returns.
                  clazz = Utils.getJavaTypeForTypedXPath(typedXPath);
                  
                  String xsdTypeName = typedXPath.getXsdTypeName();
                  if ("date".equals(xsdTypeName)) //$NON-NLS-1$
                  {
                     clazz = java.sql.Date.class;
                  }
                  else if ("dateTime".equals(xsdTypeName)) //$NON-NLS-1$
                  {
                     clazz = java.sql.Timestamp.class;
                  }
                  else if ("time".equals(xsdTypeName)) //$NON-NLS-1$
                  {
                     clazz = java.sql.Time.class;
                  }
               }
               catch (PublicException e)
               {
                  log.error(e.getMessage(), e);
                  return false;
               }                  

               descriptor.addGroupColumn(new StructDataColumn(view, elementName, clazz, xpath));
            }
         }
      }
      else
      {
         // Switching from structured to plain data removes the old descriptor from the view.
         if (descriptor != null)
         {
            view.removeColumnProvider(descriptor);
            descriptor = null;
         }
         
         String typeName        = GenericUtils.getReferenceClassName(selectedData);
         String attType          = AttributeUtil.getAttributeValue(selectedData,
                                                      "carnot:engine:type"); //$NON-NLS-1$
         
         // Primitive data whose type attribute is "Timestamp" is loaded as java.sql.Timestamp
         // instead of its reference class.
         if("Timestamp".equals(attType)) //$NON-NLS-1$
         {
            typeName = Timestamp.class.getName();
         }         
         Class type = null;
         
         if (isStructuredData(selectedData) && isStructuredEnumType(selectedData))
         {
            // Enumeration values are reported as strings, whatever the underlying type.
            type = String.class;
            
            view.removeGroupColumn(dataColumn);
            dataColumn = new EnumStructDataColumn(view, columnNameText.getText(), type, selectedData.getId());
            view.addGroupColumn(dataColumn);
         }
         else
         {
            try
            {
               // The column type is loaded by name; a class that cannot be found refuses OK.
               type = Class.forName(typeName);
            }
            catch (ClassNotFoundException e)
            {
               return false;
            }            
                     
            view.removeGroupColumn(dataColumn);
            dataColumn = new DataColumn(view, columnNameText.getText(), type, selectedData.getId());
            view.addGroupColumn(dataColumn);
         }
      }

      log.debug("Selected data: " + selectedData.getId()); //$NON-NLS-1$
      // With a property node present, its label and the property tree are updated to the new
      // column name.
      if (getPropertyNode() != null)
      {
         getPropertyNode().setNodeLabel(columnNameText.getText());
         getPropertyTreeViewer().refresh();
      }

      // The view is serialized into the query text after all column changes, so the data set
      // reflects the new columns.
      getDataSetDesign().setQueryText(view.getXMLSpecificationEncoded());
      
      // Column reorganization and parameter refresh both run against the updated view.
      ViewSelectionPage.forceDataSetColumnsReorg(getDataSetDesign(), view);
      ViewSelectionPage.refreshParameters(getDataSetDesign(), view);

      return true;
   }
   
   /**
    * Fills the tree from the data's XPath map, writes default aliases, then checks and renames the
    * rows that match the given descriptor's columns. The parameter shadows the field.
    */
   private void initStructDetailsSelector(DataType structData, StructDataDescriptor descriptor)
   {
      if(structDataDetailsTree != null)
      {
         // Clears rows left over from a previous data choice; their dispose listeners also close
         // any open alias editor.
         structDataDetailsTree.removeAll();      
         IXPathMap xPathMap = StructuredTypeUtils.getXPathMap(structData);
         
         structDataDetailsTreeViewer.setInput(xPathMap);           
         // expandAll makes the viewer create every TreeItem; the tree stays expanded, since
         // collapseAll would dispose the nested items again. setAliasColumn and
         // buildXPathTreeItemMap walk getItems() and only reach items that already exist.
         structDataDetailsTreeViewer.expandAll();
         
         TreeItem[] roots = structDataDetailsTree.getItems();
         // Default aliases join element names with "_": a child "street" under "address" gets
         // "address_street".
         setAliasColumn(roots,"");
         
         if(descriptor != null)
         {
            Map xpath2TreeItem = new HashMap();
            buildXPathTreeItemMap(structDataDetailsTree.getItems(), "", xpath2TreeItem);
            
            Iterator iter = descriptor.getGroupColumns().iterator();
            while(iter.hasNext())
            {
               StructDataColumn column = (StructDataColumn) iter.next();
               String xpath = column.getXpath();
               
               TreeItem treeItem = (TreeItem) xpath2TreeItem.get(xpath);
               if (treeItem != null)
               {
                  // A stored column checks its row and every descendant, then checkPath recomputes
                  // the checked and grayed state of the row and its ancestors.
                  checkItems(treeItem, true);
                  checkPath(treeItem, true, false);     
                  // Set Alias               
                  treeItem.setText(3, column.getName());
               }
            }               
         }
      }
   }

   /**
    * Depth-first walk that writes each row's alias as its parent's alias plus "_" plus its own
    * name; root rows use their bare name.
    */
   private void setAliasColumn(TreeItem[] items, String prefix)
   {
      for (int idx = 0; idx < items.length; idx++)
      {
         TreeItem currentItem = items[idx];
         
         String elementName;
         if(StringUtils.isEmpty(prefix))
         {
            elementName = currentItem.getText(0);
         }
         else
         {
            elementName = prefix + "_" + currentItem.getText(0);
         }
         currentItem.setText(3, elementName);            
         
         setAliasColumn(currentItem.getItems(), elementName);
      }
   }
   
   /**
    * Depth-first walk that maps each row's XPath, made of the ancestors' names joined by "/", to
    * its TreeItem. Rows with the same path keep the last one visited.
    */
   private void buildXPathTreeItemMap(TreeItem[] items, String prefix, Map map)
   {
      for (int idx = 0; idx < items.length; idx++)
      {
         TreeItem currentItem = items[idx];
         
         String xpath;
         if(StringUtils.isEmpty(prefix))
         {
            xpath = currentItem.getText(0);
         }
         else
         {
            xpath = prefix + "/" + currentItem.getText(0);
         }            
         map.put(xpath, currentItem);         
         buildXPathTreeItemMap(currentItem.getItems(), xpath, map);
      }      
   }
   
   private Tree createStructDataDetailsSelector(Composite composite)
   {
      // SWT.CHECK gives every row a checkbox; a leaf's checked or grayed state decides whether it
      // becomes a column.
      Tree tree =
            FormBuilder.createTree(composite,
                                   SWT.CHECK | SWT.BORDER);
      
      tree.setHeaderVisible(true);
      tree.setLinesVisible(true);
      
      TreeColumn tc = new TreeColumn(tree, SWT.LEFT);
      tc.setText(Messages.getString("label.structDataElementName"));
      tc.setWidth(150);
      tc = new TreeColumn(tree, SWT.LEFT);
      tc.setText(Messages.getString("label.structDataElementType"));
      tc.setWidth(150);
      tc = new TreeColumn(tree, SWT.LEFT);
      // The cardinality header is fixed text, unlike the other headers, which come from Messages.
      tc.setText("Cardinality");
      tc.setWidth(150);
      tc = new TreeColumn(tree, SWT.LEFT);
      tc.setText(Messages.getString("label.structDataElementAlias"));
      tc.setWidth(150);
      
      structDataDetailsTreeViewer = new TreeViewer(tree);
      // The viewer maps elements to items through a hash lookup table.
      structDataDetailsTreeViewer.setUseHashlookup(true);
      structDataDetailsTreeViewer.setLabelProvider(new XPathLabelProvider());
      structDataDetailsTreeViewer.setContentProvider(new XPathContentProvider());      
      
      // A checkbox click sets the clicked row's whole subtree to its new state, then recomputes
      // the row's ancestors.
      tree.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if (event.detail == SWT.CHECK) {
               TreeItem item = (TreeItem) event.item;

               boolean checked = item.getChecked();

               checkItems(item, checked);
               checkPath(item.getParentItem(), checked, false);
            }
         }
      });
      
      // Inline editor for the alias column
      final TreeEditor editor = new TreeEditor(tree);
      editor.horizontalAlignment = SWT.LEFT;
      editor.grabHorizontal = true;
      editor.minimumWidth = 50;    
      
      // Each row selection opens a text editor over that row's alias column.
      tree.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // Clean up any previous editor control
            Control oldEditor = editor.getEditor();
            if (oldEditor != null)
               oldEditor.dispose();

            // Identify the selected row
            TreeItem item = (TreeItem) e.item;
            if (item == null)
               return;

            // The control that will be the editor must be a child of the Tree
            final Text newEditor = new Text(structDataDetailsTreeViewer.getTree(), SWT.NONE);
            newEditor.setText(item.getText(3));
            // Each keystroke is copied into column 3 at once, so applyChanges reads the edited
            // alias without a separate commit.
            newEditor.addModifyListener(new ModifyListener()
            {
               public void modifyText(ModifyEvent me)
               {
                  Text text = (Text) editor.getEditor();
                  editor.getItem().setText(3, text.getText());                  
               }                  

            });
            // The editor goes with its row, which a new choice of data removes.
            item.addListener(SWT.Dispose, new Listener()
            {
               public void handleEvent(Event event)
               {
                  newEditor.dispose();
               }
            });
            // The whole alias is preselected so that typing replaces it.
            newEditor.selectAll();
            newEditor.setFocus();
            editor.setEditor(newEditor, item, 3);
         }
      });      
      
      return tree;
   }

   // process a checking pass.  grayed is the result
   // of the child (since we only deal with immediate children, it represents
   // both immediate children and grandchildren).
   private static void checkPath(TreeItem item, boolean checked, boolean grayed)
   {
      // do NOT dereference null parents...
      if (item == null)
      {
         return;
      }

      // A grayed child makes every ancestor grayed and checked without looking at their other
      // children.
      if (grayed)
      {
         // if item IS partially selected, then it must be checked as well as grayed
         checked = true;
      }
      else
      {
         // Otherwise the item is grayed as soon as one child is grayed or differs from the checked
         // state. With children A checked and B unchecked, checking A gives the parent checked and
         // grayed; when all children are checked, the parent is plainly checked.
         int index = 0;

         TreeItem[] items = item.getItems();

         // determine the current item's children's state
         while (index < items.length)
         {
            TreeItem child = items[index];
            // if a child item is itself grayed, then we are partially selected (and done everything
            // we need to here)
            if (child.getGrayed() || checked != child.getChecked())
            {
               grayed = checked = true;
               break;
            }
   
            index++;
         }
      }
      
      item.setChecked(checked);
      item.setGrayed(grayed);
   
      // recursively check parents
      checkPath(item.getParentItem(), checked, grayed);
   }

   // we are going to perform a check operation.  we check item, and its children
   private static void checkItems(TreeItem item, boolean checked)
   {
      // we don't support partially checked items by default
      item.setGrayed(false);
      item.setChecked(checked);
   
      // propagate to children
      TreeItem[] items = item.getItems();
      for (int i = 0; i < items.length; i++) {
        // Recurses through every descendant, so a subtree ends up uniform and not grayed.
        checkItems(items[i], checked);
      }
   }
   
   
   /**
    * Checks if a data is of the primitive data type.
    */
   private static boolean isPrimitiveData(DataType data)
   {
      // Compares the data type's id with "primitive".
      return "primitive".equals(data.getType().getId()); //$NON-NLS-1$
   }

   private static boolean isStructuredData(DataType data)
   {
      // Both DMS types and structured types count as structured data.
      if (StructuredTypeRtUtils.isDmsType(data.getType().getId())
            || StructuredTypeRtUtils.isStructuredType(data.getType().getId()))
      {
         return true;
      }
      else
      {
         return false;
      }
   }   

}
