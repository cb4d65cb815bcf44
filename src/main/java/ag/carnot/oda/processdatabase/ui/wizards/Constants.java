/*
 * String keys and a UTF-8 default charset for the ODA data source settings.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

public class Constants
{
   public static String ODAHOME = "HOME";
   public static String ODA_INCLTYPELINE = "INCLTYPELINE";
   public static String ODA_CHARSET = "CHARSET";
   public static String ODA_DEFAULT_CHARSET = "UTF-8";
}
