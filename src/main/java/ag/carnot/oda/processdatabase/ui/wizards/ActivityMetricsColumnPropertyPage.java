/*
 * Dialog that edits an ActivityMetricsColumn by choosing a "from" and a "to" activity of the
 * process model and, for each, whether its start or its completion event counts. createDialogArea
 * builds a name field and two combo viewers, each with a check box, then calls initControls.
 * initControls fills the combos from every activity of every process definition and selects the
 * stored choices. okPressed keeps the dialog open until both combos have a selection. Then
 * applyChanges writes the name, IDs and events back into the column and relabels the property tree
 * node if one is set. The process model must be set through the base class before the dialog area
 * is created.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.reporting.ActivityMetricsColumn;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.utils.model.ModelElementList;
import ag.carnot.workflow.model.IActivity;
import ag.carnot.workflow.model.IModel;
import ag.carnot.workflow.model.IProcessDefinition;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ActivityMetricsColumnPropertyPage extends ColumnPropertyPage
      implements ISelectionChangedListener
{
   private static Logger log = LogUtils.getLogger(ActivityMetricsColumnPropertyPage.class);
   
   /**
    * The column being edited; applyChanges writes into this same object and never builds a new
    * column.
    */
   private ActivityMetricsColumn activityMetricsColumn;
   
   /**
    * Widget fields are filled by createDialogArea and read by initControls and applyChanges, so
    * they only hold live widgets while the dialog area exists.
    */
   private transient Text columnNameText;
   private transient ComboViewer fromActivityIDViewer;
   private transient Button fromActivityEventButton;
   private transient ComboViewer toActivityIDViewer;
   private transient Button toActivityEventButton;

   public ActivityMetricsColumnPropertyPage(Shell parentShell, ActivityMetricsColumn activityMetricsColumn)
   {
      super(parentShell);
      // RESIZE is added to the inherited style so the user can resize the dialog; the shell style
      // takes effect only if it is set before the shell is created.
      setShellStyle(getShellStyle() | SWT.RESIZE);
      this.activityMetricsColumn = activityMetricsColumn;
   }

   /**
    * The title comes from the message bundle; if the key is missing, the title shows the key
    * wrapped in exclamation marks.
    */
   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell
            .setText(Messages.getString("propertypage.title.activityMetricsColumn")); 
   }

   protected void okPressed()
   {
      // Until a "from" and a "to" entry are selected, the dialog stays open.
      if (fromActivityIDViewer.getSelection().isEmpty() || toActivityIDViewer.getSelection().isEmpty())
      {
         return;
      }
      // The values are read from the widgets before super.okPressed closes the dialog and disposes
      // them.
      applyChanges();
      super.okPressed();
   }

   protected Control createDialogArea(Composite parent)
   {
      log.debug("createDialogArea(" + parent + ")"); 
      Composite composite = FormBuilder.createComposite(parent, 3);
      
      columnNameText = FormBuilder.createLabeledText(composite,
            Messages.getString("label.columnName")).getText(); 
      // The empty label fills the third column of the name row, so each combo row below starts in
      // the first column and ends with its check box.
      FormBuilder.createLabel(composite, "");
      
      // The combo starts with an empty list; initControls sets the real input once all viewers
      // exist.
      fromActivityIDViewer = (ComboViewer) FormBuilder.createComboViewer(composite,
            Messages.getString("label.fromActivityID"), Collections.EMPTY_LIST).getViewer(); 
      fromActivityIDViewer.getCombo().setVisibleItemCount(8);
      fromActivityIDViewer.setContentProvider(new ArrayContentProvider());
      fromActivityIDViewer.addSelectionChangedListener(this);
      fromActivityIDViewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            return getViewerLabel(element);
         }
      });
      fromActivityEventButton = FormBuilder.createCheckBox(composite,
            Messages.getString("label.activityEvent")); 
      // The box is checked exactly when the stored event equals "START"; any other value, such as
      // "COMPLETION", leaves it unchecked.
      fromActivityEventButton.setSelection(activityMetricsColumn.getFromActivityEvent()
            .equals("START"));

      toActivityIDViewer = (ComboViewer) FormBuilder.createComboViewer(composite,
            Messages.getString("label.toActivityID"), Collections.EMPTY_LIST).getViewer(); 
      toActivityIDViewer.getCombo().setVisibleItemCount(8);
      toActivityIDViewer.setContentProvider(new ArrayContentProvider());
      toActivityIDViewer.addSelectionChangedListener(this);
      toActivityIDViewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            return getViewerLabel(element);
         }
      });
      toActivityEventButton = FormBuilder.createCheckBox(composite,
            Messages.getString("label.activityEvent")); 
      toActivityEventButton
            .setSelection(activityMetricsColumn.getToActivityEvent().equals(
                  "START")); 
      
      // This runs only after both viewers have content and label providers, because setting their
      // input and selection relies on them.
      initControls();     

      return composite;
   }

   public void selectionChanged(SelectionChangedEvent event)
   {
   }
   
   /**
    * The model object stands for the "current process" entry of the from combo. Every other
    * element is an activity, shown as process ID, a dot, activity ID and then its name in
    * brackets; for example, process "P1" with activity "A1" named "Ship" gives "P1.A1 (Ship)".
    */
   private String getViewerLabel(Object element)
   {
      if (element instanceof IModel)
      {
         return Messages.getString("label.currentProcess"); 
      }
      else
      {
         IActivity activity = (IActivity) element;
         return
               new StringBuffer()            
               .append(activity.getProcessDefinition().getId())
               .append(".") 
               .append(activity.getId())
               .append(" (") 
               .append(activity.getName())
               .append(")") 
               .toString();
      }      
   }

   /**
    * getProcessModel() is dereferenced without a check, so it must return a model here.
    */
   private void initControls()
   {
      log.debug("=>initControls()");
      log.debug("Column: " + activityMetricsColumn);
      columnNameText.setText(activityMetricsColumn.getName());
      
      // Sorted by process name plus activity name; the process and activity IDs behind them keep
      // activities with equal names apart.
      Map map = new TreeMap();
      ModelElementList processDefinitions = getProcessModel().getProcessDefinitions();
      for (int idx = 0; idx < processDefinitions.size(); ++idx)
      {
         IProcessDefinition processDefinition = (IProcessDefinition) processDefinitions.get(idx);
         ModelElementList activities = processDefinition.getActivities();
         for (int idx2 = 0; idx2 < activities.size(); ++idx2)
         {
            IActivity activity = (IActivity) activities.get(idx2);
            // Key example: process "Order" with ID "P1" and activity "Ship" with ID "A1" give
            // "OrderShip\0P1\0A1". The NUL separators put the IDs after the names, so the IDs only
            // decide ties.
            map.put(new StringBuffer()
                  .append(processDefinition.getName()).append(activity.getName()).append('\0')
                  .append(processDefinition.getId()).append('\0').append(activity.getId()).toString(),
                  activity);
         }
      }
      
      // The to combo gets its content before the model entry is put into the map, so at that point
      // it lists activities only and the current process is not offered as a "to" target.
      toActivityIDViewer.setInput(map.values());
      
      // From activities may belong to any process; the key sorts the
      // current process entry to the top of the list
      map.put("AAAAAAA", getProcessModel());
      fromActivityIDViewer.setInput(map.values());
      
      // When no "from" activity is stored, the model entry is preselected. A stored process or
      // activity that is no longer in the model leaves the combo empty, as for "to" below.
      if (activityMetricsColumn.isFromActivityDefined())
      {         
         IProcessDefinition processDefinition = getProcessModel()
               .findProcessDefinition(activityMetricsColumn.getFromProcessDefinitionID());
         IActivity selectedActivity = processDefinition == null ? null : processDefinition
               .findActivity(activityMetricsColumn.getFromActivityID());
         fromActivityIDViewer.setSelection(selectedActivity == null ? StructuredSelection.EMPTY
               : new StructuredSelection(selectedActivity), true);
      }
      else
      {
         fromActivityIDViewer.setSelection(new StructuredSelection(getProcessModel()),
               true);
      }
      
      // This check uses the stored "to" process ID. With no stored process, the combo starts empty
      // and OK stays blocked until the user picks an activity.
      if (activityMetricsColumn.getToProcessDefinitionID() != null)
      {         
         IProcessDefinition processDefinition = getProcessModel()
               .findProcessDefinition(activityMetricsColumn.getToProcessDefinitionID());
         IActivity selectedActivity = processDefinition == null ? null : processDefinition
               .findActivity(activityMetricsColumn.getToActivityID());
         toActivityIDViewer.setSelection(selectedActivity == null ? StructuredSelection.EMPTY
               : new StructuredSelection(selectedActivity), true);
      }
   }

   private void applyChanges()
   {
      activityMetricsColumn.setName(columnNameText.getText());
      
      // ComboViewer selections are structured, and the first element is the single chosen entry.
      Object selectedFromActivity = ((StructuredSelection) fromActivityIDViewer
            .getSelection()).getFirstElement();
      // okPressed calls this only with a "from" entry and a "to" activity selected.
      IActivity selectedToActivity = (IActivity) ((StructuredSelection) toActivityIDViewer
            .getSelection()).getFirstElement();

      // Choosing the model entry clears only the from activity ID; the from process ID and the
      // from event keep their previous values.
      if (selectedFromActivity instanceof IModel)
      {
         activityMetricsColumn.setFromActivityID(null);
      }
      else
      {
         activityMetricsColumn.setFromProcessDefinitionID(((IActivity) selectedFromActivity).getProcessDefinition().getId());
         activityMetricsColumn.setFromActivityID(((IActivity) selectedFromActivity).getId());
         activityMetricsColumn.setFromActivityEvent(fromActivityEventButton
               .getSelection() ? "START"
               : "COMPLETION");
      }
   
      activityMetricsColumn.setToProcessDefinitionID(selectedToActivity.getProcessDefinition().getId());
      activityMetricsColumn.setToActivityID(selectedToActivity.getId());
      // An unchecked box becomes "COMPLETION", which matches the "START" test used when the check
      // box was initialized.
      activityMetricsColumn.setToActivityEvent(toActivityEventButton.getSelection() ? "START"
            : "COMPLETION");
      
      log.debug("From activity: " + activityMetricsColumn.getFromActivityID());
      log.debug("To process: " + activityMetricsColumn.getToProcessDefinitionID());
      log.debug("To activity: " + activityMetricsColumn.getToActivityID());

      // The node and tree viewer are set by the caller. Without a node, only the column object
      // changes and no tree label is updated.
      if (getPropertyNode() != null)
      {
         getPropertyNode().setNodeLabel(columnNameText.getText());
         getPropertyTreeViewer().refresh();
      }
   }
}
