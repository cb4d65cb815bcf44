// Stand-in for the ODA designer's data set wizard page: hands the page the design to edit and collects it on Finish.
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class DataSetWizardPage extends WizardPage
{
   private DataSetDesign initializationDesign;

   public DataSetWizardPage(String pageName)
   {
      super(pageName);
   }

   public DataSetDesign getInitializationDesign()
   {
      return initializationDesign;
   }

   /**
    * The host hands in the design before the control is created.
    */
   public void setInitializationDesign(DataSetDesign design)
   {
      initializationDesign = design;
   }

   public abstract void createPageCustomControl(Composite parent);

   protected abstract DataSetDesign collectDataSetDesign(DataSetDesign design);

   /**
    * What the host calls on Finish.
    */
   public DataSetDesign collectDesign()
   {
      return collectDataSetDesign(initializationDesign);
   }

   public void createControl(Composite parent)
   {
      // The page sets its control itself.
      createPageCustomControl(parent);
   }
}
