package ag.carnot.oda.processdatabase.ui.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>
 * Helper class to access message resources.
 * </p>
 */
public class Messages
{
   private static final String BUNDLE_NAME = "ag.carnot.oda.processdatabase.ui.i18n.messages"; //$NON-NLS-1$

   /**
    * The bundle loads once, when the class is first used; if it cannot be found, getBundle throws
    * MissingResourceException and the class fails to initialize.
    */
   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
         .getBundle(BUNDLE_NAME);

   private Messages()
   {      
   }

   public static ResourceBundle getResourceBundle()
   {
      return RESOURCE_BUNDLE;
   }
   
   /**
    * <p>
    * Retrieves a message string for the current Locale. If the message key can't be found,
    * a string of the form "!" + &lt;key&gt; + "!" is returned.
    * </p>
    * 
    * @param key The message identifier.
    * @return The message string for the current Locale or a string of the form "!" + &lt;key&gt; + "!"
    *         if the string for the key could not be found.
    */
   public static String getString(String key)
   {
      String message = null;
      try
      {
         // Only a missing key falls back below; a null key still throws NullPointerException.
         message = RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         message = '!' + key + '!';
      }
      return message;
   }
      
   /**
    * <p>
    * Retrieves a message string for the current Locale, formatted using the given arguments.
    * If the message key can't be found, a string of the form "!" + &lt;key&gt; + "!" is returned.
    * </p>
    * 
    * @param key The message identifier.
    * @param arguments An array of arguments that are inserted into the message string according
    *                  to the format definition of <code>java.text.MessageFormat</code>.
    * 
    * @return The formatted message string for the current locale.
    * 
    * @see java.text.MessageFormat
    */
   public static String getFormattedString(String key, Object[] arguments)
   {
      // The fallback text also goes through MessageFormat. Single quotes in bundle text are quote
      // characters there, so a literal apostrophe must be written twice.
      return MessageFormat.format(getString(key), arguments);
   }
   
}
