// Stand-in for the report designer's ExceptionHandler: logs the exception and shows its message in an error dialog.
package org.eclipse.birt.report.designer.internal.ui.util;

import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExceptionHandler
{
   private static Logger log = LogUtils.getLogger(ExceptionHandler.class);

   public static void handle(Throwable e)
   {
      String message = e.getLocalizedMessage();
      log.error(message, e);
      MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message); //$NON-NLS-1$
   }
}
