// Stand-in for the JDBC ODA UI's driver manager dialog: lists the drivers found (class name, URL format).
package com.infinity.bpm.birt.report.data.oda.jdbc.ui.dialogs;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ag.carnot.eclipse.ui.utils.FormBuilder;

import com.infinity.bpm.birt.report.data.oda.jdbc.ui.util.JDBCDriverInformation;
import com.infinity.bpm.birt.report.data.oda.jdbc.ui.util.JdbcToolKit;

public class JdbcDriverManagerDialog extends Dialog
{
   public JdbcDriverManagerDialog(Shell parentShell)
   {
      super(parentShell);
   }

   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      shell.setText("JDBC Drivers");
   }

   /**
    * Lists drivers only; BIRT's driver manager dialog also lets the user add and delete driver JAR
    * files and edit driver entries.
    */
   protected Control createDialogArea(Composite parent)
   {
      Composite composite = (Composite) super.createDialogArea(parent);
      Table table = FormBuilder.createTable(composite, SWT.BORDER | SWT.FULL_SELECTION,
            new String[] {"Driver class", "URL format"}, new int[] {200, 250}, 1);
      for (Iterator i = JdbcToolKit.getJdbcDriversFromODADir(null).iterator(); i.hasNext();)
      {
         JDBCDriverInformation driver = (JDBCDriverInformation) i.next();
         new TableItem(table, SWT.NONE).setText(new String[] {driver.getDriverClassName(),
               driver.getUrlFormat()});
      }
      return composite;
   }
}
