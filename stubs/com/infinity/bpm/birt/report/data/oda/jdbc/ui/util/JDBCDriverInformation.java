// Stand-in for the JDBC ODA UI's JDBCDriverInformation: class name, display string and URL format of one driver.
package com.infinity.bpm.birt.report.data.oda.jdbc.ui.util;

public class JDBCDriverInformation
{
   private final String driverClassName;
   private final String displayString;
   private final String urlFormat;

   public JDBCDriverInformation(String driverClassName, String displayString, String urlFormat)
   {
      this.driverClassName = driverClassName;
      this.displayString = displayString;
      this.urlFormat = urlFormat;
   }

   public String getDriverClassName()
   {
      return driverClassName;
   }

   public String getDisplayString()
   {
      return displayString;
   }

   public String getUrlFormat()
   {
      return urlFormat;
   }
}
