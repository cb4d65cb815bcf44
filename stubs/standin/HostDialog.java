// Stand-in for the report designer's page host: shows one page of the plug-in with Finish (OK) and Cancel and keeps what the page hands back.
package standin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HostDialog extends Dialog implements IWizardContainer
{
   private final IDialogPage page;

   private final String title;

   private Object result;

   private Label messageLabel;

   public HostDialog(Shell parent, String title, IDialogPage page)
   {
      super(parent);
      setShellStyle(getShellStyle() | SWT.RESIZE);
      this.title = title;
      this.page = page;
   }

   public IDialogPage getPage()
   {
      return page;
   }

   /**
    * What the page handed back on Finish: Properties for the data source pages, the DataSetDesign
    * for the data set page; null before Finish.
    */
   public Object getResult()
   {
      return result;
   }

   /**
    * Does what the Finish (OK) button does: collects the page's result, closes, returns the result.
    */
   public Object finish()
   {
      if (page instanceof DataSourceWizardPage)
      {
         result = ((DataSourceWizardPage) page).collectCustomProperties();
      }
      else if (page instanceof DataSourceEditorPage)
      {
         ((DataSourceEditorPage) page).performOk();
         result = ((DataSourceEditorPage) page).getDataSourceProperties();
      }
      else
      {
         result = ((DataSetWizardPage) page).collectDesign();
      }
      setReturnCode(OK);
      close();
      return result;
   }

   protected void okPressed()
   {
      finish();
   }

   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      shell.setText(title);
   }

   protected Control createDialogArea(Composite parent)
   {
      if (page instanceof IWizardPage)
      {
         // A wizard page reaches its shell and buttons through its wizard's container.
         Wizard wizard = new Wizard()
         {
            public boolean performFinish()
            {
               return true;
            }
         };
         wizard.addPage((IWizardPage) page);
         wizard.setContainer(this);
      }
      Composite area = (Composite) super.createDialogArea(parent);
      messageLabel = new Label(area, SWT.WRAP);
      messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      page.createControl(area);
      Control control = page.getControl();
      if (control.getLayoutData() == null)
      {
         control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      }
      updateMessage();
      return area;
   }

   protected void createButtonsForButtonBar(Composite parent)
   {
      createButton(parent, IDialogConstants.OK_ID, page instanceof IWizardPage
            ? IDialogConstants.FINISH_LABEL : IDialogConstants.OK_LABEL, true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
      updateButtons();
   }

   public IWizardPage getCurrentPage()
   {
      return page instanceof IWizardPage ? (IWizardPage) page : null;
   }

   /**
    * Does nothing in this stub, unlike the IWizardContainer contract, under which the given page
    * becomes the one shown.
    */
   public void showPage(IWizardPage page)
   {
   }

   public void updateButtons()
   {
      Button finishButton = getButton(IDialogConstants.OK_ID);
      if (finishButton != null && page instanceof IWizardPage)
      {
         finishButton.setEnabled(((IWizardPage) page).isPageComplete());
      }
   }

   public void updateMessage()
   {
      if (messageLabel != null && !messageLabel.isDisposed())
      {
         String message = page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage();
         messageLabel.setText(message == null ? "" : message); //$NON-NLS-1$
      }
   }

   public void updateTitleBar()
   {
      updateMessage();
   }

   /**
    * Does nothing in this stub, unlike the IWizardContainer contract, under which the window title
    * is refreshed from the current wizard.
    */
   public void updateWindowTitle()
   {
   }

   /**
    * The fork and cancelable flags are ignored here: the runnable runs on the calling thread with
    * a NullProgressMonitor, whereas the IWizardContainer contract runs it in a separate thread
    * when fork is true.
    */
   public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
         throws InvocationTargetException, InterruptedException
   {
      runnable.run(new NullProgressMonitor());
   }
}
