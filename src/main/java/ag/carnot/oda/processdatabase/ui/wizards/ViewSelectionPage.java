/*
 * Lets the user pick a reporting view class for a data set and configure it: cumulation and
 * interval, a filter expression, and user-defined columns and column providers. The page then
 * stores the view as the data set's query text. createPageCustomControl first calls
 * setDataSetDesign, which opens a Connection, keeps its query service and decodes the existing
 * query text into currentView. It then builds the widgets, sets initialized and calls
 * updateViewList for the first real refresh. Every widget handler edits currentView directly and
 * calls refreshOnViewChange, which copies the view's state back into the widgets, the parameter
 * list and the column tree. collectDataSetDesign calls savePage, which rebuilds the result set
 * columns and writes the XML-encoded view into the design. The nested dialog picks optional column
 * providers, and ExpressionProvider feeds the view's columns and parameters to the BIRT expression
 * builder.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.base.FilteringIterator;
import ag.carnot.base.Predicate;
import ag.carnot.base.StringUtils;
import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.oda.processdatabase.Connection;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.oda.processdatabase.ui.plugin.ProcessDatabaseUIPlugin;
import ag.carnot.reporting.ActivityMetricsColumn;
import ag.carnot.reporting.Column;
import ag.carnot.reporting.ColumnProvider;
import ag.carnot.reporting.DataColumn;
import ag.carnot.reporting.ForeignDataColumn;
import ag.carnot.reporting.ForeignDataDescriptor;
import ag.carnot.reporting.GroupColumn;
import ag.carnot.reporting.IOneOfManyColumns;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.ModelPropertyColumn;
import ag.carnot.reporting.Parameter;
import ag.carnot.reporting.PredefinedForeignDataDescriptor;
import ag.carnot.reporting.ProcessDatabaseQueryException;
import ag.carnot.reporting.ProcessDatabaseQueryService;
import ag.carnot.reporting.ResultSetMetaData;
import ag.carnot.reporting.StructDataColumn;
import ag.carnot.reporting.StructDataDescriptor;
import ag.carnot.reporting.View;
import ag.carnot.reporting.beans.ProcessDatabaseQueryServiceEJB;
import ag.carnot.reporting.common.parser.ParsingUtils;
import ag.carnot.reporting.utils.UserDefinedColumnsIterator;
import ag.carnot.reporting.utils.ViewUtils;

import antlr.ANTLRException;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import example.EObjectLabelProvider;
import example.EventHandlerType;
import example.EventHandlerTypeImpl;
import example.TableManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.birt.report.designer.internal.ui.util.ExceptionHandler;
import org.eclipse.birt.report.designer.ui.dialogs.ExpressionBuilder;
import org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider;
import org.eclipse.birt.report.designer.ui.dialogs.Operator;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.DataElementAttributes;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSetParameters;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ParameterDefinition;
import org.eclipse.datatools.connectivity.oda.design.ParameterMode;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.ResultSetDefinition;
import org.eclipse.datatools.connectivity.oda.design.ui.designsession.DesignSessionUtil;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

/**
 * {@link org.eclipse.jface.wizard.WizardPage WizardPage} for data set editor
 * / wizard configuration for selecting or modifying IPP Data View configurations.
 */
public class ViewSelectionPage extends DataSetWizardPage implements ISelectionChangedListener
{
   /**
    * Shared by the static helpers forceDataSetColumnsReorg and refreshParameters as well as by
    * instances.
    */
   private static Logger log = LogUtils.getLogger(ViewSelectionPage.class);

   /**
    * Viewer with the classes of selectable views.
    */
   private transient ComboViewer viewViewer = null;

   /**
    * Viewer with selectable columns.
    */
   private transient Table defaultColumnTable = null;
   
   /**
    * Data set design.
    */
   private transient DataSetDesign dataSetDesign = null;
   
   /**
    * Viewer with user defined columns and columns providers.
    */
   private transient Tree tree;
   
   /**
    * Fills the user-defined columns tree. Top-level rows are the category handlers below; child
    * rows carry the view's GroupColumn or ColumnProvider as data.
    */
   private transient TableManager tableManager;
   
   /**
    * Category row for process data. The add, remove and edit handlers recognise a category by
    * comparing the selected row against these fields by identity, so the tree must hold these
    * exact instances.
    */
   private transient EventHandlerType processDataHandler = new EventHandlerTypeImpl();

   /**
    * Category row for activity metrics columns; like processDataHandler, removing or editing it is
    * refused.
    */
   private transient EventHandlerType activityMetricsHandler = new EventHandlerTypeImpl();
   
   /**
    * Category row for foreign data descriptors; refreshUserDefinedDataColumnsTree hangs each
    * ForeignDataDescriptor provider under it.
    */
   private transient EventHandlerType foreignDataHandler = new EventHandlerTypeImpl();
   
   /**
    * Category row for model property columns.
    */
   private transient EventHandlerType modelPropertyHandler = new EventHandlerTypeImpl();
   
   /**
    * Category row for optional (predefined foreign data) column providers; adding under it opens
    * OptionalDataColumnSelectionDialog instead of creating a column directly.
    */
   private transient EventHandlerType optionalDataPropertyHandler = new EventHandlerTypeImpl();
   
   /**
    * Message in the bottom of the wizard page.
    */
   private static String DEFAULT_MESSAGE = Messages.getString("wizard.defaultMessage.selectFile");

   /**
    * Reflects View.isCumulated. refreshOnViewChange forces it checked and disabled when the view
    * must be cumulated.
    */
   private transient Button cumulatedCheckBox;

   /**
    * Opens GroupByPropertyPage. It is enabled only while the view is cumulated.
    */
   private transient Button editGroupingButton;

   /**
    * Exists only when the design already has query text; refreshOnViewChange touches it only under
    * that same condition.
    */
   private transient Button totalActiveTimePiCheckBox;

   /**
    * Also created only for a design with query text; null otherwise, which refreshOnViewChange
    * checks before using it.
    */
   private transient Button useExpressionBuilderCheckBox;

   /**
    * Enabled only while the view can use the expression builder and the use-builder box is
    * checked.
    */
   private transient Button startExpressionBuilderButton;

   /**
    * Holds the interval type strings from View.getIntervalTypes. Each label comes from the message
    * key "label." plus the type, so "day" is shown as the text of "label.day".
    */
   private transient ComboViewer cumulationIntervalTypeViewer;
   
   /**
    * Buttons to add, remove or edit user defined columns and column providers
    */
   private transient Button addButton = null;
   /**
    * Together with addButton and editButton, enabled only when the view allows at least one kind
    * of user-defined column.
    */
   private transient Button removeButton = null;
   private transient Button editButton = null;
   
   /**
    * The view being edited. It is null until query text is decoded or a class is chosen in the
    * combo. Widgets mutate it in place, and savePage serialises it.
    */
   private View currentView;
   
   /**
    * Suffix for generated names of new columns. refreshOnViewChange recomputes it from the view
    * rather than incrementing it, so a new name follows the current count of group columns plus
    * providers.
    */
   private int idCounter;
   
   /**
    * Indicates whether the page has been already initialized.
    */
   private boolean initialized;
   
   /**
    * Process database query service
    */
   private ProcessDatabaseQueryService processDatabaseQueryService;
   
   /**
    * Rebuilds the result set columns of the data set design from the given view.
    * @param dataSetDesign
    * @param view
    */
   protected static void forceDataSetColumnsReorg(DataSetDesign dataSetDesign, View view)
   {
      // With a null view the design is left untouched. A null column list removes the result sets.
      // On ODA or query failures the error is logged and shown, and the previous result set stays
      // in place.
      ResultSetColumns columns = null;
      
      // The server-side helper derives the view's column metadata; this method then converts it
      // into the ODA design form.
      try 
      {
         if (view != null)
         {
            ResultSetMetaData remoteData = ProcessDatabaseQueryServiceEJB.prepareMetaData(view);
            
            // Copies view name, column names, type names and labels into the local ODA metadata
            // type that DesignSessionUtil converts.
            ag.carnot.oda.processdatabase.ResultSetMetaData metaData = new ag.carnot.oda.processdatabase.ResultSetMetaData(remoteData.getViewName(), remoteData.getColumnNames(), remoteData.getColumnTypeNames(), remoteData.getColumnLabels());
            columns = DesignSessionUtil.toResultSetColumnsDesign(metaData);
            if (columns != null)
            {
               ResultSetDefinition resultSetDefn = DesignFactory.eINSTANCE.createResultSetDefinition();
               resultSetDefn.setResultSetColumns(columns);
               // Replaces any previous primary result set with a fresh definition holding only the
               // new columns.
               dataSetDesign.setPrimaryResultSet(resultSetDefn);
               // Marks the result set as derived from metadata.
               dataSetDesign.getResultSets().setDerivedMetaData(true);
            }
            else
            {
               // No convertible columns means the design keeps no result sets at all.
               dataSetDesign.setResultSets(null);
            }
         }
      } 
      catch (OdaException e) 
      {
         log.error(e);
         ExceptionHandler.handle(e);
      } 
      catch (ProcessDatabaseQueryException e)
      {
         log.error(e);
         ExceptionHandler.handle(e);
      }
   }

   /**
    * Default constructor.
    */
   public ViewSelectionPage()
   {
      // The localized title doubles as the page name and title.
      this(Messages.getString("wizard.title.selectColumns")); //$NON-NLS-1$
      log.debug("ViewSelectionPage()");
   }

   /**
    * Constructor with page name.
    * @param pageName name of this page in the wizard.
    */
   public ViewSelectionPage(String pageName)
   {
      super(pageName);
      log.debug("ViewSelectionPage(" + pageName + ")");
      setTitle(pageName);
      // The page stays incomplete until refreshOnViewChange finds predefined columns, or finds a
      // chosen view on a new data set.
      setMessage(DEFAULT_MESSAGE);
      // this page is initially not completed
      setPageComplete(false);
   }

   /**
    * Collects the data set design that was defined in this wizard pages.
    * Typically returns same object that was passed during initialization.
    */
   protected DataSetDesign collectDataSetDesign(DataSetDesign design)
   {
      // The passed design is ignored: savePage writes the current view into the stored design, and
      // that stored object is returned.
      savePage();
      return dataSetDesign;
   }
   
   /*
    * @see org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage#createPageCustomControl(org.eclipse.swt.widgets.Composite)
    */
   public void createPageCustomControl(Composite parent)
   {
      log.debug("=> createPageCustomControl(...)");

      // Runs before any widget exists. Because initialized is still false, the refresh inside
      // setDataSetDesign returns early; only the connection and currentView are set up here.
      setDataSetDesign(getInitializationDesign());

      // create main composite and layout
      Composite mainComposite = FormBuilder.createComposite(parent, 1);

      // Upper area in two columns for the view combo and cumulation controls. The lower area has
      // three columns: predefined columns table, user-defined tree and button bar.
      Composite upperComposite = FormBuilder.createComposite(mainComposite, 2);
      upperComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      Composite lowerComposite = FormBuilder.createComposite(mainComposite, 3);

      // create viewer for the combo box with the view classes
      viewViewer = (ComboViewer) FormBuilder.createComboViewer(
         upperComposite,
         Messages.getString("label.selectFile"), Collections.EMPTY_LIST).getViewer(); //$NON-NLS-1$
      
      // The combo elements are view Class objects; updateViewList supplies them later from
      // View.getAllViewClasses.
      viewViewer.setContentProvider(new ArrayContentProvider());
      // The page itself listens; selectionChanged tells this combo apart from the interval combo
      // by the event source.
      viewViewer.addSelectionChangedListener(this);
      viewViewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            return View.getLabel((Class) element);
         }
      });

      // cumulated checkbox
      cumulatedCheckBox = FormBuilder.createCheckBox(
         upperComposite, Messages.getString("label.cumulated")); //$NON-NLS-1$

      // Writes straight into currentView, then refreshes the dependent widgets; before a view is
      // chosen there is nothing to write. refreshOnViewChange enables this box only for views
      // that can be cumulated.
      cumulatedCheckBox.addListener(SWT.Selection, new Listener()
      {
         public void handleEvent(Event event)
         {
            // Before any view exists there is nothing to store the flag in, so the click is
            // ignored.
            if (null != currentView)
            {
               ViewSelectionPage.this.currentView.setCumulated(
                  ViewSelectionPage.this.cumulatedCheckBox.getSelection());
               refreshOnViewChange();
            }
         }
      });

      // combo viewer with the interval types
      Composite cumulationComposite = FormBuilder.createComposite(upperComposite, 2);
      cumulationComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      cumulationIntervalTypeViewer = new ComboViewer(
         cumulationComposite, SWT.BORDER | SWT.READ_ONLY);
      cumulationIntervalTypeViewer.setContentProvider(new ArrayContentProvider());
      // Shows up to eight interval types before the drop-down scrolls.
      cumulationIntervalTypeViewer.getCombo().setVisibleItemCount(8);
      cumulationIntervalTypeViewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            return Messages.getString("label." + element);
         }
      });
      cumulationIntervalTypeViewer.setInput(View.getIntervalTypes());
      // Selected before the listener is attached, so this default does not write into a view at
      // creation time.
      cumulationIntervalTypeViewer.setSelection(new StructuredSelection("day"), true);
      // The chosen interval reaches the view at once, so that a refresh shows it again.
      cumulationIntervalTypeViewer.addSelectionChangedListener(this);
      
      editGroupingButton = FormBuilder.createButton(cumulationComposite, Messages.getString("label.editGrouping"), new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
         {
           // The active shell becomes the parent of the modal dialog.
           Shell activeShell = Display.getCurrent().getActiveShell();
           
           // GroupByPropertyPage edits the grouping of currentView in place.
           ColumnPropertyPage dialog = new GroupByPropertyPage(activeShell, currentView);
           dialog.setBlockOnOpen(true);
           dialog.setDataSetDesign(dataSetDesign);
           
           try 
           {
             // The dialog receives the database definition and the active model through the remote
             // query service. If these calls fail, the trace is printed and the dialog still
             // opens.
             dialog.setDatabaseDefinition(processDatabaseQueryService.getDatabaseDefinition());
             dialog.setProcessModel(processDatabaseQueryService.getActiveModel());
             dialog.setProcessModelType(processDatabaseQueryService.getActiveModelType());
           } 
           catch (RemoteException x) 
           {
             x.printStackTrace();
           } 
           catch (ProcessDatabaseQueryException x) 
           {
             x.printStackTrace();
           }
           
           // On OK the widgets are refreshed, because the dialog may have changed the view's
           // grouping.
           int result = dialog.open();
           if (result == Dialog.OK)
              refreshOnViewChange();
         }
      });

      // The lower controls (total active time, expression builder, predefined table, user-defined
      // tree and its buttons) are built only when the design already has query text. On a new data
      // set, only the view combo and cumulation controls exist.
      if ((dataSetDesign != null)
          && !StringUtils.isEmpty(dataSetDesign.getQueryText()))
      {
         totalActiveTimePiCheckBox = FormBuilder.createCheckBox(
            upperComposite, Messages.getString("label.processTotalActivTime"), 2); //$NON-NLS-1$
         totalActiveTimePiCheckBox.addListener(SWT.Selection, new Listener()
         {
            public void handleEvent(Event event)
            {
               // Stores the flag on the view and refreshes, so the result columns and tree show
               // whether the total active time column is added.
               ViewSelectionPage.this.currentView.setAddingTotalActiveTimeColumn(
                  ViewSelectionPage.this.totalActiveTimePiCheckBox.getSelection());
               refreshOnViewChange();
            }
         });

         useExpressionBuilderCheckBox = FormBuilder.createCheckBox(upperComposite,
            Messages.getString("label.useExpressionBuilder"));
         useExpressionBuilderCheckBox.addListener(SWT.Selection, new Listener()
         {
            public void handleEvent(Event event)
            {
               boolean selectionState = useExpressionBuilderCheckBox.getSelection();

               // Only the start button depends on this flag, so no full refresh is done.
               currentView.setUseExpressionBuilder(selectionState);
               if (null != startExpressionBuilderButton)
               {
                  startExpressionBuilderButton.setEnabled(selectionState);
               }
            }
         });

         Composite buttonComposite = FormBuilder.createComposite(upperComposite, 1);
         buttonComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

         startExpressionBuilderButton = FormBuilder.createButton(buttonComposite,
            Messages.getString("label.openExpressionBuilder"), new SelectionListener()
         {
            public void widgetDefaultSelected(SelectionEvent e)
            {
               widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e)
            {
               // script validation of the builder is skipped, the expression is validated afterwards
               ExpressionBuilder builder = new ExpressionBuilder(getShell(),
                  currentView.getExpression())
               {
                  protected boolean validateScript()
                  {
                     return true;
                  }
               };

               // Supplies the view's columns and parameters as insertable items.
               IExpressionProvider provider = new ExpressionProvider(currentView);

               builder.setExpressionProvier(provider);
               builder.open();

               // Read after the modal builder has closed.
               String expression = builder.getResult();
              
               try 
               {
                 // A failed check only shows a warning; the expression is stored on the view
                 // either way.
                 validateExpression(expression);
               } 
               catch (RuntimeException x) 
               {
                 MessageDialog.openWarning(getShell(), "Incorrect Expression", x.getMessage());
               } 
               catch (ANTLRException x) 
               {
                 MessageDialog.openWarning(getShell(), "Incorrect Expression", x.getMessage());
               }

               currentView.setExpression(expression);
            }
         });

         Composite leftComposite = FormBuilder.createComposite(lowerComposite, 1);
         
         FormBuilder.createLabel(leftComposite, Messages.getString("label.predefinedColumns")); //$NON-NLS-1$
         // One column without headers. refreshOnViewChange refills it with the view's predefined
         // columns.
         defaultColumnTable = FormBuilder.createTable(leftComposite, 
               SWT.BORDER, new String[]{}, new int[]{}, 1);
         defaultColumnTable.setHeaderVisible(false);
         
         // Create composite, which contains the user defined columns tree
         Composite centerComposite = FormBuilder.createComposite(lowerComposite, 1);
         
         FormBuilder.createLabel(centerComposite, Messages.getString("label.userDefinedColumns")); //$NON-NLS-1$
         tree = FormBuilder.createTree(centerComposite, SWT.BORDER);
         tree.setHeaderVisible(true);
         // A double-click acts like the Edit button.
         tree.addMouseListener(new MouseAdapter()
         {
           public void mouseDoubleClick(MouseEvent e)
           {
             editUserDefinedColumn();
           }
         });
         
         // The tree shows one column, labelled by the "id" attribute of each row object through
         // EObjectLabelProvider.
         tableManager = new TableManager(tree);
         tableManager.setColumnSizes(new int[]{100});
         tableManager.setColumnNames(new String[]{ Messages.getString("label.columnType")});
         tableManager.setAttributeNames(new String[]{"id"});
         tableManager.addLabelProvider(new EObjectLabelProvider());
         
         // The category handlers are created again here. Later identity checks compare against
         // these instances, and refreshUserDefinedDataColumnsTree adds the same objects back.
         processDataHandler = new EventHandlerTypeImpl();
         processDataHandler.setName(Messages.getString("label.processData"));

         activityMetricsHandler = new EventHandlerTypeImpl();
         activityMetricsHandler.setName(Messages.getString("label.activityMetrics"));

         foreignDataHandler = new EventHandlerTypeImpl();
         foreignDataHandler.setName(Messages.getString("label.foreignData"));
         
         modelPropertyHandler = new EventHandlerTypeImpl();
         modelPropertyHandler.setName(Messages.getString("label.modelProperty"));
         
         optionalDataPropertyHandler = new EventHandlerTypeImpl();
         optionalDataPropertyHandler.setName(Messages.getString("label.optionalData"));
         
         // All five categories are shown at first; the tree refresh later keeps only those the
         // view allows.
         tableManager.addElement(processDataHandler);
         tableManager.addElement(activityMetricsHandler);
         tableManager.addElement(foreignDataHandler);
         tableManager.addElement(modelPropertyHandler);
         tableManager.addElement(optionalDataPropertyHandler);
         
         // Create buttons to add/remove user defined columns 
         Composite columnButtonComposite = FormBuilder.createComposite(lowerComposite, 1);
         columnButtonComposite.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false));
         
         addButton = FormBuilder.createButton(columnButtonComposite, Messages.getString("label.add"), new SelectionAdapter()
         {
           public void widgetSelected(SelectionEvent e)
           {
             addUserDefinedColumn();
           }
         });
         removeButton = FormBuilder.createButton(columnButtonComposite, Messages.getString("label.remove"), new SelectionAdapter()
         {
           public void widgetSelected(SelectionEvent e)
           {
             removeUserDefinedColumn();
           }
         });
         editButton = FormBuilder.createButton(columnButtonComposite, Messages.getString("label.edit"), new SelectionAdapter()
         {
           public void widgetSelected(SelectionEvent e)
           {
             editUserDefinedColumn();
           }
         });
      }
      
      // From here on refreshOnViewChange may touch the widgets.
      initialized = true;
      // Loads the view classes into the combo and performs the first full refresh.
      updateViewList();

      log.debug("<= createPageCustomControl(...)");
      setControl(mainComposite);
   }

   /**
    * Sets the data set design.
    * @param dataSetDesign The data set design.
    */
   void setDataSetDesign(DataSetDesign dataSetDesign)
   {
      // The design must not be null: its data source is read without a check.
      log.debug("=> setDataSetDesign(" + dataSetDesign + ")");
      
      // Store data set design
      this.dataSetDesign = dataSetDesign;
      
      // The connection receives only the ODA home location from the data source's public
      // properties.
      Properties properties = new Properties();
      DataSourceDesign dataSourceDesign = dataSetDesign.getDataSourceDesign();
      
      if (dataSourceDesign != null)
      {
         properties.put(
            Constants.ODAHOME, 
            dataSourceDesign.getPublicProperties().getProperty(Constants.ODAHOME));
   
         // If opening fails, the error is logged and shown, and the query service is still taken
         // from the connection.
         Connection connection = new Connection();
         try
         {
            connection.open(properties);
            log.debug("Connection opened.");
         }
         catch (OdaException e)
         {
            log.error(e);
            ExceptionHandler.handle(e);
         }
         
         // Get model
         processDatabaseQueryService = connection.getQueryService();
         // The property dialogs later use the query service stored here for the database
         // definition and active model.
         log.debug("Model retrieved.");
         
         // Load view
         loadView();
         
         // Refresh
         refreshOnViewChange();
      }
      
      log.debug("<= setDataSetDesign(...)");
   }
   
   private void loadView()
   {
      log.debug("=> loadView()");
      
      // The query text holds the XML-encoded view that savePage wrote.
      String viewXML = dataSetDesign.getQueryText();
      log.debug("Query: " + viewXML);
      
      if (!StringUtils.isEmpty(viewXML))
      {
         // A non-empty query is decoded into a fresh view; an empty or null one leaves no view, so
         // the user must pick a class.
         currentView = View.readFromXMLEncoded(viewXML);
         log.debug("View loaded from XML: " + currentView);
      }
      else
      {
         currentView = null;
      }
   }
   
   /*
    * void selectionChanged(SelectionChangedEvent event)
    */
   public void selectionChanged(SelectionChangedEvent event)
   {
      log.debug("=> selectionChanged(...)");

      // Both the view combo and the interval combo report here.
      if (event.getSource() == viewViewer)
      {
         // The combo holds Class objects, so the first selected element is the chosen view class.
         Class newViewClass = (Class) 
            ((StructuredSelection) viewViewer.getSelection()).getFirstElement();
         log.debug("View class " + newViewClass);

         // view classes can be selected if current view is still null 
         if (null == currentView 
            || currentView.getClass() != newViewClass)
         {
            // A new instance is made only when the class really changes. Reselecting the current
            // class, as refreshOnViewChange does, keeps the configured view. Switching class drops
            // the previous view's configuration.
            try
            {
               // Needs an accessible no-argument constructor. On failure the error is shown and
               // currentView keeps its old value.
               currentView = (View) newViewClass.newInstance();
               // The new view takes the data set's name.
               currentView.setName(dataSetDesign.getName());
               refreshOnViewChange();
            }
            catch (InstantiationException e)
            {
               log.error(e);
               ExceptionHandler.handle(e);
            }
            catch (IllegalAccessException e)
            {
               log.error(e);
               ExceptionHandler.handle(e);
            }
         }
      }
      else if (event.getSource() == cumulationIntervalTypeViewer && null != currentView)
      {
         // Interval changes are ignored while no view exists.
         currentView.setIntervalType(
            (String) ((StructuredSelection) cumulationIntervalTypeViewer.getSelection()).getFirstElement());
      }
   }

   /**
    * Refresh view with selected data view.
    */
   private void refreshOnViewChange()
   {
      log.debug("=> refreshOnViewChange()"); //$NON-NLS-1$

      // Called from setDataSetDesign before the widgets exist; the guard keeps it from touching
      // null controls.
      if (!initialized)
      {
         log.debug("Control is not initialized."); //$NON-NLS-1$
         return;
      }

      if (null != currentView)
      {
         log.debug("Set parameters."); //$NON-NLS-1$
         // Keeps the design's parameter list in step with the view's parameters, and preserves
         // default values the user already set.
         refreshParameters(dataSetDesign, currentView);

         if (currentView.canBeCumulated())
         {
            // A view that must be cumulated gets a checked, disabled box. Its interval and
            // grouping controls are always active.
            if (currentView.mustBeCumulated())
            {
               cumulatedCheckBox.setSelection(true);
               cumulatedCheckBox.setEnabled(false);
               cumulationIntervalTypeViewer.getControl().setEnabled(true);
               cumulationIntervalTypeViewer.setSelection(
                  new StructuredSelection(currentView.getIntervalType()), true);
               editGroupingButton.setEnabled(true);
            }
            else
            {
               // Optional cumulation: the box is editable, and the interval combo and grouping
               // button follow the view's cumulated flag.
               cumulatedCheckBox.setEnabled(true);
               if (currentView.isCumulated())
               {
                  cumulatedCheckBox.setSelection(true);
                  cumulationIntervalTypeViewer.getControl().setEnabled(true);
                  cumulationIntervalTypeViewer.setSelection(
                     new StructuredSelection(currentView.getIntervalType()), true);
                  editGroupingButton.setEnabled(true);
               }
               else
               {
                  cumulatedCheckBox.setSelection(false);
                  cumulationIntervalTypeViewer.getControl().setEnabled(false);
                  editGroupingButton.setEnabled(false);
               }
            }
         }
         else
         {
            // The box keeps its last selection here; only its enabled state changes.
            cumulatedCheckBox.setEnabled(false);
            cumulationIntervalTypeViewer.getControl().setEnabled(false); 
            editGroupingButton.setEnabled(false);  
         }

         if (null != useExpressionBuilderCheckBox)
         {
            if (currentView.canUseExpressionBuilder())
            {
               useExpressionBuilderCheckBox.setEnabled(true);
               boolean usingExpressionBuilder = currentView.isUsingExpressionBuilder();
               useExpressionBuilderCheckBox.setSelection(usingExpressionBuilder);
               // The start button is usable only while the builder is in use.
               startExpressionBuilderButton.setEnabled(usingExpressionBuilder);
            }
            else
            {
               useExpressionBuilderCheckBox.setEnabled(false);
               startExpressionBuilderButton.setEnabled(false);
            }
         }
         
         // Same condition under which the lower controls were created, so they are not null inside
         // this block.
         if ((dataSetDesign != null)
               && !StringUtils.isEmpty(dataSetDesign.getQueryText()))
         {
            if (currentView.canAddTotalActiveTimeColumn())
            {
               totalActiveTimePiCheckBox.setEnabled(true);
               if (currentView.isAddingTotalActiveTimeColumn())
               {
                  totalActiveTimePiCheckBox.setSelection(true);
               }
               else
               {
                  totalActiveTimePiCheckBox.setSelection(false);
               }
            }
            else
            {
               totalActiveTimePiCheckBox.setSelection(false);
               totalActiveTimePiCheckBox.setEnabled(false);
            }
            
            // With no allowed kinds of user-defined column, all three tree buttons are disabled.
            if (0 == currentView.allowsUserDefinedDataColumns().size())
            {
              addButton.setEnabled(false);
              removeButton.setEnabled(false);
              editButton.setEnabled(false);
            }
            else
            {
              addButton.setEnabled(true);
              removeButton.setEnabled(true);
              editButton.setEnabled(true);
            }
            
            // Example: a view with 2 group columns and 1 column provider gives 3, so the next
            // added process data column is named with the data column label followed by 3.
            idCounter = currentView.getGroupColumns().size() + currentView.getColumnProvider().size();
            
            // Set selection in viewer
            viewViewer.setSelection(
               new StructuredSelection(currentView.getClass()), true);
            // Setting the combo selection just above calls selectionChanged again, which keeps
            // currentView because its class already matches.
            log.debug("Selection set."); //$NON-NLS-1$
      
            Iterator predefinedColumns = getPredefinedColumns();
            log.debug("Column list: " + defaultColumnTable); //$NON-NLS-1$
      
            // The table is rebuilt from scratch each refresh.
            defaultColumnTable.removeAll();
            // The page is complete only when the view has at least one predefined column;
            // otherwise an error message blocks it.
            if (predefinedColumns.hasNext())
            {
               TableItem item;
               while (predefinedColumns.hasNext())
               {
                  Column column = (Column) predefinedColumns.next();
                  item = new TableItem(defaultColumnTable, SWT.NULL);
                  item.setData(column);
                  // Shows the full name of each predefined column, with the column icon.
                  item.setText(column.getFullName());
                  item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif")); //$NON-NLS-1$
               }
               log.debug("Column list populated."); //$NON-NLS-1$
               setMessage(DEFAULT_MESSAGE);
               setPageComplete(true);
            }
            else
            {
               setMessage(Messages.getString("error.noColumns"), ERROR); //$NON-NLS-1$
               setPageComplete(false);
            }
      
            // Set user defined columns and column provider
            refreshUserDefinedDataColumnsTree();
         }
         else
         {
           // On a new data set any chosen view completes the page, without the column check.
           setPageComplete(true);
         }
      }
   }
   
   /**
    * Adds user defined columns and column providers to the tree.
    */
   private void refreshUserDefinedDataColumnsTree()
   {
    // The tree is rebuilt from the view each time; category rows return only for the column kinds
    // the view allows.
    tableManager.removeAll();
      
    if( currentView.allowsUserDefinedDataColumns().contains(DataColumn.class))
    {
      tableManager.addElement(processDataHandler);
    }
    if (currentView.allowsUserDefinedDataColumns().contains(ActivityMetricsColumn.class))
    {
      tableManager.addElement(activityMetricsHandler);
    }
    if (currentView.allowsUserDefinedDataColumns().contains(ForeignDataDescriptor.class))
    {
      tableManager.addElement(foreignDataHandler);
    }
    if( currentView.allowsUserDefinedDataColumns().contains(ModelPropertyColumn.class))
    {
      tableManager.addElement(modelPropertyHandler);
    }
    
    if( currentView.allowsUserDefinedDataColumns().contains(PredefinedForeignDataDescriptor.class))
    {
      tableManager.addElement(optionalDataPropertyHandler);
    }
    
    // Column providers become child rows carrying the provider as data. Providers of none of the
    // three tested types are not shown.
    Iterator iterator = currentView.getColumnProvider().iterator();
    while (iterator.hasNext())
    {
      ColumnProvider provider = (ColumnProvider) iterator.next();
      
      EventHandlerTypeImpl newDataHandler = new EventHandlerTypeImpl();
      newDataHandler.setData(provider);
      newDataHandler.setName(provider.getName());
      
      // PredefinedForeignDataDescriptor is tested before ForeignDataDescriptor, so a provider
      // matching both lands under optional data.
      if (provider instanceof PredefinedForeignDataDescriptor)
      {
        tableManager.addElement(optionalDataPropertyHandler, newDataHandler);
      }
      else if (provider instanceof ForeignDataDescriptor)
      {
        tableManager.addElement(foreignDataHandler, newDataHandler);
      }
      else if (provider instanceof StructDataDescriptor)
      {
        tableManager.addElement(processDataHandler, newDataHandler);
      }
    }
    
    // Group columns pass through UserDefinedColumnsIterator; its filtering decides which of the
    // view's group columns appear.
    iterator = new UserDefinedColumnsIterator(currentView.getGroupColumns().iterator());
    while (iterator.hasNext())
    {
      GroupColumn groupColumn = (GroupColumn) iterator.next();
      
      EventHandlerTypeImpl newDataHandler = new EventHandlerTypeImpl();
      newDataHandler.setData(groupColumn);
      newDataHandler.setName(groupColumn.getName());
      
      // DataColumn is tested first, so a data column that also implements IOneOfManyColumns goes
      // under process data. Any other one-of-many column shows its full name and goes under the
      // category of its kind below.
      if (groupColumn instanceof DataColumn)
      {
        tableManager.addElement(processDataHandler, newDataHandler);
      }
      else if (groupColumn instanceof IOneOfManyColumns)
      {
        newDataHandler.setName(groupColumn.getFullName());
      }
      // Placement for the remaining kinds: activity metrics and model property columns go under
      // their own categories.
      if (groupColumn instanceof ActivityMetricsColumn)
      {
        tableManager.addElement(activityMetricsHandler, newDataHandler);
      }
      else if (groupColumn instanceof ModelPropertyColumn)
      {
        tableManager.addElement(modelPropertyHandler, newDataHandler);
      }
    }
   }
   
   /**
    * Works on the design and view alone, with no page state, so it can be called statically.
    */
   protected static void refreshParameters(
         DataSetDesign dataSetDesign, View currentView)
   {
      // A design without parameters gets an empty parameter set first, so the list below is never
      // null.
      DataSetParameters parameters = dataSetDesign.getParameters();
      if (null == parameters)
      {
         parameters = DesignFactory.eINSTANCE.createDataSetParameters();
         dataSetDesign.setParameters(parameters);
      }
      try
      {
         EList paramDefs = parameters.getParameterDefinitions();
         // Before clearing, each existing design parameter's default value is copied into the view
         // parameter of the same name. Defaults edited in the design therefore survive the
         // rebuild.
         for (Iterator iterator = paramDefs.iterator(); iterator.hasNext();)
         {
            ParameterDefinition paramDef = (ParameterDefinition) iterator.next();
            DataElementAttributes paramDefAttrib = paramDef.getAttributes();
            if (null != paramDefAttrib)
            {
               Parameter parameter = currentView.getParameterByName(paramDefAttrib.getName());
               if (null != parameter)
               {
                  parameter.setDefaultValue(paramDef.getDefaultScalarValue());
               }
            }
         }
         // The list is then rebuilt from the view alone, so parameters the view no longer has
         // disappear.
         paramDefs.clear();
         log.debug("Parameters cleared."); //$NON-NLS-1$
         int parameterPosition = 0;
         for (Iterator iterator = currentView.getParameters().iterator(); iterator.hasNext();)
         {
            // Positions are 1-based: view parameters A and B become positions 1 and 2.
            parameterPosition = parameterPosition + 1;
            Parameter parameter = (Parameter) iterator.next();
            log.debug("Adding parameter " + parameter.getName() + " with default value " + parameter.getDefaultValue() + " to BIRT model."); //$NON-NLS-1$ //$NON-NLS-2$
            ParameterDefinition paramDef = 
                  DesignFactory.eINSTANCE.createParameterDefinition();
            DataElementAttributes paramDefAttributes = 
                  DesignFactory.eINSTANCE.createDataElementAttributes();
            paramDefAttributes.setPosition(parameterPosition);
            paramDefAttributes.setName(parameter.getName());
            // Every parameter is an input literal with native type code 0, and the view's default
            // value becomes the scalar default.
            paramDefAttributes.setNativeDataTypeCode(0);
            paramDef.setAttributes(paramDefAttributes);
            paramDef.setInOutMode(ParameterMode.IN_LITERAL);
            paramDef.setDefaultScalarValue(parameter.getDefaultValue());
            paramDefs.add(paramDef);
         }
      }
      catch (Exception e)
      {
         // Any failure is only logged; the parameter list may then hold only part of the view's
         // parameters.
         log.error(e);
      }
   }
   
   private void addUserDefinedColumn()
   {
     // The selected row must be one of the category handlers. A selected child row matches no
     // branch below, and only a refresh follows.
     EventHandlerType selectedType = (EventHandlerType) tableManager.getSelectedItem();
     
     if (null == selectedType){return;}
     
     int[] selectionIndex = tableManager.getSelectionIndex();
     if(log.isDebugEnabled())
     {
       log.debug("Selection index: " + Arrays.toString(selectionIndex));
     }
     
     // Return if there is no selected tree item
     if (null == selectionIndex || 0 == selectionIndex.length || selectionIndex[0] == -1)
     {
       return;
     }
     
     if(selectedType == processDataHandler)
     {
       // New columns are named with a localized prefix plus idCounter; process data columns start
       // as Long typed.
       GroupColumn dataColumn = new DataColumn(currentView, 
             Messages.getString("label.dataColumnID") + idCounter,
             Long.class, null);
       currentView.addGroupColumn(dataColumn);
     }
     else if (selectedType == activityMetricsHandler)
     {
       ActivityMetricsColumn activityMetricsColumn = new ActivityMetricsColumn(
             currentView, 
             Messages.getString("label.activityMetricsColumnID") + idCounter,
             null, 
             null, 
             "START",
             null, 
             null,
             "COMPLETION");
       currentView.addGroupColumn(activityMetricsColumn);
     }
     else if (selectedType == foreignDataHandler)
     {
       // A foreign data descriptor is added as a column provider, not as a group column.
       ForeignDataDescriptor descriptor = new ForeignDataDescriptor(
             currentView, 
             Messages.getString("label.foreignDataDescriptorID") + idCounter, 
             null, 
             null, 
             true);
       currentView.addColumnProvider(descriptor);
     }
     else if (selectedType == modelPropertyHandler)
     {
       // Model property columns start as String typed.
       GroupColumn dataColumn = new ModelPropertyColumn(currentView, Messages.getString("label.modelPropertyColumnID") + idCounter,
             String.class, null);
       currentView.addGroupColumn(dataColumn);
     }
     else if (selectedType == optionalDataPropertyHandler)
     {
       // Optional providers come from a dialog that returns only the providers newly checked.
       // Those already present are shown disabled, so none is added twice.
       OptionalDataColumnSelectionDialog dialog = new OptionalDataColumnSelectionDialog(
             Display.getCurrent().getActiveShell(), currentView);        
       dialog.setBlockOnOpen(true);
       int result = dialog.open();
       
       if (result == Dialog.OK)
       {
         for (Iterator iter = dialog.getSelectionDiffs().iterator(); iter.hasNext();)
         {
           ColumnProvider provider = (ColumnProvider) iter.next();
           currentView.addColumnProvider(provider);
         }
       }
     }
     
     // The refresh rebuilds the tree, so the earlier selection is restored by index.
     refreshOnViewChange();
     tableManager.setSelection(selectionIndex);
   }
   
   private void removeUserDefinedColumn()
   {
     // Process data and activity metrics category rows are rejected at once; any row without data
     // is ignored below.
     EventHandlerType selectedTreeItem = (EventHandlerType) tableManager.getSelectedItem();
     
     // Return if there is no selected tree item
     if (null == selectedTreeItem 
           || selectedTreeItem == processDataHandler
           || selectedTreeItem == activityMetricsHandler)
     {
       return;
     }
     
     Object rawData = selectedTreeItem.getData();
     if (null != rawData)
     {
       // Row data decides what is removed: a group column or a whole column provider.
       if (rawData instanceof GroupColumn)
       {
         GroupColumn groupColumn = (GroupColumn) rawData;
         currentView.removeGroupColumn(groupColumn);
         log.debug("Removed column " + groupColumn.getFullName() + ", size " + currentView.getGroupColumns().size());
       }
       else if (rawData instanceof ColumnProvider)
       {
         ColumnProvider columnProvider = (ColumnProvider) rawData;
         currentView.removeColumnProvider(columnProvider);
         log.debug("Removed columns " + columnProvider.getName() + ", size " + currentView.getGroupColumns().size());
       }
       
       refreshOnViewChange();  
     }
   }
   
   private void editUserDefinedColumn()
   {
     // Double-clicking and the Edit button both land here; category rows for process data and
     // activity metrics are ignored.
     EventHandlerType selectedTreeItem = (EventHandlerType) tableManager.getSelectedItem();
     
     // Return if there is no tree item selected
     if (null == selectedTreeItem 
           || selectedTreeItem == processDataHandler
           || selectedTreeItem == activityMetricsHandler)
     {
       return;
     }
     
     Object rawData = selectedTreeItem.getData();
     if (null != rawData)
     {

        ColumnPropertyPage dialog = null;
        Shell activeShell = Display.getCurrent().getActiveShell();
        
        // Picks the property dialog by the row data's type. Struct data providers share the data
        // column dialog.
        if (rawData instanceof DataColumn)
        {
           dialog = new DataColumnPropertyPage(activeShell, (DataColumn) rawData);
        }
        else if (rawData instanceof StructDataDescriptor)
        {
           dialog = new DataColumnPropertyPage(activeShell, (StructDataDescriptor) rawData);
        }
        else if (rawData instanceof PredefinedForeignDataDescriptor)
        {
          //Do nothing
        }
        else if (rawData instanceof ForeignDataDescriptor) 
        {
           dialog = new ForeignDataColumnPropertyPage(activeShell, (ForeignDataDescriptor) rawData);
        }
        else if (rawData instanceof ActivityMetricsColumn)
        {
           dialog = new ActivityMetricsColumnPropertyPage(activeShell, (ActivityMetricsColumn) rawData);
        }
        else if (rawData instanceof ModelPropertyColumn)
        {
          dialog = new ModelPropertyColumnPropertyPage(activeShell, (ModelPropertyColumn) rawData);
        }
        
        // Types without a matching dialog do nothing.
        if(dialog != null)
        {
          dialog.setBlockOnOpen(true);
          dialog.setDataSetDesign(dataSetDesign);
          
          try 
          {
            // As with the grouping dialog, failures of these remote calls are printed and the
            // dialog still opens.
            dialog.setDatabaseDefinition(processDatabaseQueryService.getDatabaseDefinition());
            dialog.setProcessModel(processDatabaseQueryService.getActiveModel());
            dialog.setProcessModelType(processDatabaseQueryService.getActiveModelType());
          } 
          catch (RemoteException e) 
          {
            e.printStackTrace();
          } 
          catch (ProcessDatabaseQueryException e) 
          {
            e.printStackTrace();
          }
          
          int result = dialog.open();
          // A refresh after OK shows the edited column in the tree and tables.
          if (result == Dialog.OK)
             refreshOnViewChange();
        }
     }
   }
   

  /**
    * Gets an Iterator with all predefined (root) columns of the currently selected view.
    * @return Iterator with all predefined (root) columns of the currently selected view.
    */
   private Iterator getPredefinedColumns()
   {
     Iterator result;
      if (null != currentView)
      {
            // Lazily filters the view's leaf fields down to those whose isPredefined is true.
            result = new FilteringIterator(currentView.getLeafFields().iterator(),
               new Predicate()
            {
               public boolean accept(Object element)
               {
                  Column groupColumn = (Column) element;
                  return groupColumn.isPredefined();
               }
            });
      }
      else
      {
         // Without a view the table gets no rows.
         result = Collections.EMPTY_LIST.iterator();
      }
      return result;
   }

   private void updateViewList()
   {
      // Skipped before the widgets exist or after the combo is disposed.
      if ((null != dataSetDesign) && (null != viewViewer)
            && !viewViewer.getControl().isDisposed())
      {
         // Refresh view viewer ...
         viewViewer.setInput(View.getAllViewClasses());
         // Set refresh file
         refreshOnViewChange();
      }
   }

   /**
    * Returns the generated BPP XML specifications of the view currently selected and defined
    * in wizard page.
    */
   private String getQuery()
   {
      log.debug("=> getQuery()"); //$NON-NLS-1$
      
      if (null != currentView)
      {
         // An empty string stands for no view; loadView then yields a null view again.
         return currentView.getXMLSpecificationEncoded();
      }
      else
      {
         return ""; //$NON-NLS-1$
      }
   }

   /**
    * Is there a view definition currently selected in wizard page.
    * @return true, if there is a selected view.
    */
   protected boolean isViewSelected()
   {
      if (null != currentView)
      {
         return true;
      }
      
      return false;
   }

   /*
    * boolean savePage()
    */
   private boolean savePage()
   {
      // Always returns true; without both a view and a design it changes nothing.
      log.debug("=> savePage()"); //$NON-NLS-1$
      
      if ((null != currentView) && (null != dataSetDesign))
      {
         // Save current interval type
         if(null != cumulationIntervalTypeViewer 
               && null != cumulationIntervalTypeViewer.getSelection())
         {
            // The interval combo's selection is copied first, so the result columns and the
            // encoded query both see the chosen interval.
            currentView.setIntervalType(
               (String) ((StructuredSelection) cumulationIntervalTypeViewer.getSelection()).
                  getFirstElement());
         }
         
         // Result set columns are rebuilt before the query text is replaced.
         forceDataSetColumnsReorg(dataSetDesign, currentView);
         
         dataSetDesign.setQueryText(getQuery());
         log.debug("Encoding: " + dataSetDesign.getQueryText()); //$NON-NLS-1$
      }
      
      return true;
   }
   
   private void validateExpression(String expression) throws RecognitionException, TokenStreamException
   {
      // Each identifier in the expression must name a group column of the view. The first unknown
      // one raises a RuntimeException with its name, which the caller shows as a warning.
      final Set identifiers = ParsingUtils.getIdentifiers(expression).keySet();
      for (Iterator iter = identifiers.iterator(); iter.hasNext();)
      {
         final String identifier = (String) iter.next();
         GroupColumn column = ViewUtils.findGroupColumnByIdentifier(currentView, identifier);
         if (null == column)
         {
            throw new RuntimeException("Unknown identifier: " + identifier);
         }
      }

      // Each parameter expression found by the parser is then checked against the view. Parse
      // errors surface as the declared ANTLR exceptions.
      final Set expressions = ParsingUtils.getExpressions(expression).keySet();
      for (Iterator iter = expressions.iterator(); iter.hasNext();)
      {
         final String currentExpression = (String) iter.next();
         ViewUtils.validateParameterExpression(currentView, currentExpression);
      }
   }

   /**
    * Dialog to select optional column providers of the view.
    */
   private static class OptionalDataColumnSelectionDialog extends Dialog
   {
      /**
       * The dialog only reads the view; the caller adds the providers it returns.
       */
      private final View currentView;

      private Table optionalDataTable;
      
      /**
       * Filled on OK with the providers newly checked. It stays empty after Cancel.
       */
      private List selectionDiffs = new ArrayList();
      
      protected OptionalDataColumnSelectionDialog(Shell parentShell, View view)
      {
         super(parentShell);
         // The shell can be resized.
         setShellStyle(getShellStyle() | SWT.RESIZE);
         currentView = view;
      }

      public List getSelectionDiffs()
      {
         // The caller gets a read-only view of the list.
         return Collections.unmodifiableList(selectionDiffs);
      }

      protected void configureShell(Shell shell)
      {
         super.configureShell(shell);
         shell.setText(
               Messages.getString("dialog.title.addOptionalDataSelectionDialogTitle"));
      }
      
      protected Control createDialogArea(Composite parent)
      {
         Composite main = FormBuilder.createComposite(parent, 1);
         Composite upper = FormBuilder.createComposite(main, 1);
         FormBuilder.createLabel(upper, Messages.getString("label.optionalDataColumns"));
         // Column 0 hosts the checkbox editor and column 1 the provider name and icon.
         optionalDataTable = FormBuilder.createTable(upper, 
            SWT.BORDER, new String[]{"", ""}, new int[]{10, 80}, 1);
         optionalDataTable.setHeaderVisible(false);

         initializeTable();

         return main;
      }

      protected void okPressed()
      {
            // Must run before super.okPressed, which closes the dialog and disposes the check
            // buttons read here.
            computeSelectionDiffs();
         
         super.okPressed();
      }
      
      private void computeSelectionDiffs()
      {
         for (int idx = 0; idx < optionalDataTable.getItemCount(); ++idx)
         {
            TableItem item = optionalDataTable.getItem(idx);
            // Each row keeps its TableEditor under this key, set in initializeTable, to reach the
            // row's check button.
            Object rawData = item.getData("TableEditor");
            if (rawData instanceof TableEditor)
            {
               TableEditor tableEditor = (TableEditor) rawData;
               Control rawEditor = tableEditor.getEditor();
               if (rawEditor instanceof Button)
               {
                  Button button = (Button) rawEditor;
                  // A disabled button marks a provider already in the view, so only enabled and
                  // checked rows count as new.
                  if (button.getEnabled() && button.getSelection())
                  {
                     selectionDiffs.add(item.getData());
                  }
               }
            }
         }
      }
      
      private void initializeTable()
      {
         // Names of the optional providers the view already has. Only
         // PredefinedForeignDataDescriptor providers are collected, and they are matched by name.
         Set currentSelectedOptionalColumnProviderNames = new HashSet();
         for (Iterator iter = currentView.getColumnProvider().iterator(); iter.hasNext();)
         {
            Object rawProvider = iter.next();
            if (rawProvider instanceof PredefinedForeignDataDescriptor)
            {
               PredefinedForeignDataDescriptor provider = (PredefinedForeignDataDescriptor) rawProvider;
               currentSelectedOptionalColumnProviderNames.add(provider.getName());
            }
         }

         // One row per optional provider of the view. Each row stores the provider as its data,
         // for computeSelectionDiffs.
         for (Iterator iter = currentView.getOptionalColumnProvider().iterator(); iter.hasNext();)
         {
            ColumnProvider provider = (ColumnProvider) iter.next();
            TableItem item = new TableItem(optionalDataTable, SWT.NULL);
            item.setData(provider);
            item.setText(1, provider.getName());
            item.setImage(1,
               ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif")); //$NON-NLS-1$
            TableEditor tableEditor = new TableEditor(optionalDataTable);
            item.setData("TableEditor", tableEditor);
            
            Button button = new Button(optionalDataTable, SWT.CHECK);
            button.setData(item); // Just to find item correctly
            button.pack();
            
            // The editor is at least as wide as the packed check button, and it hugs the cell's
            // right edge.
            tableEditor.minimumWidth = button.getSize().x;
            tableEditor.horizontalAlignment = SWT.RIGHT;
            // Column 0 is irrelevant here, since we also set horizontal alignment
            // of tableEditor and using the TableItem to identify the edit position
            // only provides the vertical one.
            tableEditor.setEditor(button, item, 0); 
            
            // An existing provider shows as checked and locked, so it cannot be removed from here
            // and is not reported as new.
            if (currentSelectedOptionalColumnProviderNames.contains(provider.getName()))
            {
               button.setEnabled(false);
               button.setSelection(true);
            }
         }
      }
   }
   
   /**
    * ExpressionProvider.
    */
   private static final class ExpressionProvider 
      extends PlatformObject implements IExpressionProvider
   {
      /**
       * Root category for columns. It is declared before the subcategories because their
       * initializers attach to it, and field initializers run in declaration order.
       */
      private BuilderExpressionItem categoryColumns = new BuilderExpressionItem(
         null, Messages.getString("label.mainCategoryExpressionBuilderColumns"));
      
      /**
       * Root category for parameters; subCategoryParameters attaches to it.
       */
      private BuilderExpressionItem categoryParameters = new BuilderExpressionItem(
            null, Messages.getString("label.mainCategoryExpressionBuilderParameters"));

      private BuilderExpressionItem subCategoryPredefined = new BuilderExpressionItem(
         categoryColumns, Messages.getString("label.subCategoryPredefinedColumns"));
      
      private BuilderExpressionItem subCategoryProcessData = new BuilderExpressionItem(
         categoryColumns, Messages.getString("label.processData"));
      
      private BuilderExpressionItem subCategoryForeignData = new BuilderExpressionItem(
         categoryColumns, Messages.getString("label.foreignData"));

      private BuilderExpressionItem subCategoryParameters = new BuilderExpressionItem(
            categoryParameters, Messages.getString("label.subCategoryPredefinedParameters"));
      
      /**
       * Fills the category tree once from the view. Each item attaches itself to its parent on
       * construction, so the created items need no further reference.
       */
      public ExpressionProvider(View view)
      {
         // Filter columns and fill sub categories
         Map sdColumnsSubCategories = new HashMap();
         // Struct data and foreign data columns are grouped by provider name. These maps make
         // columns from the same provider share one subcategory node.
         Map fdSubCategories = new HashMap();
         for (Iterator iter = view.getGroupColumns().iterator(); iter.hasNext();)
         {
            GroupColumn rawColumn = (GroupColumn) iter.next();
            // Stays null for column types not tested below, so such columns are left out of the
            // builder.
            BuilderExpressionItem parentItem = null;
            
            if(rawColumn instanceof DataColumn)
            {
               parentItem = subCategoryProcessData;
            }
            else if (rawColumn instanceof StructDataColumn)
            {
               StructDataColumn column = (StructDataColumn) rawColumn;
               ColumnProvider provider = column.getColumnProvider();
               String subCategoryName = provider.getName();
               
               parentItem = (BuilderExpressionItem) sdColumnsSubCategories.get(subCategoryName);
               if(null == parentItem)
               {
                  parentItem = new BuilderExpressionItem(
                     subCategoryProcessData, subCategoryName);
                  sdColumnsSubCategories.put(subCategoryName, parentItem);
               }
            }
            else if (rawColumn instanceof ForeignDataColumn)
            {
               ForeignDataColumn column = (ForeignDataColumn) rawColumn;
               ColumnProvider provider = column.getColumnProvider();
               String subCategoryName = provider.getName();

               parentItem = (BuilderExpressionItem) fdSubCategories.get(subCategoryName);
               if(null == parentItem)
               {
                  parentItem = new BuilderExpressionItem(
                     subCategoryForeignData, subCategoryName);
                  fdSubCategories.put(subCategoryName, parentItem);
               }
            }
            if (null != parentItem)
            {
               // The label shows the short type name, for example "amount (Long)" for a Long
               // column named amount. The inserted text is the name padded with spaces.
               String typeAttachment = " (" + getShortTypeName(rawColumn.getType()) + ")";
               new BuilderExpressionItem(
                  parentItem, rawColumn.getName() + typeAttachment, 
                  " " + rawColumn.getName() + " ");
            }
         }
         
         // Process parameters
          for (Iterator iter = view.getParameters().iterator(); iter.hasNext();)
          {
            Parameter parameter = (Parameter) iter.next();
            // Parameters tied to a column id also appear under predefined columns, inserted by
            // name.
            if (!StringUtils.isEmpty(parameter.getColumnID()))
            {
               String typeAttachment = " (" + getShortTypeName(parameter.getType()) + ")";
               new BuilderExpressionItem(
                  subCategoryPredefined, parameter.getName() + typeAttachment,
                  " " + parameter.getName() + " ");         
            }
            
            // Every parameter is listed under parameters and inserts a data set parameter
            // reference; a parameter named from inserts " ${DataSetParameter.from} ".
            new BuilderExpressionItem(
               subCategoryParameters, parameter.getName(), " ${DataSetParameter." + parameter.getName() + "} ");
          }
      }
      
      public Object[] getCategory()
      {
         // Only the two root items have no parent; everything else is reached through getChildren.
         return new Object[] { categoryColumns,  categoryParameters};
      }

      public Object[] getChildren(Object obj)
      {
         if (obj instanceof BuilderExpressionItem)
         {
            BuilderExpressionItem item = (BuilderExpressionItem) obj;
            // Returns a fresh array copy of the item's children; non-items have none.
            return item.getChildren().toArray();
         }
         return new Object[0];
      }

      public String getDisplayText(Object obj)
      {
         if (obj instanceof BuilderExpressionItem)
         {
            BuilderExpressionItem item = (BuilderExpressionItem) obj;
            return item.getDisplayText();
         }
         return null;
      }

      public Image getImage(Object obj)
      {
         if (obj instanceof BuilderExpressionItem)
         {
            BuilderExpressionItem item = (BuilderExpressionItem) obj;
            return item.getImage();
         }
         return null;
      }

      public String getInsertText(Object obj)
      {
         if (obj instanceof BuilderExpressionItem)
         {
            BuilderExpressionItem item = (BuilderExpressionItem) obj;
            return item.getInsertText();
         }
         // Non-item elements insert nothing.
         return ""; //$NON-NLS-1$
      }

      public Operator[] getOperators()
      {
         // Three groups split by the interface's separator constant: comparisons, predicates, and
         // AND/OR. Each Operator carries a name, the inserted text and a description.
         return new Operator[] {
            new Operator("=", " = ", "ist gleich"), //$NON-NLS-1$
            new Operator("<>", " <> ", "ist nicht gleich"), //$NON-NLS-1$
            new Operator("<", " < ", "ist kleiner"), //$NON-NLS-1$
            new Operator("<=", " <= ", "ist kleiner oder gleich"), //$NON-NLS-1$
            new Operator(">", " > ", "ist groesser"), //$NON-NLS-1$
            new Operator(">=", " >= ", "ist groesser oder gleich"), //$NON-NLS-1$

            OPERATOR_SEPARATOR,

            new Operator("NOT", " NOT ", "NOT"),
            new Operator("IN()", " IN() ", "IN(x1, x2, ...)"),
            new Operator("LIKE", " LIKE '<val>'", "LIKE '%'"),
            new Operator("BETWEEN", " BETWEEN <val1> AND <val2> ", "BETWEEN val1 AND val2"),
            new Operator("IS NULL", " IS NULL ", "IS NULL"),
            new Operator("!IS NULL", " IS NOT NULL ", "IS NOT NULL"),

            OPERATOR_SEPARATOR,

            new Operator("AND", " AND ", "<subexpression> AND <subexpression>"),
            new Operator("OR", " OR ", "<subexpression> OR <subexpression>"),};
      }

      public String getTooltipText(Object obj)
      {
         if (obj instanceof BuilderExpressionItem)
         {
            BuilderExpressionItem item = (BuilderExpressionItem) obj;
            return item.getTooltip();
         }
         return ""; //$NON-NLS-1$
      }
      
      public boolean hasChildren(Object element)
      {
         // True only for items with at least one child; non-items yield an empty array and so
         // false.
         if (getChildren(element).length > 0)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      
      /**
       * Drops the package: "java.lang.Long" becomes "Long". A name without a dot is returned
       * unchanged.
       */
      private String getShortTypeName(Class type)
      {
         String name = type.getName();
         final int lastIndex = name.lastIndexOf('.');
         if (-1 != lastIndex)
         {
            name = name.substring(lastIndex + 1);
         }
         return name;
      }

      /**
       * Node of the builder's category tree. Roots have a null parent, and every other node is
       * listed in its parent's children.
       */
      static final class BuilderExpressionItem
      {
         private BuilderExpressionItem parent;
         private List children = new ArrayList();
         private String displayText;
         private Image image;
         private String insertText;
         private String tooltip;

         private List getChildren()
         {
            return children;
         }

         public String getDisplayText()
         {
            return displayText;
         }

         public Image getImage()
         {
            return image;
         }

         public String getInsertText()
         {
            return insertText;
         }

         public BuilderExpressionItem getParent()
         {
            return parent;
         }

         public String getTooltip()
         {
            return tooltip;
         }
         
         public BuilderExpressionItem(BuilderExpressionItem parent, String displayText)
         {
            // A category node: it inserts an empty string.
            this(parent, displayText, ""); //$NON-NLS-1$
         }

         public BuilderExpressionItem(
            BuilderExpressionItem parent, String displayText, String insertText)
         {
            // A leaf with no image and an empty tooltip.
            this(parent, displayText, insertText, null, ""); //$NON-NLS-1$
         }

         public BuilderExpressionItem(BuilderExpressionItem parent,
               String displayText, String insertText, Image image,
               String tooltip)
         {
            // Registering in the parent here is what links the tree, so merely constructing an
            // item makes it visible.
            if (null != parent)
            {
               parent.getChildren().add(this);
            }
            this.parent = parent;
            this.displayText = displayText;
            this.image = image;
            this.insertText = insertText;
            this.tooltip = tooltip;
         }
      }

   }
}
