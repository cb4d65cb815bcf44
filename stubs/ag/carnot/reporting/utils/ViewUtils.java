// Stand-in for the reporting ViewUtils: resolves filter expression identifiers and parameter references against a view.
package ag.carnot.reporting.utils;

import ag.carnot.reporting.GroupColumn;
import ag.carnot.reporting.Parameter;
import ag.carnot.reporting.View;

import java.util.Iterator;

public class ViewUtils
{
   public static final String PARAMETER_PREFIX = "DataSetParameter.";

   /**
    * A group column by name or full name (case-insensitive), or the column a parameter of that
    * name is tied to; null if none.
    */
   public static GroupColumn findGroupColumnByIdentifier(View view, String identifier)
   {
      for (Iterator iter = view.getGroupColumns().iterator(); iter.hasNext();)
      {
         GroupColumn column = (GroupColumn) iter.next();
         if (identifier.equalsIgnoreCase(column.getName())
               || identifier.equalsIgnoreCase(column.getFullName()))
         {
            return column;
         }
      }
      for (Iterator iter = view.getParameters().iterator(); iter.hasNext();)
      {
         Parameter parameter = (Parameter) iter.next();
         if (identifier.equalsIgnoreCase(parameter.getName()) && parameter.getColumnID() != null
               && !identifier.equalsIgnoreCase(parameter.getColumnID()))
         {
            return findGroupColumnByIdentifier(view, parameter.getColumnID());
         }
      }
      return null;
   }

   /**
    * Accepts "DataSetParameter.x", with or without "${" and "}", where x is a parameter of the
    * view; throws a RuntimeException otherwise.
    */
   public static void validateParameterExpression(View view, String expression)
   {
      String text = expression.trim();
      if (text.startsWith("${") && text.endsWith("}"))
      {
         text = text.substring(2, text.length() - 1).trim();
      }
      if (!text.startsWith(PARAMETER_PREFIX))
      {
         throw new RuntimeException("Unsupported parameter expression: " + expression
               + " (expected ${" + PARAMETER_PREFIX + "<name>})");
      }
      String name = text.substring(PARAMETER_PREFIX.length()).trim();
      if (view.getParameterByName(name) == null)
      {
         throw new RuntimeException("Unknown parameter: " + name);
      }
   }
}
