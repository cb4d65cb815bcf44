/*
 * Checks the data set page from choosing a view through to the design it saves: the view class and
 * name, the result columns and parameters, the cumulated and interval options, adding and removing
 * user-defined columns, a view that forces cumulation, and a process database that cannot be
 * reached. Each test opens the page, acts on its controls, finishes, and reads the view back from
 * the design with saved.
 */
package ag.carnot.oda.processdatabase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.ParameterDefinition;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import ag.carnot.oda.processdatabase.ui.wizards.ViewSelectionPage;
import ag.carnot.reporting.ActivityMetricsColumn;
import ag.carnot.reporting.DataColumn;
import ag.carnot.reporting.ForeignDataDescriptor;
import ag.carnot.reporting.ModelPropertyColumn;
import ag.carnot.reporting.View;
import ag.carnot.reporting.views.ProcessInstanceView;

/**
 * The data set page creates a view, edits it and saves it into the design.
 */
public class DataSetPageTest extends PageTestSupport
{
   @Test
   public void newDataSetSavesTheChosenViewWithColumnsAndParameters() throws Exception
   {
      // A null query opens the page with no view, so it cannot complete until one is chosen.
      openDataSet(null);
      ViewSelectionPage page = (ViewSelectionPage) host.getPage();
      assertFalse(page.isPageComplete());
      select(combo(shell(), "View"), "Process instances");
      assertTrue(page.isPageComplete());

      DataSetDesign design = finish();
      View view = saved(design);
      assertEquals(ProcessInstanceView.class, view.getClass());
      // The view takes the data set name Orders.
      assertEquals("Orders", view.getName());
      assertEquals(Arrays.asList("ProcessInstanceOID", "ProcessID", "ProcessName"),
            columnNames(design).subList(0, 3));
      List<String> parameters = new ArrayList<String>();
      for (Object raw : design.getParameters().getParameterDefinitions())
      {
         ParameterDefinition parameter = (ParameterDefinition) raw;
         parameters.add(parameter.getAttributes().getPosition() + " " + parameter.getAttributes().getName()
               + "=" + parameter.getDefaultScalarValue());
      }
      // Each entry is position name=default; only MaxRows has a default, 1000, and positions run 1
      // to 4.
      assertEquals(Arrays.asList("1 ProcessID=null", "2 StartTimeFrom=null", "3 StartTimeTo=null",
            "4 MaxRows=1000"), parameters);
   }

   @Test
   public void cumulatedAndGroupingBeforeAViewIsChosenChangeNothing() throws Exception
   {
      openDataSet(null);
      // Before a view exists, Cumulated and the grouping dialog change nothing, so the view chosen
      // afterwards is not cumulated.
      click(button(shell(), "Cumulated"));
      answer("Group By Columns", shell -> click(button(shell, "OK")),
            () -> click(button(shell(), "Edit Grouping...")));
      select(combo(shell(), "View"), "Process instances");
      assertFalse(saved(finish()).isCumulated());
   }

   @Test
   public void editDataSetChangesOptionsAndAddsColumnsOfEachKind() throws Exception
   {
      openDataSet(newDataSet("Process instances"));
      // Process instances offers 11 predefined columns; the tree has five category nodes, one per
      // kind of user-defined column including Optional Data.
      assertEquals(11, after(shell(), "Predefined columns", Table.class).getItemCount());
      Tree tree = after(shell(), "User-defined columns", Tree.class);
      assertEquals(5, tree.getItemCount());

      click(button(shell(), "Cumulated"));
      // The interval combo is found by its Month entry and is enabled once Cumulated is checked.
      Combo intervals = comboWith(shell(), "Month");
      assertTrue(intervals.isEnabled());
      select(intervals, "Month");
      click(button(shell(), "Add total active time of the process"));
      // Added in this order, the columns are numbered on from 11 across categories: DataColumn11,
      // ActivityMetrics12, ForeignData13, ModelProperty14.
      for (String category : new String[] {"Process Data", "Activity Metrics", "Foreign Data", "Model Property"})
      {
         select(tree, category);
         click(button(shell(), "Add"));
      }
      item(tree, "Process Data", "DataColumn11");
      item(tree, "Foreign Data", "ForeignData13");

      DataSetDesign design = finish();
      View view = saved(design);
      assertTrue(view.isCumulated());
      // The Month entry is stored as month.
      assertEquals("month", view.getIntervalType());
      assertTrue(view.isAddingTotalActiveTimeColumn());
      assertTrue(view.findGroupColumnByName("DataColumn11") instanceof DataColumn);
      assertTrue(view.findGroupColumnByName("ActivityMetrics12") instanceof ActivityMetricsColumn);
      assertTrue(view.findGroupColumnByName("ModelProperty14") instanceof ModelPropertyColumn);
      // Foreign data becomes a column provider rather than a group column, so it is read from the
      // provider list.
      assertEquals("ForeignData13", ((ForeignDataDescriptor) view.getColumnProvider().get(0)).getName());
      // The total active time option adds its own result column TotalActiveTime.
      assertTrue(columnNames(design).containsAll(Arrays.asList("DataColumn11", "ActivityMetrics12",
            "ModelProperty14", "TotalActiveTime")));
   }

   @Test
   public void removeTakesColumnsAndProvidersOutOfTheView() throws Exception
   {
      openDataSet(newDataSet("Process instances"));
      Tree tree = after(shell(), "User-defined columns", Tree.class);
      select(tree, "Process Data");
      click(button(shell(), "Add"));
      select(tree, "Foreign Data");
      click(button(shell(), "Add"));
      select(tree, "Model Property");
      click(button(shell(), "Add"));
      // Saved and reopened so that Remove acts on stored columns, numbered DataColumn11,
      // ForeignData12 and ModelProperty13.
      String query = finish().getQueryText();

      openDataSet(query);
      tree = after(shell(), "User-defined columns", Tree.class);
      select(tree, "Process Data", "DataColumn11");
      click(button(shell(), "Remove"));
      select(tree, "Foreign Data", "ForeignData12");
      click(button(shell(), "Remove"));
      // Removing DataColumn11 leaves Process Data with no children.
      assertEquals(0, item(tree, "Process Data").getItemCount());

      DataSetDesign design = finish();
      View view = saved(design);
      assertNull(view.findGroupColumnByName("DataColumn11"));
      assertTrue(view.getColumnProvider().isEmpty());
      assertFalse(columnNames(design).contains("DataColumn11"));
      // The model property column that was not removed is still saved.
      assertTrue(columnNames(design).contains("ModelProperty13"));
   }

   @Test
   public void viewThatMustBeCumulatedAndAllowsNoUserDefinedColumns() throws Exception
   {
      // Activity statistics must be cumulated: the box is checked and disabled, grouping stays
      // editable and the user-defined column buttons are disabled.
      openDataSet(newDataSet("Activity statistics"));
      Button cumulated = button(shell(), "Cumulated");
      assertTrue(cumulated.getSelection());
      assertFalse(cumulated.isEnabled());
      assertTrue(button(shell(), "Edit Grouping...").isEnabled());
      for (String name : new String[] {"Add", "Remove", "Edit", "Use expression builder"})
      {
         assertFalse(name, button(shell(), name).isEnabled());
      }
      assertEquals(0, after(shell(), "User-defined columns", Tree.class).getItemCount());
      assertTrue(saved(finish()).isCumulated());
   }

   @Test
   public void unreachableProcessDatabaseIsReportedAndThePageStaysUsable() throws Exception
   {
      Properties properties = sampleDataSource();
      // HOME holds tokens separated by ';'; the -1 limit keeps trailing empty tokens so the join
      // rebuilds the same count, and token 6 is the Base64-encoded password.
      String[] tokens = properties.getProperty("HOME").split(";", -1);
      tokens[6] = Base64.getEncoder().encodeToString("wrong".getBytes("UTF-8"));
      properties.setProperty("HOME", String.join(";", tokens));
      final String[] message = new String[1];
      // The error dialog opens while the page is opened; its second label carries the message.
      answer("Error", shell -> message[0] = all(shell, Label.class).get(1).getText(),
            () -> open(standin.Designer.dataSet(null, properties, "Orders", null)));
      assertTrue(message[0], message[0].contains("Wrong user name or password"));

      // After the error the view combo still works and the page completes.
      select(combo(shell(), "View"), "Process instances");
      assertTrue(((ViewSelectionPage) host.getPage()).isPageComplete());
      assertTrue(saved(finish()) instanceof ProcessInstanceView);
   }
}
