/*
 * Holds shared string constants: three property key names, a default charset name, and the
 * identifier string of the data source.
 */
package ag.carnot.oda.processdatabase.ui;

public class ProcessDatabaseConstants
{
   public static String ODA_FOLDER_PROP = "HOME"; //$NON-NLS-1$
   public static String ODA_INCLTYPELINE_PROP = "INCLTYPELINE"; //$NON-NLS-1$
   public static String ODA_CHARSET_PROP = "CHARSET"; //$NON-NLS-1$
   
   public static String ODA_DEFAULT_CHARSET_PROP = "UTF-8"; //$NON-NLS-1$
   
   public static final String DATA_SOURCE_ID = "ag.carnot.oda.processdatabase"; //$NON-NLS-1$
}
