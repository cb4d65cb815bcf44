// Stand-in for the reporting utils' Tokenizer: ";"-separated tokens by index, empty ones kept, missing ones "".
package ag.carnot.reporting.utils;

public class Tokenizer
{
   private final String[] tokens;

   public Tokenizer(String s)
   {
      tokens = s == null ? new String[0] : s.split(";", -1);
   }

   public String getToken(int index)
   {
      return index >= 0 && index < tokens.length ? tokens[index] : "";
   }
}
