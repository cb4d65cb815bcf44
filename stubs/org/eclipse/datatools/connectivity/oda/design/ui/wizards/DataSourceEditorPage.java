// Stand-in for the ODA designer's data source property page: builds its control through createAndInitCustomControl and collects the properties on OK.
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class DataSourceEditorPage extends PropertyPage
{
   private Properties dataSourceProperties = new Properties();

   public DataSourceEditorPage()
   {
      noDefaultAndApplyButton();
   }

   /**
    * The host hands in the data source's properties before the control is created.
    */
   public void setDataSourceProperties(Properties dataSourceProperties)
   {
      this.dataSourceProperties = dataSourceProperties;
   }

   /**
    * The properties handed in, or after OK the ones the page collected.
    */
   public Properties getDataSourceProperties()
   {
      return dataSourceProperties;
   }

   protected abstract void createAndInitCustomControl(Composite parent, Properties profileProps);

   public abstract Properties collectCustomProperties(Properties dataSourceProps);

   protected Control createContents(Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      createAndInitCustomControl(composite, dataSourceProperties);
      return composite;
   }

   public boolean performOk()
   {
      dataSourceProperties = collectCustomProperties(dataSourceProperties);
      return true;
   }
}
