// Stand-in for a report view of process instances: optionally cumulated, open to every kind of user defined column, with optional data, total active time, filter expression and parameters.
package ag.carnot.reporting.views;

import ag.carnot.reporting.ActivityMetricsColumn;
import ag.carnot.reporting.DataColumn;
import ag.carnot.reporting.ForeignDataDescriptor;
import ag.carnot.reporting.ModelPropertyColumn;
import ag.carnot.reporting.PredefinedForeignDataDescriptor;
import ag.carnot.reporting.View;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ProcessInstanceView extends View
{
   public ProcessInstanceView()
   {
      super("Process instances");
      addPredefinedColumn("ProcessInstanceOID", Long.class, false);
      addPredefinedColumn("ProcessID", String.class, false);
      addPredefinedColumn("ProcessName", String.class, false);
      addPredefinedColumn("StartTime", Timestamp.class, false);
      addPredefinedColumn("TerminationTime", Timestamp.class, false);
      addPredefinedColumn("State", String.class, false);
      addPredefinedColumn("Priority", Integer.class, false);
      addPredefinedColumn("StartingUserOID", Long.class, false);
      addPredefinedColumn("RootProcessInstanceOID", Long.class, false);
      addPredefinedColumn("ModelOID", Long.class, false);
      addPredefinedColumn("Duration", Long.class, true);
      addParameter("ProcessID", String.class, "ProcessID", null);
      addParameter("StartTimeFrom", Timestamp.class, "StartTime", null);
      addParameter("StartTimeTo", Timestamp.class, "StartTime", null);
      addParameter("MaxRows", Integer.class, null, "1000");
   }

   public boolean canBeCumulated()
   {
      return true;
   }

   public boolean canUseExpressionBuilder()
   {
      return true;
   }

   public boolean canAddTotalActiveTimeColumn()
   {
      return true;
   }

   public Collection allowsUserDefinedDataColumns()
   {
      return Arrays.asList(new Class[] {DataColumn.class, ActivityMetricsColumn.class,
            ForeignDataDescriptor.class, ModelPropertyColumn.class,
            PredefinedForeignDataDescriptor.class});
   }

   public List getOptionalColumnProvider()
   {
      return Arrays.asList(new Object[] {
         new PredefinedForeignDataDescriptor(this, "StartingUser", "PUBLIC.USER_ACCOUNT.OID",
               "StartingUserOID", true)
               .column("StartingUserAccount", String.class, "PUBLIC.USER_ACCOUNT.ACCOUNT")
               .column("StartingUserFirstName", String.class, "PUBLIC.USER_ACCOUNT.FIRST_NAME")
               .column("StartingUserLastName", String.class, "PUBLIC.USER_ACCOUNT.LAST_NAME"),
         new PredefinedForeignDataDescriptor(this, "RootProcess", "PUBLIC.PROCESS_INSTANCE.OID",
               "RootProcessInstanceOID", true)
               .column("RootProcessID", String.class, "PUBLIC.PROCESS_INSTANCE.PROCESS_ID")
               .column("RootStartTime", Timestamp.class, "PUBLIC.PROCESS_INSTANCE.START_TIME"),
         new PredefinedForeignDataDescriptor(this, "Model", "PUBLIC.MODEL.OID", "ModelOID", false)
               .column("ModelID", String.class, "PUBLIC.MODEL.ID")
               .column("ModelName", String.class, "PUBLIC.MODEL.NAME")});
   }
}
