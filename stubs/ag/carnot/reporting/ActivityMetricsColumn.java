// Stand-in for the report model's ActivityMetricsColumn: the time (Long, ms) between an event of a "from" activity (or the process start) and an event of a "to" activity.
package ag.carnot.reporting;

import org.w3c.dom.Element;

public class ActivityMetricsColumn extends GroupColumn
{
   private String fromProcessDefinitionID;
   private String fromActivityID;
   private String fromActivityEvent;
   private String toProcessDefinitionID;
   private String toActivityID;
   private String toActivityEvent;

   public ActivityMetricsColumn(View view, String name, String fromProcessDefinitionID,
         String fromActivityID, String fromActivityEvent, String toProcessDefinitionID,
         String toActivityID, String toActivityEvent)
   {
      super(view, name, Long.class, false, true);
      this.fromProcessDefinitionID = fromProcessDefinitionID;
      this.fromActivityID = fromActivityID;
      this.fromActivityEvent = fromActivityEvent;
      this.toProcessDefinitionID = toProcessDefinitionID;
      this.toActivityID = toActivityID;
      this.toActivityEvent = toActivityEvent;
   }

   public boolean isFromActivityDefined()
   {
      return fromActivityID != null;
   }

   public String getFromProcessDefinitionID()
   {
      return fromProcessDefinitionID;
   }

   public void setFromProcessDefinitionID(String value)
   {
      fromProcessDefinitionID = value;
   }

   public String getFromActivityID()
   {
      return fromActivityID;
   }

   public void setFromActivityID(String value)
   {
      fromActivityID = value;
   }

   public String getFromActivityEvent()
   {
      return fromActivityEvent;
   }

   public void setFromActivityEvent(String value)
   {
      fromActivityEvent = value;
   }

   public String getToProcessDefinitionID()
   {
      return toProcessDefinitionID;
   }

   public void setToProcessDefinitionID(String value)
   {
      toProcessDefinitionID = value;
   }

   public String getToActivityID()
   {
      return toActivityID;
   }

   public void setToActivityID(String value)
   {
      toActivityID = value;
   }

   public String getToActivityEvent()
   {
      return toActivityEvent;
   }

   public void setToActivityEvent(String value)
   {
      toActivityEvent = value;
   }

   void write(Element element)
   {
      super.write(element);
      View.set(element, "fromProcessDefinitionID", fromProcessDefinitionID);
      View.set(element, "fromActivityID", fromActivityID);
      View.set(element, "fromActivityEvent", fromActivityEvent);
      View.set(element, "toProcessDefinitionID", toProcessDefinitionID);
      View.set(element, "toActivityID", toActivityID);
      View.set(element, "toActivityEvent", toActivityEvent);
   }
}
