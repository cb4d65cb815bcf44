/*
 * Data source property page that hands all its work to a ProcessDatabaseDataSourceHelper created
 * with this page. To build the controls, it gives the helper the profile properties, then creates
 * the controls and then initializes them. Collecting returns the helper's properties and ignores
 * the ones passed in.
 */
package ag.carnot.oda.processdatabase.ui.property;

import ag.carnot.oda.processdatabase.ui.helper.ProcessDatabaseDataSourceHelper;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPropertyPage;

public class ProcessDatabasePropertyPage extends DataSourceEditorPage
      implements IWorkbenchPropertyPage
{
   private ProcessDatabaseDataSourceHelper helper;

   public ProcessDatabasePropertyPage()
   {
      helper = new ProcessDatabaseDataSourceHelper(this);
   }

   public Properties collectCustomProperties(Properties dataSourceProps)
   {
      return helper.collectCustomProperties();
   }

   protected void createAndInitCustomControl(Composite parent,
         Properties profileProps)
   {
      helper.setInitialProperties(profileProps);

      helper.createPageCustomControl(parent);

      helper.initPageCustomControl();
   }
}
