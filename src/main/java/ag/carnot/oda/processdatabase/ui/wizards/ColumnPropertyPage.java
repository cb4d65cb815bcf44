/*
 * Base JFace dialog for column property editors. It holds the context they need: the process model
 * and its ModelType, the BIRT property node and tree viewer that show the column, the ODA data set
 * design and a database definition. Callers fill this context through the setters before opening
 * the dialog, and subclasses read it while building and applying their controls.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.metadata.DatabaseDefinition;
import ag.carnot.workflow.model.IModel;
import ag.carnot.workflow.model.carnot.ModelType;

import org.eclipse.birt.report.designer.data.ui.property.PropertyNode;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;

public abstract class ColumnPropertyPage extends Dialog
{
   private static Logger log = LogUtils.getLogger(ColumnPropertyPage.class);
   
   /**
    * Subclasses read this model when filling their controls; it is null until setProcessModel is
    * called.
    */
   private transient IModel processModel;

   private transient PropertyNode node;

   /**
    * Subclasses refresh this viewer after relabelling the property node, and only when a node is
    * set.
    */
   private TreeViewer propertyTreeViewer;
   
   private transient DataSetDesign dataSetDesign = null;

   private ModelType processModelType;
   
   /**
    * Protected so subclasses can read it directly; the class offers a setter for it but no getter.
    */
   protected DatabaseDefinition databaseDefinition;

   public ColumnPropertyPage(Shell parentShell)
   {
      super(parentShell);
   }

   protected DataSetDesign getDataSetDesign()
   {
      return dataSetDesign;
   }

   public void setDataSetDesign(DataSetDesign dataSetDesign)
   {
      this.dataSetDesign = dataSetDesign;
   }

   public IModel getProcessModel()
   {
      return processModel;
   }

   public void setProcessModel(IModel model)
   {
      log.debug("=> setProcessModel(" + model + ")"); 
      
      this.processModel = model;
   }

   public ModelType getProcessModelType()
   {
      return processModelType;
   }

   public void setProcessModelType(ModelType processModelType)
   {
      log.debug("=> setProcessModelType(" + processModelType + ")"); 
      this.processModelType = processModelType;
   }

   public PropertyNode getPropertyNode()
   {
      return node;
   }

   public void setPropertyNode(PropertyNode node)
   {
      this.node = node;
   }

   public TreeViewer getPropertyTreeViewer()
   {
      return propertyTreeViewer;
   }

   public void setPropertyTreeViewer(TreeViewer propertyTreeViewer)
   {
      this.propertyTreeViewer = propertyTreeViewer;
   }

   public void setDatabaseDefinition(DatabaseDefinition databaseDefinition)
   {
      this.databaseDefinition = databaseDefinition;
   }
}
