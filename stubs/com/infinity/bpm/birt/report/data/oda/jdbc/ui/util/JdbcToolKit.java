// Stand-in for the JDBC ODA UI's JdbcToolKit: lists the JDBC drivers on the class path, URL formats from jdbc-drivers.properties.
package com.infinity.bpm.birt.report.data.oda.jdbc.ui.util;

import java.io.InputStream;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import ag.carnot.reporting.LogUtils;
import ag.carnot.reporting.Logger;

public class JdbcToolKit
{
   private static final Logger log = LogUtils.getLogger(JdbcToolKit.class);

   /**
    * The id is ignored and ServiceLoader supplies the drivers; BIRT's toolkit scans JARs in the
    * ODA plug-in's drivers folder.
    */
   public static List getJdbcDriversFromODADir(String id)
   {
      Properties urlFormats = new Properties();
      try (InputStream in = JdbcToolKit.class.getResourceAsStream("/jdbc-drivers.properties"))
      {
         if (in != null)
         {
            urlFormats.load(in);
         }
      }
      catch (Exception e)
      {
         log.error("Cannot read jdbc-drivers.properties", e);
      }
      List result = new ArrayList();
      for (Driver driver : ServiceLoader.load(Driver.class))
      {
         String name = driver.getClass().getName();
         result.add(new JDBCDriverInformation(name, name + " (" + driver.getMajorVersion() + "."
               + driver.getMinorVersion() + ")", urlFormats.getProperty(name, "")));
      }
      return result;
   }
}
