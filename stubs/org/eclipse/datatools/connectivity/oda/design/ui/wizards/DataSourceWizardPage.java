// Stand-in for the ODA designer's data source wizard page: builds its control through the plug-in page's createPageCustomControl.
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class DataSourceWizardPage extends WizardPage
{
   public DataSourceWizardPage(String pageName)
   {
      super(pageName);
   }

   public DataSourceWizardPage(String pageName, String title, ImageDescriptor titleImage)
   {
      super(pageName, title, titleImage);
   }

   public abstract Properties collectCustomProperties();

   public abstract void createPageCustomControl(Composite parent);

   /**
    * Adds no Test Connection button, unlike DTP's page, which shows one below the custom control.
    */
   public void createControl(Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      createPageCustomControl(composite);
      setControl(composite);
   }
}
