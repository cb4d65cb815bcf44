/*
 * Builds and backs a form on a dialog page for a JDBC-based data source: text fields plus two
 * combo viewers, one listing JDBC drivers from JdbcToolKit and one listing extensions of a
 * worktime-calculator extension point. One Properties object carries the state.
 * setInitialProperties merges incoming values, initPageCustomControl splits the ODAHOME value into
 * the fields, and collectCustomProperties writes them back as the single semicolon-joined string
 * that getEncoding builds. createPageCustomControl must run before initPageCustomControl or any
 * getter, because those use the widget fields it assigns. A ReportingPlugin encoding check guards
 * saving; its failure becomes a SemanticException carrying the license message.
 */
package ag.carnot.oda.processdatabase.ui.helper;

import ag.carnot.base.StringUtils;
import ag.carnot.eclipse.ui.utils.FormBuilder;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import ag.carnot.oda.processdatabase.ui.wizards.Constants;
import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;
import ag.carnot.reporting.common.plugin.ReportingPlugin;
import ag.carnot.reporting.utils.EncodingChecker;
import ag.carnot.reporting.utils.Tokenizer;
import ag.carnot.utils.xml.InvalidEncodingException;

import com.infinity.bpm.birt.report.data.oda.jdbc.ui.dialogs.JdbcDriverManagerDialog;
import com.infinity.bpm.birt.report.data.oda.jdbc.ui.util.JDBCDriverInformation;
import com.infinity.bpm.birt.report.data.oda.jdbc.ui.util.JdbcToolKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.birt.report.designer.internal.ui.util.ExceptionHandler;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProcessDatabaseDataSourceHelper
{
   /**
    * Shared by all instances; it logs the stored location at debug level and reports a missing
    * extension point.
    */
   private static Logger log = LogUtils.getLogger(ProcessDatabaseDataSourceHelper.class);
   
   /**
    * Owning page; its shell parents the driver manager dialog and the busy indicator.
    */
   private DialogPage parentPage;

   /**
    * Widget fields stay null until createPageCustomControl assigns them.
    */
   private transient Text dataSourceNameText = null;
   private transient ComboViewer driverClassNameViewer = null;
   private transient Text databaseURLText = null;
   private transient Text databaseAccountText = null;
   private transient Text databasePasswordText = null;
   private transient Text databaseDefaultSchemaText = null;
   private transient Text databasePartitionText = null;
   private transient Text schemaPatterns = null;
   private transient ComboViewer worktimeCalculatorViewer = null;
   private transient Button manageButton = null;
   
   /**
    * Loaded once when the class initialises and used as the message of the SemanticException
    * thrown by checkEncoding.
    */
   private static String LICENSE_MESSAGE = Messages.getString("wizard.licenseMessage"); //$NON-NLS-1$
 
   
   /**
    * Passed to JdbcToolKit each time the driver list is loaded, both at startup and after the
    * manager dialog closes.
    */
   private static final String JDBC_EXTENSION_ID = "org.eclipse.birt.report.data.oda.jdbc";  //$NON-NLS-1$
   
   
   /**
    * Assigned in createPageCustomControl and read again by initPageCustomControl to resolve a
    * saved calculator identifier back to its extension.
    */
   private IExtensionPoint point;


   /**
    * Both the incoming and the saved values live here; collectCustomProperties hands out this same
    * object.
    */
   private Properties properties = new Properties();


   public ProcessDatabaseDataSourceHelper(DialogPage parentPage)
   {
      super();
      this.parentPage = parentPage;
   }


   public Composite createPageCustomControl(Composite parent)
   {
      parent.setLayout(new GridLayout());
      Composite mainComposite = FormBuilder.createComposite(parent, 1);
      
      Composite mainGroup = FormBuilder.createComposite(mainComposite, 2);
      dataSourceNameText = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.dataSourceName")).getText(); //$NON-NLS-1$
      driverClassNameViewer = (ComboViewer) FormBuilder.createComboViewer(mainGroup, Messages.getString("label.driverClassName"), Collections.EMPTY_LIST).getViewer(); //$NON-NLS-1$
      driverClassNameViewer.setContentProvider(new ArrayContentProvider());
      // Elements are cast to JDBCDriverInformation, so the viewer input must hold only those.
      driverClassNameViewer.setLabelProvider(new LabelProvider(){
         public String getText(Object element)
         {
            JDBCDriverInformation driverInfo = (JDBCDriverInformation)element;
            return driverInfo.getDisplayString();
         }
      });
      // Choosing a driver replaces whatever is in the URL field with that driver's URL format, but
      // only when the format is non-empty.
      driverClassNameViewer.addSelectionChangedListener(new ISelectionChangedListener(){

         public void selectionChanged(SelectionChangedEvent event)
         {
            StructuredSelection selection = (StructuredSelection)event.getSelection();
            if (selection != null)
            {
               JDBCDriverInformation driverInfo = (JDBCDriverInformation)selection.getFirstElement();
               if (driverInfo!= null && !StringUtils.isEmpty(driverInfo.getUrlFormat()))
               {
                  databaseURLText.setText(driverInfo.getUrlFormat());
               }
            }
         }});
      // An empty name only sets the list and selects nothing, so the listener above, which writes
      // to databaseURLText (still null at this point), is not triggered.
      initializeDriverClassViewer(""); //$NON-NLS-1$

      databaseURLText = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.databaseURL")).getText(); //$NON-NLS-1$
      databaseAccountText = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.databaseAccount")).getText(); //$NON-NLS-1$
      databasePasswordText = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.databasePassword"), true).getText(); //$NON-NLS-1$
      databaseDefaultSchemaText = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.databaseDefaultSchema")).getText(); //$NON-NLS-1$
      databasePartitionText = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.databasePartition")).getText(); //$NON-NLS-1$

      
      worktimeCalculatorViewer = (ComboViewer) FormBuilder.createComboViewer(mainGroup, Messages.getString("label.worktimeCalculator"), Collections.EMPTY_LIST).getViewer(); //$NON-NLS-1$
      worktimeCalculatorViewer.setContentProvider(new ArrayContentProvider());
      worktimeCalculatorViewer.setLabelProvider(new LabelProvider(){
         public String getText(Object element)
         {
            IExtension extension = (IExtension)element;
            return extension.getUniqueIdentifier();
         }
      });
      // Each extension on this point becomes one combo entry, labelled by its unique identifier.
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      point = registry.getExtensionPoint("ag.carnot.reporting.common.worktimeCalculator"); //$NON-NLS-1$
      if (point==null)
         log.error("Extension point not found."); //$NON-NLS-1$
      IExtension[] extensions= point.getExtensions();
      ArrayList list = new ArrayList();
      for (int i = 0; i < extensions.length; i++) 
      {
         list.add(extensions[i]);
      }     
      worktimeCalculatorViewer.setInput(list);
      
      schemaPatterns = FormBuilder.createLabeledText(mainGroup, Messages.getString("label.schemaPatterns")).getText();
      
      FormBuilder.createComposite(mainGroup, 1);
      
      Composite buttonGroup = FormBuilder.createComposite(mainGroup, 2);
      // The button stays disabled while the driver manager dialog is open, and the finally block
      // re-enables it even if opening the dialog throws.
      manageButton = FormBuilder.createButton(buttonGroup, Messages.getString("label.manageButton"), new SelectionListener(){ //$NON-NLS-1$

         public void widgetDefaultSelected(SelectionEvent e)
         {
            widgetSelected(e);
         }

         public void widgetSelected(SelectionEvent e)
         {
            final JdbcDriverManagerDialog dlg = new JdbcDriverManagerDialog(getShell());
            try
            {
               manageButton.setEnabled(false);
               // The driver list is reloaded only when the dialog closes with OK.
               if ( dlg.open() == Dialog.OK )
               {
                  // The runnable runs on the calling thread while the busy cursor shows; when
                  // there is no shell, a null display is passed.
                  BusyIndicator.showWhile( getShell() == null ? null: getShell().getDisplay(),
                        new Runnable() {
                          public void run() {
                        	  // Read before setInput replaces the viewer's elements, so the
                        	  // earlier choice can be matched by class name in the reloaded list.
                        	  final String currentDriverClassName = getDriverClassName();
                        	  
                        	  List lst = JdbcToolKit.getJdbcDriversFromODADir( JDBC_EXTENSION_ID );                        	 
                        	  driverClassNameViewer.setInput(lst);
                        	  for ( Iterator itr = lst.iterator( ); itr.hasNext( ); )
                        	  {
                        		  JDBCDriverInformation driverInfo = (JDBCDriverInformation)itr.next(); 
                        		  // Matching is by class name; if nothing matches, no selection is
                        		  // made. Re-selecting fires the driver listener, which resets the
                        		  // URL field to the driver's URL format when it has one.
                        		  if (driverInfo.getDriverClassName().equals(currentDriverClassName))
                        		  {
                        			  // Found previously selected item still in list                        			  
                        			  driverClassNameViewer.setSelection(new StructuredSelection(driverInfo),true);
                        			  break;
                        		  }
                        	  }
                          }
                        }
                    );
               }
            }
            finally
            {
               manageButton.setEnabled(true);
            }            
         }});

      // Unconditionally enables the URL, account and password fields.
      refreshOnParameterSelection();

      return mainComposite;
      
   }

   
   /**
    * Expects setInitialProperties and createPageCustomControl to have run first. A failed encoding
    * check is ignored here because savePage reports it.
    */
   public void initPageCustomControl()
   {
      try
      {
         checkEncoding();
      }
      catch (SemanticException exc)
      {
         // license problems are reported when the page is saved
      }
      String location = properties.getProperty(Constants.ODAHOME);
      log.debug("Location is " + location); //$NON-NLS-1$
      // Tokens follow the layout built by getEncoding: 0 is the JNDI path, 1 is empty, and 2
      // through 10 are the name, driver, URL, account, encoded password, schema patterns,
      // calculator id, default schema and partition.
      Tokenizer tokenizer = new Tokenizer(location);
      dataSourceNameText.setText(tokenizer.getToken(2));
      
      initializeDriverClassViewer(tokenizer.getToken(3));
      // This must come after the driver selection above, since selecting a driver fires the
      // listener that puts the driver's URL format into this field; writing the saved URL
      // afterwards keeps it.
      databaseURLText.setText(tokenizer.getToken(4));
      databaseAccountText.setText(tokenizer.getToken(5));
      // The password is stored encoded and is decoded here; an empty result leaves the field
      // untouched.
      String password = EncodingChecker.instance().checkDecoding(tokenizer.getToken(6));
      if (!StringUtils.isEmpty(password))
         databasePasswordText.setText(password);
      schemaPatterns.setText(tokenizer.getToken(7));
      // An empty token means no worktime calculator was chosen, so no selection is made; nor is one
      // made for a calculator that is no longer installed.
      if (!StringUtils.isEmpty(tokenizer.getToken(8)) && point.getExtension(tokenizer.getToken(8)) != null)
         worktimeCalculatorViewer.setSelection(new StructuredSelection(point.getExtension(tokenizer.getToken(8))),true);
      // Default schema and partition sit last, after the calculator id, as tokens 9 and 10.
      databaseDefaultSchemaText.setText(tokenizer.getToken(9));
      databasePartitionText.setText(tokenizer.getToken(10));
   }
   
   
   /**
    * Sets the initial values in the form. These are passed as string
    */
   public void setInitialProperties(Properties dataSourceProps)
   {
      // Keys already present are overwritten and all other keys are kept.
      properties.putAll(dataSourceProps);
   }
   
   /**
    * The boolean from savePage is ignored; on failure the error has already been shown and the
    * properties come back without a new ODAHOME value.
    */
   public Properties collectCustomProperties()
   {
      savePage();
      return properties;
   }
   
   /**
    * getEncoding runs checkEncoding a second time, so the second catch also covers an encoding
    * failure that happens between the two calls.
    */
   private boolean savePage()
   {
      try
      {
         checkEncoding();
      }
      catch (SemanticException e)
      {
         ExceptionHandler.handle(e);
         return false;
      }
      try
      {
         properties.setProperty(Constants.ODAHOME, getEncoding());
         
         return true;
      }
      catch (SemanticException e)
      {
         ExceptionHandler.handle(e);
      }
      
      return false;
      
   }
   
   /**
    * Loads the drivers and selects the first one whose class name equals the given name; an empty
    * name leaves the viewer with no selection. A successful selection fires the driver listener.
    */
   private void initializeDriverClassViewer(final String initialDriverClassName)
   {
	   List lst = JdbcToolKit.getJdbcDriversFromODADir( JDBC_EXTENSION_ID );                        	 
	   driverClassNameViewer.setInput(lst);
	   if (!StringUtils.isEmpty(initialDriverClassName))
	   {
		   for ( Iterator itr = lst.iterator( ); itr.hasNext( ); )
		   {
			   JDBCDriverInformation driverInfo = (JDBCDriverInformation)itr.next(); 
			   if (driverInfo.getDriverClassName().equals(initialDriverClassName))
			   {
				   // Found previously selected item still in list                        			  
				   driverClassNameViewer.setSelection(new StructuredSelection(driverInfo),true);
				   break;
			   }
		   }
	   }      
   }
   
   private void refreshOnParameterSelection()   
   {
      databaseURLText.setEnabled(true);
      databaseAccountText.setEnabled(true);
      databasePasswordText.setEnabled(true);
   }

   
   /**
    * Returns "" when no driver is selected, so the encoded string keeps every later field at its
    * token position.
    */
   private String getDriverClassName()
   {
      Object item = ((StructuredSelection)driverClassNameViewer.getSelection()).getFirstElement();
      if (item == null)
      {
         return ""; //$NON-NLS-1$
      }
      else
      {
         return ((JDBCDriverInformation)item).getDriverClassName() ;
      }
   }
   
   public String getDatabaseURL()
   {
      return databaseURLText.getText();
   }

   public String getDatabaseAccount()
   {
      return databaseAccountText.getText();
   }

   public String getDatabasePassword()
   {
      return databasePasswordText.getText();
   }

   public String getDataSourceName()
   {
      return dataSourceNameText.getText();
   }

   public String getDatabaseDefaultSchema()
   {
      return databaseDefaultSchemaText.getText();
   }

   public String getDatabasePartition()
   {
      return databasePartitionText.getText();
   }

   
   public String getSchemaPatterns()
   {
      return schemaPatterns.getText();
   }

   /**
    * Always empty, so the encoded string always begins with ";;".
    */
   public String getJNDIPath()
   {
      return ""; //$NON-NLS-1$
   }
      
   /**
    * Like getDriverClassName, returns "" when no calculator is selected, and initPageCustomControl
    * skips selection for that empty token.
    */
   public String getWorktimeCalculatorExtensionIdentifier()
   {
      Object item = ((StructuredSelection)worktimeCalculatorViewer.getSelection()).getFirstElement();
      if (item == null)
      {
         return ""; //$NON-NLS-1$
      }
      else
      {
         return ((IExtension)item).getUniqueIdentifier() ;
      }
   }
   
   /**
    * Shell of the owning page.
    */
   private Shell getShell()
   {
      return parentPage.getShell();
   }
      
   /**
    * Converts the plugin's InvalidEncodingException into a SemanticException whose message is the
    * license text, using the messages resource bundle.
    */
   private void checkEncoding() throws SemanticException
   {
      try
      {
         ReportingPlugin.checkEncoding("ReportDesigner"); //$NON-NLS-1$
      }
      catch (InvalidEncodingException ex)
      {
         throw new SemanticException("ag.carnot.oda.processdatabase.ui", //$NON-NLS-1$
                LICENSE_MESSAGE, Messages.getResourceBundle());
      }      
   }
   
   
   /**
    * Checks the encoding first, then joins the fields with ";" in a fixed order. For example, name
    * ds1, driver a.Driver, URL jdbc:x, account u, and nothing else set give
    * ";;ds1;a.Driver;jdbc:x;u;<encoded password>;;;;", which is 11 tokens numbered 0 to 10.
    */
   public String getEncoding() throws SemanticException
   {
      checkEncoding();

      return getJNDIPath()
      + ";" + ";" //$NON-NLS-1$ //$NON-NLS-2$
      + getDataSourceName() + ";" //$NON-NLS-1$
      + getDriverClassName() + ";" //$NON-NLS-1$
      + getDatabaseURL() + ";" //$NON-NLS-1$
      + getDatabaseAccount() + ";" //$NON-NLS-1$
      + EncodingChecker.instance().checkEncoding(getDatabasePassword()) + ";" //$NON-NLS-1$
      + getSchemaPatterns() + ";" //$NON-NLS-1$
      + getWorktimeCalculatorExtensionIdentifier() + ";" //$NON-NLS-1$
      + getDatabaseDefaultSchema() + ";" //$NON-NLS-1$
      + getDatabasePartition()
      ;
   }

}
