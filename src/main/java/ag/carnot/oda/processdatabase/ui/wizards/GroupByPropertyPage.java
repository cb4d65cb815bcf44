/*
 * Dialog that lets the user choose and order the group-by columns of a View. createDialogArea
 * builds two tables side by side, with candidate columns on the left and chosen columns on the
 * right, plus move buttons, up/down buttons and a checkbox, and then calls initControls to fill
 * them from the view. The select, deselect and move actions change only the tables, each row
 * carrying its GroupColumn as item data. Nothing reaches the view until OK, when applyChanges
 * copies the right table's order and the checkbox back into the view and rewrites the data set's
 * query text from it.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.oda.processdatabase.ui.plugin.ProcessDatabaseUIPlugin;
import ag.carnot.reporting.GroupColumn;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class GroupByPropertyPage extends ColumnPropertyPage
        implements ISelectionChangedListener {
    private static Logger log = LogUtils.getLogger(GroupByPropertyPage.class);
	
	/**
	 * Holds the View being edited; the tables are filled from it on open and written back to it on
	 * OK.
	 */
	private View currentView;
	
	/**
	 * Candidate columns not currently grouped; each TableItem's data is its GroupColumn.
	 */
	private transient Table nonGroupByColumnList = null;
	/**
	 * Chosen group-by columns in grouping order; applyChanges reads the order of this table's rows
	 * as the new grouping order.
	 */
	private transient Table groupByColumnList = null;
    private transient Button selectButton = null;
    private transient Button deselectButton = null;
    private transient Button provideEmptyGroupValuesCheckBox;

	/**
	 * currentView may be null. In that case initControls and applyChanges return early and both
	 * tables stay empty.
	 */
	public GroupByPropertyPage(Shell parentShell,  View currentView) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
        this.currentView = currentView;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.getString("propertypage.title.groupByColumns"));
	}

	@Override
	protected void okPressed() {
        // Must run before super.okPressed, which closes the dialog and disposes the tables and
        // checkbox that applyChanges reads.
        applyChanges();
		
		super.okPressed();
	}

    protected Control createDialogArea(Composite parent) {
	    Composite mainComposite = FormBuilder.createComposite(parent, 1);
	    // Four columns hold, left to right, the candidate table, the move buttons, the chosen
	    // table and the up/down buttons.
	    Composite upperComposite = FormBuilder.createComposite(mainComposite, 4);
	    Composite lowerComposite = FormBuilder.createComposite(mainComposite, 1);
	    lowerComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));


	    Composite leftComposite = FormBuilder.createComposite(upperComposite, 1);
	    FormBuilder.createLabel(leftComposite, Messages.getString("label.notSelectedGroupByColumns")).setLayoutData(
	             new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
	    // SWT.SINGLE limits each table to one selected row, which the move and reorder methods
	    // depend on.
	    nonGroupByColumnList = FormBuilder.createTable(leftComposite,  SWT.SINGLE | SWT.BORDER, new String[] {  }, new int[] { }, 3);

	    nonGroupByColumnList.setLinesVisible(false);
	    nonGroupByColumnList.setHeaderVisible(false);
	    nonGroupByColumnList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    nonGroupByColumnList.addMouseListener(new MouseAdapter() {

	        public void mouseDoubleClick(MouseEvent e) {
	                  selectColumn();
	        }
	    });

	    Composite buttonComposite = FormBuilder.createComposite(upperComposite, 1);
	    buttonComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

	    
	    // A blank label pushes the buttons down so they start level with the tables instead of
	    // with the labels above them.
	    FormBuilder.createLabel(buttonComposite, " ").setLayoutData(
	             new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
	    selectButton = FormBuilder.createButton(buttonComposite, ">", new SelectionAdapter() {

	              public void widgetSelected(SelectionEvent e) {
	                  selectColumn();
	              }
	         });
	    ((GridData) selectButton.getLayoutData()).widthHint = 40;
	    
	    deselectButton = FormBuilder.createButton(buttonComposite, "<", new SelectionAdapter() {

	         public void widgetSelected(SelectionEvent e) {
	             deselectColumn();
	         }
	    });
	   ((GridData) deselectButton.getLayoutData()).widthHint = 40;

	    Composite rightComposite = FormBuilder.createComposite(upperComposite, 1);


	    FormBuilder.createLabel(rightComposite, Messages.getString("label.selectedGroupByColumns")).setLayoutData(
	             new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
	    groupByColumnList = FormBuilder.createTable(rightComposite, SWT.SINGLE | SWT.BORDER, new String[] {  }, new int[] { }, 3);

	    groupByColumnList.setLinesVisible(false);
	    groupByColumnList.setHeaderVisible(false);
	    groupByColumnList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    groupByColumnList.addMouseListener(new MouseAdapter() {

	              public void mouseDoubleClick(MouseEvent e) {
	                  deselectColumn();
	               }
	    });
	    
	    Composite moveButtonComposite = FormBuilder.createComposite(upperComposite, 1);
	    moveButtonComposite.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false));

	    
	    FormBuilder.createLabel(moveButtonComposite, " ").setLayoutData(
	             new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
	    FormBuilder.createButton(moveButtonComposite, Messages.getString("label.up"), new SelectionAdapter() {

	              public void widgetSelected(SelectionEvent e) {
	                  columnUp();
	              }
	         });
	    FormBuilder.createButton(moveButtonComposite, Messages.getString("label.down"), new SelectionAdapter() {

	              public void widgetSelected(SelectionEvent e) {
	                  columnDown();
	              }
	         });
	    
	    provideEmptyGroupValuesCheckBox = FormBuilder.createCheckBox(lowerComposite, Messages.getString("label.provideEmptyGroupValues"));
	    
	    // Runs last because it fills both tables and the checkbox, which must already exist.
	    initControls();
	    
	    return mainComposite;
	}

	private void initControls() {
		log.debug("=>initControls()");

		// A null view leaves every control in its freshly created, empty state.
		if (currentView == null)
			return;

        // set parameters to ui elements
		log.debug("Set parameters.");
		
		log.debug("Populate table.");

	    // Clearing first keeps rows from being doubled if the controls are filled a second time.
	    nonGroupByColumnList.removeAll();
	    groupByColumnList.removeAll();

	    // Candidates already in the group-by list are skipped, so each column appears in exactly
	    // one table. For candidates A, B, C with B grouped, the left table shows A, C and the
	    // right table shows B.
	    for (Iterator iter = currentView.getGroupByGroupCandidateColumns().iterator(); iter.hasNext(); ) {
		    GroupColumn groupColumn = (GroupColumn) iter.next();
		    if (currentView.getGroupByGroupColumns().contains(groupColumn))
		        continue;
		    TableItem item = new TableItem(nonGroupByColumnList, SWT.NONE);
		    item.setText(groupColumn.getName());
		    item.setData(groupColumn);
		    item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif"));
		}
		
	    for (Iterator iter = currentView.getGroupByGroupColumns().iterator(); iter.hasNext(); ) {
		    GroupColumn groupColumn = (GroupColumn) iter.next();
		    TableItem item = new TableItem(groupByColumnList, SWT.NONE);
		    item.setText(groupColumn.getName());
		    item.setData(groupColumn);
		    item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif"));
		}

	    // The checkbox starts from the view's current setting and is only written back in
	    // applyChanges.
	    provideEmptyGroupValuesCheckBox.setSelection(currentView.isProvidingEmptyGroupValues());
	}

	/**
	 * Has no effect; the page reacts to its tables through the mouse and button listeners set up
	 * in createDialogArea.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
	}

	private void applyChanges() {
		if (currentView == null)
			return;
        
        // The new grouping list follows the right table's row order, so any reordering done with
        // up/down carries into the view.
        List list = new ArrayList();
        for (int n = 0; n < groupByColumnList.getItemCount(); n++) {
            list.add(groupByColumnList.getItems()[n].getData());
        }
        currentView.setGroupByGroupColumns(list);
	    // Both view setters run before the encoding below, so the query text reflects the new
	    // grouping and checkbox state.
	    currentView.setProvideEmptyGroupValues(provideEmptyGroupValuesCheckBox.getSelection());

	    // The data set design's query text is the view's encoded XML spec, rebuilt here so the
	    // edited grouping is stored with the data set.
	    getDataSetDesign().setQueryText(currentView.getXMLSpecificationEncoded());
	    
	    // Data set columns and parameters are then brought in line with the changed view.
	    ViewSelectionPage.forceDataSetColumnsReorg(getDataSetDesign(), currentView);
	    ViewSelectionPage.refreshParameters(getDataSetDesign(), currentView);

	}
	
    /**
     * Moves the selected candidate to the end of the chosen table and selects it there. With
     * nothing selected the loop does not run and neither table changes.
     */
    private void selectColumn() { 
        for (int n = 0; n < nonGroupByColumnList.getSelectionIndices().length; n++) {
            GroupColumn groupColumn = (GroupColumn) nonGroupByColumnList.getItem(nonGroupByColumnList.getSelectionIndices()[n]).getData();
            TableItem item = new TableItem(groupByColumnList, SWT.NONE);
            item.setText(groupColumn.getName());
            item.setData(groupColumn);
            item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif"));
            groupByColumnList.setSelection(new TableItem[] { item });
        }
        // The source row is removed only after the loop, because removing it inside the loop would
        // shift the indices the loop is still reading.
        nonGroupByColumnList.remove(nonGroupByColumnList.getSelectionIndices());
    }
    
    /**
     * Moves the selected chosen column back to the end of the candidate table, so it may no longer
     * sit in its original candidate order until the page is opened again. The new row is not
     * selected.
     */
    private void deselectColumn() { 
        for (int n = 0; n < groupByColumnList.getSelectionIndices().length; n++) {
            GroupColumn groupColumn = (GroupColumn) groupByColumnList.getItem(groupByColumnList.getSelectionIndices()[n]).getData();
            TableItem item = new TableItem(nonGroupByColumnList, SWT.NONE);
            item.setText(groupColumn.getName());
            item.setData(groupColumn);
            item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif"));
        }
        groupByColumnList.remove(groupByColumnList.getSelectionIndices());
    }
    
    /**
     * Moves the selected chosen column one place up by rebuilding the table from a reordered list.
     * For rows A, B, C with C selected at index 2, removing C gives A, B, inserting at 1 gives A,
     * C, B, and row 1 is then selected.
     */
    private void columnUp() {
        log.debug("columnUp()");

        // Returns early when nothing is selected or the top row is selected, so index - 1 below is
        // never negative in practice.
        if ((groupByColumnList.getSelectionCount() == 0) || (groupByColumnList.getSelectionIndex() == 0))
            return;


        List newList = new ArrayList();
        
        for (int n = 0; n < groupByColumnList.getItemCount(); n++) {
            newList.add(groupByColumnList.getItem(n).getData());
        }
        
        GroupColumn groupColumn = (GroupColumn) groupByColumnList.getSelection()[0].getData();
        int index = newList.indexOf(groupColumn);
        
        // Removing by object removes the first row whose GroupColumn is equal, which is the same
        // one indexOf found.
        newList.remove(groupColumn);
        newList.add(Math.max(0, index - 1), groupColumn);
        
        // The table is cleared and refilled because SWT tables offer no direct way to move a row.
        groupByColumnList.removeAll();
        
        for (int n = 0; n < newList.size(); n++) {
            groupColumn = (GroupColumn) newList.get(n);
            TableItem item = new TableItem(groupByColumnList, SWT.NONE);
            item.setText(groupColumn.getName());
            item.setData(groupColumn);
            item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif"));

        }
        // Re-selecting the moved row lets the user press up repeatedly.
        groupByColumnList.select(Math.max(0, index - 1));
        
    }
    
    /**
     * Mirror of columnUp. For rows A, B, C with A selected at index 0, removing A gives B, C,
     * inserting at min(2, 1) = 1 gives B, A, C, and row 1 is selected.
     */
    private void columnDown() {
        log.debug("columnDown()");

        // Returns early when nothing is selected or the last row is selected, so index + 1 never
        // passes the end of the shortened list.
        if ((groupByColumnList.getSelectionCount() == 0) || (groupByColumnList.getSelectionIndex() >= groupByColumnList.getItemCount() - 1))
            return;


        List newList = new ArrayList();
        
        for (int n = 0; n < groupByColumnList.getItemCount(); n++) {
            newList.add(groupByColumnList.getItem(n).getData());
        }
        
        GroupColumn groupColumn = (GroupColumn) groupByColumnList.getSelection()[0].getData();
        int index = newList.indexOf(groupColumn);
        
        newList.remove(groupColumn);
        newList.add(Math.min(newList.size(), index + 1), groupColumn);
        
        groupByColumnList.removeAll();
        
        for (int n = 0; n < newList.size(); n++) {
            groupColumn = (GroupColumn) newList.get(n);
            TableItem item = new TableItem(groupByColumnList, SWT.NONE);
            item.setText(groupColumn.getName());
            item.setData(groupColumn);
            item.setImage(ProcessDatabaseUIPlugin.getDefault().getImage("icons/column.gif"));
        }
        groupByColumnList.select(Math.min(newList.size(), index + 1));
    }

}
