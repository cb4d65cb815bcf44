/*
 * Base class for JUnit tests that drive data set pages on a live SWT display. Once per class it
 * calls Designer.startPlatform and caches the default Display, and each test gets a watchdog.
 * Tests open a HostDialog without blocking, find widgets by walking the control tree by label,
 * text or item, fire the SWT events a user's input would cause, and read the outcome from finish.
 * A dialog that a click opens is handled by answer, which scans the display's shells from
 * timerExec while the trigger waits; nested answer calls share the static EXPECTED set of titles
 * still awaited.
 */
package ag.carnot.oda.processdatabase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import ag.carnot.reporting.View;
import standin.Designer;
import standin.HostDialog;

/**
 * Starts the designer stand-in as its main does, opens pages in its host window and drives their
 * widgets; a modal dialog is answered from Display.timerExec while the click that opened it waits.
 */
public abstract class PageTestSupport
{
   protected interface ShellAction
   {
      void run(Shell shell) throws Exception;
   }

   protected interface Step
   {
      void run() throws Exception;
   }

   /**
    * Shared by every test of the class, set once in startDesigner; all widget helpers and timers
    * run against it.
    */
   protected static Display display;

   /**
    * Titles of the dialogs that some running answer call is still waiting for, so that a poller of
    * an inner call leaves an outer call's dialog alone instead of failing on it.
    */
   private static final Set<String> EXPECTED = new HashSet<String>();

   /**
    * The dialog last opened through open; closeHost closes it after each test, and it stays null
    * in a test that opened none.
    */
   protected HostDialog host;

   /**
    * Set only by the watchdog; JUnit makes a new instance per test, so it starts false in each
    * test.
    */
   private boolean overTime;

   /**
    * Bounds each test: past the limit every shell is closed, again each second, and the test fails,
    * so that a modal dialog that no test answers cannot block the run.
    */
   private final Runnable watchdog = new Runnable()
   {
      // Runs only while the display dispatches events, such as inside a modal dialog's loop, which
      // is where closing shells unblocks a waiting test.
      public void run()
      {
         overTime = true;
         for (Shell shell : display.getShells())
         {
            shell.close();
         }
         // Reschedules itself, so a dialog that reopens after being closed is closed again a
         // second later.
         display.timerExec(1000, this);
      }
   };

   @BeforeClass
   public static void startDesigner() throws Exception
   {
      Designer.startPlatform();
      display = Display.getDefault();
   }

   @Before
   public void startWatchdog()
   {
      display.timerExec(60000, watchdog);
   }

   @After
   public void closeHost()
   {
      // A negative delay cancels the timer; without this the self-rescheduling watchdog would keep
      // closing the shells of later tests.
      display.timerExec(-1, watchdog);
      if (host != null && host.getShell() != null)
      {
         host.close();
      }
      // Checked after the host is closed, so an overdue test still leaves no window behind.
      assertFalse("the test ran past its limit, a dialog was left open", overTime);
   }

   protected static Properties sampleDataSource() throws Exception
   {
      Properties properties = new Properties();
      // A missing resource gives a null stream, and Properties.load then throws
      // NullPointerException.
      try (InputStream in = PageTestSupport.class.getResourceAsStream("/sample-datasource.properties"))
      {
         properties.load(in);
      }
      return properties;
   }

   protected HostDialog open(HostDialog dialog)
   {
      host = dialog;
      // With blocking off, open hands back control so the test can go on driving the widgets on
      // this same thread.
      dialog.setBlockOnOpen(false);
      dialog.open();
      return dialog;
   }

   /**
    * Opens the data set page on the sample data source, for a new data set when query is null.
    */
   protected HostDialog openDataSet(String query) throws Exception
   {
      return open(Designer.dataSet(null, sampleDataSource(), "Orders", query));
   }

   protected DataSetDesign finish()
   {
      return (DataSetDesign) host.finish();
   }

   /**
    * Creates a data set of the view with that label and returns its query text.
    */
   protected String newDataSet(String viewLabel) throws Exception
   {
      openDataSet(null);
      // The view is chosen in the combo that follows the "View" label, which fires the selection
      // listeners as a user's choice would.
      select(combo(shell(), "View"), viewLabel);
      return finish().getQueryText();
   }

   protected static View saved(DataSetDesign design)
   {
      // The saved query text is the XML-encoded View, so parsing it back shows what the page
      // stored.
      return View.readFromXMLEncoded(design.getQueryText());
   }

   protected static List<String> columnNames(DataSetDesign design)
   {
      List<String> names = new ArrayList<String>();
      // The list is raw, so each element is cast to ColumnDefinition.
      for (Object column : design.getPrimaryResultSet().getResultSetColumns().getResultColumnDefinitions())
      {
         names.add(((ColumnDefinition) column).getAttributes().getName());
      }
      return names;
   }

   protected Shell shell()
   {
      return host.getShell();
   }

   /**
    * Runs trigger; the dialog titled title that it opens is handed to action, and closed. Any other
    * dialog that opens meanwhile, unless an enclosing answer waits for it, fails the test.
    */
   protected static void answer(final String title, final ShellAction action, Step trigger)
         throws Exception
   {
      // Shells open before the trigger, such as the host or an outer answer's dialog, are never
      // handed to action or closed by this poller.
      final List<Shell> before = Arrays.asList(display.getShells());
      // One-element arrays let the anonymous poller write results that this method reads after the
      // trigger returns.
      final Throwable[] failure = new Throwable[1];
      // Index 0 records that the dialog was found and handed to action; index 1 that the trigger
      // has returned, which stops the poller.
      final boolean[] seenAndDone = new boolean[2];
      EXPECTED.add(title);
      // Polls every 100 ms; it can only fire while the trigger waits inside an event loop, such as
      // that of the modal dialog it opened.
      display.timerExec(100, new Runnable()
      {
         public void run()
         {
            // Once answer has returned, the next firing ends here without rescheduling, so the
            // poller dies.
            if (seenAndDone[1])
            {
               return;
            }
            for (Shell candidate : display.getShells())
            {
               // A shell not yet made visible is left for a later poll.
               if (candidate.isDisposed() || !candidate.isVisible() || before.contains(candidate))
               {
                  continue;
               }
               // Only the first dialog with the title goes to action; a later one with the same
               // title is still in EXPECTED and so is skipped.
               if (title.equals(candidate.getText()) && !seenAndDone[0])
               {
                  seenAndDone[0] = true;
                  try
                  {
                     // An exception thrown here would escape into the dialog's event loop, so it
                     // is kept and rethrown once the trigger returns.
                     action.run(candidate);
                  }
                  catch (Throwable e)
                  {
                     failure[0] = e;
                  }
               }
               else if (!EXPECTED.contains(candidate.getText()))
               {
                  // The stray dialog is still closed below, so the trigger can finish and the
                  // failure is reported afterwards; a later failure replaces an earlier one.
                  failure[0] = new AssertionError("unexpected dialog " + candidate.getText());
               }
               else
               {
                  continue;
               }
               // Action may already have closed the dialog, and closing a disposed shell would
               // throw.
               if (!candidate.isDisposed())
               {
                  candidate.close();
               }
            }
            display.timerExec(100, this);
         }
      });
      try
      {
         trigger.run();
      }
      finally
      {
         // In finally, so a failing trigger still stops the poller and frees its title for other
         // answer calls.
         seenAndDone[1] = true;
         EXPECTED.remove(title);
      }
      if (failure[0] != null)
      {
         throw new AssertionError(failure[0]);
      }
      // Fails when the trigger returned without the dialog ever appearing.
      assertTrue("dialog " + title + " opened", seenAndDone[0]);
   }

   /**
    * Depth-first, the root before its children in getChildren order; the helpers below take the
    * first match in this order.
    */
   protected static <T extends Control> List<T> all(Control root, Class<T> type)
   {
      List<T> result = new ArrayList<T>();
      if (type.isInstance(root))
      {
         result.add(type.cast(root));
      }
      if (root instanceof Composite)
      {
         for (Control child : ((Composite) root).getChildren())
         {
            result.addAll(all(child, type));
         }
      }
      return result;
   }

   protected static Button button(Control root, String text)
   {
      for (Button button : all(root, Button.class))
      {
         // Compared as given, so a mnemonic ampersand in the button text must be part of text.
         if (text.equals(button.getText()))
         {
            return button;
         }
      }
      throw new AssertionError("no button " + text);
   }

   /**
    * The control that stands right after the label with that text.
    */
   protected static <T extends Control> T after(Control root, String label, Class<T> type)
   {
      for (Label candidate : all(root, Label.class))
      {
         if (label.equals(candidate.getText()))
         {
            // Relies on the label and its control being adjacent children of one parent, as in a
            // grid form row: for a "View" label followed by a Combo, indexOf gives the label's
            // slot and +1 the combo. A label in the last slot throws IndexOutOfBoundsException,
            // and a following control of another type throws ClassCastException.
            List<Control> siblings = Arrays.asList(candidate.getParent().getChildren());
            return type.cast(siblings.get(siblings.indexOf(candidate) + 1));
         }
      }
      throw new AssertionError("no label " + label);
   }

   protected static Text text(Control root, String label)
   {
      return after(root, label, Text.class);
   }

   protected static Combo combo(Control root, String label)
   {
      return after(root, label, Combo.class);
   }

   protected static Combo comboWith(Control root, String item)
   {
      for (Combo combo : all(root, Combo.class))
      {
         // The first combo in tree order that offers the item is returned, whatever its label.
         if (Arrays.asList(combo.getItems()).contains(item))
         {
            return combo;
         }
      }
      throw new AssertionError("no combo with " + item);
   }

   protected static void select(Combo combo, String item)
   {
      int index = Arrays.asList(combo.getItems()).indexOf(item);
      assertTrue(item + " in " + Arrays.toString(combo.getItems()), index >= 0);
      // Setting the selection in code sends no SWT event, so the Selection event a user's choice
      // causes is sent by hand.
      combo.select(index);
      combo.notifyListeners(SWT.Selection, new Event());
   }

   /**
    * Clicks a push button, or toggles a check box, as the user does.
    */
   protected static void click(Button button)
   {
      // A user cannot click a disabled button, so the test fails here instead of sending the
      // event.
      assertTrue(button.getText() + " enabled", button.isEnabled());
      if ((button.getStyle() & SWT.CHECK) != 0)
      {
         // The check state flips before the event, as with a real click, so listeners read the new
         // state; only CHECK style toggles.
         button.setSelection(!button.getSelection());
      }
      button.notifyListeners(SWT.Selection, new Event());
   }

   protected static TreeItem item(Tree tree, String... path)
   {
      TreeItem[] items = tree.getItems();
      TreeItem found = null;
      for (String name : path)
      {
         found = null;
         for (TreeItem candidate : items)
         {
            if (name.equals(candidate.getText()))
            {
               // No break, so when two siblings share a text the last one is used.
               found = candidate;
            }
         }
         assertNotNull("tree node " + name + " in " + Arrays.toString(items), found);
         // Expanding as the user does lets a viewer create the node's children.
         Event expand = new Event();
         expand.item = found;
         // Sent before the children are read at each level, so lazily filled nodes have their
         // items when the next name is looked up.
         tree.notifyListeners(SWT.Expand, expand);
         items = found.getItems();
      }
      return found;
   }

   protected static void select(Table table, String... items)
   {
      List<String> texts = new ArrayList<String>();
      for (TableItem item : table.getItems())
      {
         texts.add(item.getText());
      }
      int[] indices = new int[items.length];
      for (int n = 0; n < items.length; n++)
      {
         // Matched on the first column's text; the first row with that text is chosen.
         indices[n] = texts.indexOf(items[n]);
         assertTrue(items[n] + " in " + texts, indices[n] >= 0);
      }
      // Like Combo.select, this sends no Selection event.
      table.setSelection(indices);
   }

   protected static List<String> texts(Table table, int column)
   {
      List<String> texts = new ArrayList<String>();
      for (TableItem item : table.getItems())
      {
         texts.add(item.getText(column));
      }
      return texts;
   }

   protected static void check(TreeItem item)
   {
      item.setChecked(true);
      Event event = new Event();
      // A Selection event with detail CHECK and the item is what a check-box tree sends when its
      // box is clicked, which is how JFace check-box viewers notice the change.
      event.detail = SWT.CHECK;
      event.item = item;
      item.getParent().notifyListeners(SWT.Selection, event);
   }

   protected static void select(Tree tree, String... path)
   {
      tree.setSelection(item(tree, path));
   }

   /**
    * Selects the row as a click does and types text into the in-place editor that opens on it.
    */
   protected static void editCell(Composite parent, Item row, String text)
   {
      if (parent instanceof Tree)
      {
         ((Tree) parent).setSelection((TreeItem) row);
      }
      else
      {
         ((Table) parent).setSelection((TableItem) row);
      }
      Event click = new Event();
      click.item = row;
      // The Selection event with the row is what an in-place editor listens for to open its Text
      // on that row.
      parent.notifyListeners(SWT.Selection, click);
      List<Text> editors = all(parent, Text.class);
      // The editor must be the only Text under parent, else the count check fails rather than
      // typing into the wrong field.
      assertEquals(1, editors.size());
      // setText sends a Modify event, as typing does.
      editors.get(0).setText(text);
   }

   /**
    * Double-clicks a tree node as the user does.
    */
   protected static void doubleClick(TreeItem node)
   {
      node.getParent().setSelection(node);
      Event click = new Event();
      click.item = node;
      // DefaultSelection is the event SWT sends for a double click or Enter on a tree item.
      node.getParent().notifyListeners(SWT.DefaultSelection, click);
   }
}
