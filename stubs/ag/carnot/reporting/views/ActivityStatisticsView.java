// Stand-in for a report view of activity statistics: always cumulated per interval, predefined columns only.
package ag.carnot.reporting.views;

import ag.carnot.reporting.View;

import java.sql.Timestamp;
import java.util.Arrays;

public class ActivityStatisticsView extends View
{
   public ActivityStatisticsView()
   {
      super("Activity statistics");
      Object processId = addPredefinedColumn("ProcessID", String.class, false);
      Object activityId = addPredefinedColumn("ActivityID", String.class, false);
      addPredefinedColumn("ActivityName", String.class, false);
      addPredefinedColumn("IntervalStart", Timestamp.class, false);
      addPredefinedColumn("InstanceCount", Long.class, true);
      addPredefinedColumn("AverageDuration", Double.class, true);
      addPredefinedColumn("MaximumDuration", Long.class, true);
      addParameter("ProcessID", String.class, "ProcessID", null);
      setGroupByGroupColumns(Arrays.asList(new Object[] {processId, activityId}));
   }

   public boolean canBeCumulated()
   {
      return true;
   }

   public boolean mustBeCumulated()
   {
      return true;
   }
}
