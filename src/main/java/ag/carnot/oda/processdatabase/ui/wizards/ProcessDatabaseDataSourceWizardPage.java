/*
 * Wizard page for the process database ODA data source that passes each of its duties to a
 * ProcessDatabaseDataSourceHelper. Both constructors create the helper with this page, so it is
 * ready before the framework calls setInitialProperties, createPageCustomControl or
 * collectCustomProperties. Building the controls, loading initial properties and collecting the
 * custom connection properties all happen in the helper.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.oda.processdatabase.ui.helper.ProcessDatabaseDataSourceHelper;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class ProcessDatabaseDataSourceWizardPage extends DataSourceWizardPage
{
	private ProcessDatabaseDataSourceHelper helper;
  
	public ProcessDatabaseDataSourceWizardPage( String pageName )
	{
		super( pageName );
        helper = new ProcessDatabaseDataSourceHelper(this);
	}

	public ProcessDatabaseDataSourceWizardPage( String pageName, String title, ImageDescriptor titleImage )
	{
		super( pageName, title, titleImage );
        helper = new ProcessDatabaseDataSourceHelper(this);
	}

	public void setInitialProperties( Properties dataSourceProps )
	{
        helper.setInitialProperties(dataSourceProps);
	}

	/**
	 * <p>Returns a set of new custom connection properties specified by this wizard.
	 * 
	 * @return custom connection properties
	 */
	public Properties collectCustomProperties( )
	{
		return helper.collectCustomProperties();
	}

	public void createPageCustomControl( Composite parent )
	{
	    helper.createPageCustomControl(parent);
        // The page is marked complete as soon as its controls exist, so the wizard can finish
        // without any edits to them.
        setPageComplete(true);
	}
}
