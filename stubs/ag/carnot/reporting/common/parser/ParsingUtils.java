// Stand-in for the reporting filter expression parser: collects the identifiers and the ${...} parameter expressions of an SQL-like filter expression.
package ag.carnot.reporting.common.parser;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ParsingUtils
{
   private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] {"AND", "OR",
         "NOT", "IN", "LIKE", "BETWEEN", "IS", "NULL", "TRUE", "FALSE", "ESCAPE"}));

   /**
    * Identifier to the position of its first occurrence.
    */
   public static Map getIdentifiers(String expression)
         throws RecognitionException, TokenStreamException
   {
      return scan(expression)[0];
   }

   /**
    * Inner text of each ${...} to the position of its first occurrence.
    */
   public static Map getExpressions(String expression)
         throws RecognitionException, TokenStreamException
   {
      return scan(expression)[1];
   }

   private static Map[] scan(String text) throws RecognitionException
   {
      Map identifiers = new LinkedHashMap();
      Map expressions = new LinkedHashMap();
      int length = text == null ? 0 : text.length();
      int depth = 0;
      for (int pos = 0; pos < length;)
      {
         char c = text.charAt(pos);
         int start = pos;
         if (c == '\'')
         {
            // '' inside a literal is an escaped quote
            pos++;
            while (pos < length && (text.charAt(pos) != '\''
                  || (pos + 1 < length && text.charAt(pos + 1) == '\'')))
            {
               pos += text.charAt(pos) == '\'' ? 2 : 1;
            }
            if (pos >= length)
            {
               throw error("Unclosed string literal", start);
            }
            pos++;
         }
         else if (c == '$' && pos + 1 < length && text.charAt(pos + 1) == '{')
         {
            pos = text.indexOf('}', pos);
            if (pos < 0)
            {
               throw error("Unclosed parameter expression \"${\"", start);
            }
            put(expressions, text.substring(start + 2, pos).trim(), start);
            pos++;
         }
         else if (Character.isJavaIdentifierStart(c))
         {
            while (pos < length && (Character.isJavaIdentifierPart(text.charAt(pos))
                  || text.charAt(pos) == '.'))
            {
               pos++;
            }
            String word = text.substring(start, pos);
            if (!KEYWORDS.contains(word.toUpperCase()))
            {
               put(identifiers, word, start);
            }
         }
         else if (Character.isDigit(c))
         {
            while (pos < length && (Character.isLetterOrDigit(text.charAt(pos))
                  || text.charAt(pos) == '.'))
            {
               pos++;
            }
         }
         else
         {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth < 0)
            {
               throw error("Unexpected ')'", start);
            }
            pos++;
         }
      }
      if (depth > 0)
      {
         throw error("Missing ')'", length);
      }
      return new Map[] {identifiers, expressions};
   }

   private static void put(Map map, String key, int position)
   {
      if (!map.containsKey(key))
      {
         map.put(key, Integer.valueOf(position));
      }
   }

   private static RecognitionException error(String message, int position)
   {
      return new RecognitionException(message + " at position " + (position + 1), null, 1,
            position + 1);
   }
}
