/*
 * Checks both data source pages: the new page lists JDBC drivers and worktime calculators and
 * fills a URL template for the chosen driver, and the edit page splits the saved HOME property
 * into its fields. Saving either page goes through saveRefused, which expects the licence error
 * dialog and returns what the host's finish gave back.
 */
package ag.carnot.oda.processdatabase.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

import ag.carnot.oda.processdatabase.ui.i18n.Messages;
import standin.Designer;

/**
 * The data source pages list drivers and calculators, fill their fields from HOME, and
 * on saving run into the licence check, which refuses.
 */
public class DataSourcePagesTest extends PageTestSupport
{
   /**
    * Driver entries show the class followed by a version in brackets.
    */
   private static final String H2 = "org.h2.Driver (2.2)";

   /**
    * Kept in sorted order because the test sorts the combo items before comparing.
    */
   private static final String[] CALCULATORS = {"ag.carnot.reporting.common.businessCalendar",
         "ag.carnot.reporting.common.standardCalendar"};

   /**
    * Saves through the host's Finish / OK and checks that the licence message was shown.
    */
   private Properties saveRefused() throws Exception
   {
      final String[] message = new String[1];
      final Properties[] result = new Properties[1];
      // The error dialog opens during finish; its second label holds the text compared with the
      // licence message.
      answer("Error", shell -> message[0] = all(shell, Label.class).get(1).getText(),
            () -> result[0] = (Properties) host.finish());
      assertEquals(Messages.getString("wizard.licenseMessage"), message[0]);
      return result[0];
   }

   @Test
   public void newDataSourceListsDriversAndCalculatorsAndIsRefusedByTheLicenceCheck() throws Exception
   {
      open(Designer.newDataSource(null));
      Combo driver = combo(shell(), "Driver class");
      assertTrue(java.util.Arrays.asList(driver.getItems()).contains(H2));
      String[] calculators = combo(shell(), "Worktime calculator").getItems();
      java.util.Arrays.sort(calculators);
      assertArrayEquals(CALCULATORS, calculators);

      select(driver, H2);
      // Choosing H2 fills the URL template with a <database> placeholder, and the password field
      // carries the SWT.PASSWORD style.
      assertEquals("jdbc:h2:<database>", text(shell(), "Database URL").getText());
      assertEquals(SWT.PASSWORD, text(shell(), "Password").getStyle() & SWT.PASSWORD);

      // Closing the driver manager with OK leaves the chosen driver selected.
      answer("JDBC Drivers", shell -> click(button(shell, "OK")),
            () -> click(button(shell(), "Manage Drivers...")));
      assertEquals(H2, driver.getText());

      // A refused new data source returns no HOME.
      assertNull(saveRefused().getProperty("HOME"));
   }

   @Test
   public void editDataSourceFillsEveryFieldFromHomeAndKeepsItWhenRefused() throws Exception
   {
      // A distinct value in every token, so that two swapped tokens fail.
      String home = ";;Archive;org.h2.Driver;jdbc:h2:mem:archive;auditor;"
            + Base64.getEncoder().encodeToString("s3cret".getBytes("UTF-8")) + ";ARCH%;" + CALCULATORS[0]
            + ";HISTORY;north";
      Properties saved = new Properties();
      saved.setProperty("HOME", home);
      open(Designer.editDataSource(null, saved));

      // The fields take HOME tokens 2 to 10 in order; tokens 0 and 1 are empty and the password
      // token is Base64-decoded, giving s3cret.
      assertEquals("Archive", text(shell(), "Data source name").getText());
      assertEquals(H2, combo(shell(), "Driver class").getText());
      assertEquals("jdbc:h2:mem:archive", text(shell(), "Database URL").getText());
      assertEquals("auditor", text(shell(), "Account").getText());
      assertEquals("s3cret", text(shell(), "Password").getText());
      assertEquals("ARCH%", text(shell(), "Schema patterns").getText());
      assertEquals(CALCULATORS[0], combo(shell(), "Worktime calculator").getText());
      assertEquals("HISTORY", text(shell(), "Default schema").getText());
      assertEquals("north", text(shell(), "Partition").getText());

      // The changed account does not reach the returned HOME, which equals the one loaded.
      text(shell(), "Account").setText("somebody");
      assertEquals(home, saveRefused().getProperty("HOME"));
   }
}
