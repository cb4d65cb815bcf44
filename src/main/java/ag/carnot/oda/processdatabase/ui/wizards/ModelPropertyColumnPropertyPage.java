/*
 * Dialog that edits a single ModelPropertyColumn's name and property path. The text fields are
 * filled from the column when the dialog area is built. On OK, applyChanges checks that the name
 * is not empty before changing anything, so a rejected OK leaves the column untouched. It then
 * writes the name, a String type and the path to the column, relabels the matching property tree
 * node if there is one, and re-encodes the column's view into the data set's query text.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.ModelPropertyColumn;
import ag.carnot.reporting.View;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ModelPropertyColumnPropertyPage extends ColumnPropertyPage
		implements ISelectionChangedListener {
    private static Logger log = LogUtils.getLogger(ModelPropertyColumnPropertyPage.class);
	
    /**
     * The column that this dialog edits in place; the constructor does not copy it.
     */
    private transient ModelPropertyColumn modelPropertyColumn;

    private transient Text columnNameText;
    private transient Text propertyFullNameText;

	public ModelPropertyColumnPropertyPage(Shell parentShell, ModelPropertyColumn modelPropertyColumn) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.modelPropertyColumn = modelPropertyColumn;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.getString("propertypage.title.modelPropertyColumn"));
	}

	@Override
	protected void okPressed() {
        // An empty column name keeps the dialog open.
        if (applyChanges())
			super.okPressed();
	}
	protected Control createDialogArea(Composite parent) {
	    log.debug("createDialogArea(" + parent + ")");
	    Composite composite = FormBuilder.createComposite(parent, 2);
	    
        // Two-column composite so each labeled text lays out as label and field on one row.
        columnNameText = FormBuilder.createLabeledText(composite, Messages.getString("label.columnName"))
        		.getText();
        
	    propertyFullNameText = FormBuilder.createLabeledText(composite, Messages.getString("label.pathString"))
    		.getText();
	    
	    initControls();
	    
	    return composite;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
	    
	}

    private void initControls() {
        log.debug("=>initControls()");

        columnNameText.setText(modelPropertyColumn.getName());
        // A null path is shown as an empty field; applyChanges turns an empty field back into
        // null, so an unset path stays unset after OK.
        if (modelPropertyColumn.getPropertyFullName() == null)
        	propertyFullNameText.setText("");
        else
        	propertyFullNameText.setText(modelPropertyColumn.getPropertyFullName());
    }

    /**
     * Returns false without side effects when the name is empty, and true once every change has
     * been applied.
     */
    private boolean applyChanges() {
        log.debug("=> applyChanges()");

    	
    	// validate
    	if (columnNameText.getText().length() == 0)
    		return false;
    	
    	
        // apply to column
    	modelPropertyColumn.setType(String.class);
        
        modelPropertyColumn.setName(columnNameText.getText());
        
   	    if ((propertyFullNameText.getText() == null) || (propertyFullNameText.getText().length() == 0))
	    	modelPropertyColumn.setPropertyFullName(null);
	    else
        	modelPropertyColumn.setPropertyFullName(propertyFullNameText.getText());

	    
	    // apply label to property node, as well
	    if (getPropertyNode() != null) {
	    	// Keeps the tree label in step with the new column name; refreshing the viewer makes
	    	// the change visible right away.
	    	getPropertyNode().setNodeLabel(columnNameText.getText());
	    	getPropertyTreeViewer().refresh();
	    }

	    View view = modelPropertyColumn.getView();
	    // The view is taken from the column itself, so the query text is rebuilt from the view
	    // that owns this column.
	    getDataSetDesign().setQueryText(view.getXMLSpecificationEncoded());

	    ViewSelectionPage.forceDataSetColumnsReorg(getDataSetDesign(), view);
	    ViewSelectionPage.refreshParameters(getDataSetDesign(), view);
	    return true;
    }

}
