/*
 * Drives each user-defined column dialog reached from the data set page and checks what the saved
 * view holds afterwards. A test opens a data set and picks a category or column in the
 * user-defined columns tree. It answers the dialog that Add or Edit opens, then reads the view
 * back from the finished design, and several tests reopen the saved query to check that the dialog
 * shows the stored values again. The tree field is shared state set by editSaved, so add and edit
 * only work after it has run, and names such as DataColumn11 are the ones Add gives a fresh
 * column.
 */
package ag.carnot.oda.processdatabase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import ag.carnot.reporting.ActivityMetricsColumn;
import ag.carnot.reporting.Column;
import ag.carnot.reporting.DataColumn;
import ag.carnot.reporting.EnumStructDataColumn;
import ag.carnot.reporting.ForeignDataColumn;
import ag.carnot.reporting.ForeignDataDescriptor;
import ag.carnot.reporting.ModelPropertyColumn;
import ag.carnot.reporting.PredefinedForeignDataDescriptor;
import ag.carnot.reporting.StructDataColumn;
import ag.carnot.reporting.StructDataDescriptor;
import ag.carnot.reporting.View;

/**
 * The column dialogs, opened from the data set page, edit the view through the sample
 * process database and its model; the change shows in the saved query text.
 */
public class ColumnDialogsTest extends PageTestSupport
{
   /**
    * Process data combo entry for a structured data whose type has nested elements; choosing it
    * fills the Column name field with Customer.
    */
   private static final String CUSTOMER = "Customer (Customer): CustomerType";

   /**
    * Tree of the most recently opened page; each editSaved call replaces it, so a test that
    * reopens the design must call editSaved again before edit.
    */
   private Tree tree;

   /**
    * Opens the data set page for a saved query and keeps the tree found by its User-defined
    * columns label.
    */
   private void editSaved(String query) throws Exception
   {
      openDataSet(query);
      tree = after(shell(), "User-defined columns", Tree.class);
   }

   /**
    * The category node is selected first because Add puts the new column under the selected node.
    */
   private void add(String category)
   {
      select(tree, category);
      click(button(shell(), "Add"));
   }

   /**
    * Selects the node at the given path before the Edit click, which is passed to answer as the
    * step that opens the dialog titled title; action then runs against that dialog.
    */
   private void edit(String title, ShellAction action, String... node) throws Exception
   {
      select(tree, node);
      answer(title, action, () -> click(button(shell(), "Edit")));
   }

   /**
    * Turns columns into name:type strings using the simple class name, for example a column born
    * of type java.sql.Date gives born:Date.
    */
   private static List<String> names(List columns)
   {
      List<String> names = new ArrayList<String>();
      for (Object column : columns)
      {
         names.add(((Column) column).getName() + ":" + ((Column) column).getType().getSimpleName());
      }
      return names;
   }

   @Test
   public void groupingMovesAndOrdersColumnsAndKeepsTheEmptyGroupValuesFlag() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      click(button(shell(), "Cumulated"));
      answer("Group By Columns", shell ->
      {
         Table available = after(shell, "Available columns", Table.class);
         Table grouped = after(shell, "Group by columns", Table.class);
         // Each > appends the selected column to the group list, giving ProcessID, State,
         // ProcessName after the three moves.
         select(available, "ProcessID");
         click(button(shell, ">"));
         select(available, "State");
         click(button(shell, ">"));
         select(available, "ProcessName");
         click(button(shell, ">"));
         // Down on ProcessID gives State, ProcessID, ProcessName; Up on ProcessName then gives
         // State, ProcessName, ProcessID, which the assertion reads from column 0.
         select(grouped, "ProcessID");
         click(button(shell, "Down"));
         select(grouped, "ProcessName");
         click(button(shell, "Up"));
         assertEquals(Arrays.asList("State", "ProcessName", "ProcessID"), texts(grouped, 0));
         // < takes ProcessName back out, so only State and ProcessID are saved, in that order,
         // together with the empty group values flag.
         select(grouped, "ProcessName");
         click(button(shell, "<"));
         click(button(shell, "Provide empty group values"));
         click(button(shell, "OK"));
      }, () -> click(button(shell(), "Edit Grouping...")));

      View view = saved(finish());
      assertEquals(Arrays.asList("State:String", "ProcessID:String"), names(view.getGroupByGroupColumns()));
      assertTrue(view.isProvidingEmptyGroupValues());
   }

   @Test
   public void structuredDataColumnTakesTheCheckedElementsAndShowsThemAgain() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      add("Process Data");
      edit("Process Data Column", shell ->
      {
         select(combo(shell, "Process data"), CUSTOMER);
         assertEquals("Customer", text(shell, "Column name").getText());
         Tree elements = all(shell, Tree.class).get(0);
         // Checking address also checks its descendants, as the lat check below shows; each
         // checked leaf becomes a column of its own.
         check(item(elements, "birthDate"));
         check(item(elements, "lastContact"));
         check(item(elements, "address"));
         assertTrue(item(elements, "address", "geo", "lat").getChecked());
         // Renames the birthDate column to born; the reopened dialog shows the name in column 3 of
         // the element tree.
         editCell(elements, item(elements, "birthDate"), "born");
         click(button(shell, "OK"));
      }, "Process Data", "DataColumn11");

      DataSetDesign design = finish();
      View view = saved(design);
      // The column DataColumn11 is replaced by a structured data provider, so no group column of
      // that name remains.
      assertNull(view.findGroupColumnByName("DataColumn11"));
      // The view had no providers before, so the new one is at index 0.
      StructDataDescriptor customer = (StructDataDescriptor) view.getColumnProvider().get(0);
      assertEquals("Customer", customer.getDataId());
      List<String> columns = new ArrayList<String>();
      for (Object column : customer.getGroupColumns())
      {
         // Pairs each column's XPath with its name and type, e.g.
         // address/geo/lat=address_geo_lat:Double; columns left unnamed join the path steps with
         // underscores.
         columns.add(((StructDataColumn) column).getXpath() + "=" + names(Arrays.asList(column)).get(0));
      }
      // Sorted so the comparison does not depend on the order in which the provider keeps its
      // columns.
      columns.sort(null);
      assertEquals(Arrays.asList("address/city=address_city:String", "address/geo/lat=address_geo_lat:Double",
            "address/geo/lon=address_geo_lon:Double", "address/street=address_street:String",
            "birthDate=born:Date", "lastContact=lastContact:Timestamp"), columns);
      // A date element gives java.sql.Date, while lastContact gives Timestamp.
      assertEquals(java.sql.Date.class, view.findGroupColumnByName("born").getType());
      assertTrue(columnNames(design).contains("born"));

      // Reopens the saved query; the column is now found under its provider name Customer, not
      // DataColumn11.
      editSaved(design.getQueryText());
      edit("Process Data Column", shell ->
      {
         assertEquals(CUSTOMER, combo(shell, "Process data").getText());
         Tree elements = all(shell, Tree.class).get(0);
         assertEquals("born", item(elements, "birthDate").getText(3));
         // address was checked and name was not, so only the former shows checked again.
         assertTrue(item(elements, "address").getChecked());
         assertFalse(item(elements, "name").getChecked());
         click(button(shell, "Cancel"));
      }, "Process Data", "Customer");
   }

   @Test
   public void primitiveAndEnumerationDataColumnsAndAnInvalidNameThatChangesNothing() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      add("Process Data");
      edit("Process Data Column", shell ->
      {
         select(combo(shell, "Process data"), CUSTOMER);
         Tree elements = all(shell, Tree.class).get(0);
         // This rename belongs to the Customer elements and must not survive the switch to another
         // data.
         editCell(elements, item(elements, "name"), "customerName");
         select(combo(shell, "Process data"), "Invoice (Invoice Document): Document");
         // Any cell editor still open after the switch gets text that must not reach the saved
         // column.
         for (Text editor : all(elements, Text.class))
         {
            editor.setText("late");
         }
         // The last choice wins: a plain java.util.Date data, saved below as a DataColumn of type
         // Timestamp.
         select(combo(shell, "Process data"), "DueDate (Due Date): java.util.Date");
         click(button(shell, "OK"));
      }, "Process Data", "DataColumn11");
      add("Process Data");
      edit("Process Data Column", shell ->
      {
         // An enumeration type gives an EnumStructDataColumn typed String, which is saved under
         // the name Priority1.
         select(combo(shell, "Process data"), "Priority (Priority): PriorityType");
         click(button(shell, "OK"));
      }, "Process Data", "DataColumn12");
      add("Process Data");
      edit("Process Data Column", shell ->
      {
         select(combo(shell, "Process data"), "OrderId (Order Id): java.lang.Long");
         // A name with a space is refused, so OK leaves the dialog open and the column keeps the
         // name DataColumn13 and no data id.
         text(shell, "Column name").setText("order id");
         click(button(shell, "OK"));
         assertFalse("the dialog stays open", shell.isDisposed());
      }, "Process Data", "DataColumn13");

      View view = saved(finish());
      DataColumn dueDate = (DataColumn) view.findGroupColumnByName("DueDate");
      assertEquals(Timestamp.class, dueDate.getType());
      assertEquals("DueDate", dueDate.getDataId());
      EnumStructDataColumn priority = (EnumStructDataColumn) view.findGroupColumnByName("Priority1");
      assertEquals(String.class, priority.getType());
      DataColumn unchanged = (DataColumn) view.findGroupColumnByName("DataColumn13");
      assertNull(unchanged.getDataId());
      assertNull(view.findGroupColumnByName("order id"));
   }

   @Test
   public void columnsWhoseDataActivitiesOrJoinColumnAreGoneStillOpen() throws Exception
   {
      // Built directly on the view so that its columns can refer to data, processes, activities
      // and a join column named Gone that match nothing in the sample model.
      View view = View.readFromXMLEncoded(newDataSet("Process instances"));
      view.addGroupColumn(new DataColumn(view, "Old", Long.class, "Gone"));
      view.addGroupColumn(new ActivityMetricsColumn(view, "OldCycle", "GoneProcess", "Gone", "START",
            "OrderProcess", "Gone", "COMPLETION"));
      view.addColumnProvider(new ForeignDataDescriptor(view, "Regions", null, "Gone", true));
      editSaved(view.getXMLSpecificationEncoded());
      edit("Process Data Column", shell ->
      {
         // A stored value with no match shows as an empty combo, and the dialog still opens.
         assertEquals("", combo(shell, "Process data").getText());
         click(button(shell, "Cancel"));
      }, "Process Data", "Old");
      edit("Activity Metrics Column", shell ->
      {
         assertEquals("", combo(shell, "From").getText());
         assertEquals("", combo(shell, "To").getText());
         // Choosing only To is not enough; OK needs both ends before it closes the dialog.
         select(combo(shell, "To"), "OrderProcess.EnterOrder (Enter Order)");
         click(button(shell, "OK"));
         assertFalse("without a from entry the dialog stays open", shell.isDisposed());
      }, "Activity Metrics", "OldCycle");
      edit("Foreign Data Column", shell ->
      {
         assertEquals("", combo(shell, "View join column").getText());
         click(button(shell, "Cancel"));
      }, "Foreign Data", "Regions");
   }

   @Test
   public void activityMetricsColumnStoresFromAndToActivitiesWithTheirEvents() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      add("Activity Metrics");
      edit("Activity Metrics Column", shell ->
      {
         text(shell, "Column name").setText("OrderCycle");
         // With a name but no To activity OK is refused.
         click(button(shell, "OK"));
         assertFalse("without a to activity the dialog stays open", shell.isDisposed());
         // Two activities share the name Check Credit; the process.activity prefix tells the
         // entries apart.
         assertTrue(Arrays.asList(combo(shell, "To").getItems()).containsAll(Arrays.asList(
               "OrderProcess.CheckCredit (Check Credit)", "OrderProcess.RecheckCredit (Check Credit)")));
         assertEquals("Current process", combo(shell, "From").getText());
         select(combo(shell, "From"), "OrderProcess.EnterOrder (Enter Order)");
         select(combo(shell, "To"), "ComplaintProcess.ResolveComplaint (Resolve Complaint)");
         List<Button> events = new ArrayList<Button>();
         for (Button box : all(shell, Button.class))
         {
            if ("Start event".equals(box.getText()))
            {
               events.add(box);
            }
         }
         // The two boxes are both labelled Start event; after these clicks the stored From event
         // is COMPLETION and the To event START, so the first box ends unchecked and the second
         // checked.
         click(events.get(0));
         click(events.get(1));
         click(button(shell, "OK"));
      }, "Activity Metrics", "ActivityMetrics11");

      String query = finish().getQueryText();
      ActivityMetricsColumn column = (ActivityMetricsColumn) View.readFromXMLEncoded(query)
            .findGroupColumnByName("OrderCycle");
      // Six values in order: from process, activity and event, then the same for to.
      assertEquals(Arrays.asList("OrderProcess", "EnterOrder", "COMPLETION", "ComplaintProcess",
            "ResolveComplaint", "START"), Arrays.asList(column.getFromProcessDefinitionID(),
            column.getFromActivityID(), column.getFromActivityEvent(), column.getToProcessDefinitionID(),
            column.getToActivityID(), column.getToActivityEvent()));

      editSaved(query);
      edit("Activity Metrics Column", shell ->
      {
         // The stored ids come back as the combo entries process.activity (name).
         assertEquals("OrderProcess.EnterOrder (Enter Order)", combo(shell, "From").getText());
         assertEquals("ComplaintProcess.ResolveComplaint (Resolve Complaint)", combo(shell, "To").getText());
         click(button(shell, "Cancel"));
      }, "Activity Metrics", "OrderCycle");
   }

   @Test
   public void foreignDataStoresColumnsAliasesAndJoinAndShowsThemAgain() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      add("Foreign Data");
      edit("Foreign Data Column", shell ->
      {
         text(shell, "Foreign data name").setText("Customers");
         select(combo(shell, "Foreign table"), "PUBLIC.CUSTOMER");
         Table available = after(shell, "Available columns", Table.class);
         // Columns are listed as NAME TYPE; the stored name drops the type and is qualified by the
         // table, e.g. NAME VARCHAR(40) becomes PUBLIC.CUSTOMER.NAME.
         select(available, "NAME VARCHAR(40)", "CREDIT DECIMAL(10,2)");
         click(button(shell, ">"));
         Table used = after(shell, "Used columns", Table.class);
         // The alias of NAME is edited in the row found by its text in column 0; CREDIT keeps its
         // column name as alias.
         editCell(used, used.getItem(texts(used, 0).indexOf("NAME VARCHAR(40)")), "CustomerName");
         select(combo(shell, "Foreign join column"), "ID BIGINT");
         select(combo(shell, "View join column"), "ProcessInstanceOID");
         // The click toggles the box, and the assertion below shows the saved descriptor without
         // an outer join.
         click(button(shell, "Use outer join"));
         click(button(shell, "OK"));
      }, "Foreign Data", "ForeignData11");

      DataSetDesign design = finish();
      ForeignDataDescriptor customers = (ForeignDataDescriptor) saved(design).getColumnProvider().get(0);
      assertEquals("Customers", customers.getName());
      // The join column ID BIGINT is stored qualified by its table and without its type.
      assertEquals("PUBLIC.CUSTOMER.ID", customers.getQualifiedForeignJoinColumnName());
      assertEquals("ProcessInstanceOID", customers.getJoinColumnName());
      assertFalse(customers.isUseOuterJoin());
      List<String> columns = new ArrayList<String>();
      for (Object column : customers.getGroupColumns())
      {
         columns.add(((ForeignDataColumn) column).getQualifiedForeignColumnName() + "="
               + names(Arrays.asList(column)).get(0));
      }
      columns.sort(null);
      // DECIMAL(10,2) is read back as BigDecimal and VARCHAR as String.
      assertEquals(Arrays.asList("PUBLIC.CUSTOMER.CREDIT=CREDIT:" + BigDecimal.class.getSimpleName(),
            "PUBLIC.CUSTOMER.NAME=CustomerName:String"), columns);
      assertTrue(columnNames(design).contains("CustomerName"));

      editSaved(design.getQueryText());
      edit("Foreign Data Column", shell ->
      {
         assertEquals("PUBLIC.CUSTOMER", combo(shell, "Foreign table").getText());
         Table used = after(shell, "Used columns", Table.class);
         // Column 1 of the used table holds the aliases.
         List<String> aliases = texts(used, 1);
         aliases.sort(null);
         assertEquals(Arrays.asList("CREDIT", "CustomerName"), aliases);
         assertEquals("ID BIGINT", combo(shell, "Foreign join column").getText());
         assertEquals("ProcessInstanceOID", combo(shell, "View join column").getText());
         click(button(shell, "Cancel"));
      }, "Foreign Data", "Customers");
   }

   @Test
   public void foreignDataWithoutJoinColumnKeepsItsOldName() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      add("Foreign Data");
      edit("Foreign Data Column", shell ->
      {
         // A name is typed, but with no join column chosen the saved descriptor keeps
         // ForeignData11.
         text(shell, "Foreign data name").setText("Regions");
         select(combo(shell, "Foreign table"), "PUBLIC.REGION");
         select(after(shell, "Available columns", Table.class), "NAME VARCHAR(40)", "COUNTRY VARCHAR(40)");
         click(button(shell, ">"));
         Table used = after(shell, "Used columns", Table.class);
         // COUNTRY gets an alias and is then moved back, so neither it nor its alias is saved.
         editCell(used, used.getItem(texts(used, 0).indexOf("COUNTRY VARCHAR(40)")), "Land");
         select(used, "COUNTRY VARCHAR(40)");
         click(button(shell, "<"));
         // Open cell editors are filled after the removal; their text must not reach any saved
         // column.
         for (Text editor : all(used, Text.class))
         {
            editor.setText("late");
         }
         click(button(shell, "OK"));
      }, "Foreign Data", "ForeignData11");

      ForeignDataDescriptor regions = (ForeignDataDescriptor) saved(finish()).getColumnProvider().get(0);
      assertEquals("ForeignData11", regions.getName());
      assertNull(regions.getQualifiedForeignJoinColumnName());
      assertEquals(Arrays.asList("NAME:String"), names(regions.getGroupColumns()));
   }

   @Test
   public void modelPropertyColumnStoresItsFullNameAndAnEmptyOneAsNone() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      add("Model Property");
      edit("Model Property Column", shell ->
      {
         text(shell, "Column name").setText("ModelVersion");
         text(shell, "Property full name").setText("model.version");
         click(button(shell, "OK"));
      }, "Model Property", "ModelProperty11");
      String query = finish().getQueryText();
      ModelPropertyColumn column = (ModelPropertyColumn) View.readFromXMLEncoded(query)
            .findGroupColumnByName("ModelVersion");
      assertEquals("model.version", column.getPropertyFullName());

      editSaved(query);
      edit("Model Property Column", shell ->
      {
         assertEquals("model.version", text(shell, "Property full name").getText());
         // An empty full name is stored as null, not as an empty string.
         text(shell, "Property full name").setText("");
         click(button(shell, "OK"));
      }, "Model Property", "ModelVersion");
      column = (ModelPropertyColumn) saved(finish()).findGroupColumnByName("ModelVersion");
      assertNull(column.getPropertyFullName());
   }

   @Test
   public void optionalDataAddsTheNewlyCheckedProviders() throws Exception
   {
      editSaved(newDataSet("Process instances"));
      answer("Add Optional Data", shell ->
      {
         // The dialog's first table has three check boxes; checking the first adds the
         // StartingUser provider.
         List<Button> boxes = all(all(shell, Table.class).get(0), Button.class);
         assertEquals(3, boxes.size());
         boxes.get(0).setSelection(true);
         click(button(shell, "OK"));
      }, () -> add("Optional Data"));
      // Looks up the StartingUser node that the first OK added under Optional Data.
      item(tree, "Optional Data", "StartingUser");
      answer("Add Optional Data", shell ->
      {
         Button first = all(all(shell, Table.class).get(0), Button.class).get(0);
         // A provider already in the view shows checked and disabled, so pressing OK again cannot
         // add it twice.
         assertTrue(first.getSelection());
         assertFalse(first.isEnabled());
         click(button(shell, "OK"));
      }, () -> add("Optional Data"));

      DataSetDesign design = finish();
      View view = saved(design);
      // One provider despite two OKs.
      assertEquals(1, view.getColumnProvider().size());
      assertTrue(view.getColumnProvider().get(0) instanceof PredefinedForeignDataDescriptor);
      // The provider's column StartingUserAccount is among the design's result columns.
      assertTrue(columnNames(design).contains("StartingUserAccount"));
   }
}
