// Stand-in for the reporting utils' EncodingChecker: encodes the stored password as Base64 of its UTF-8 bytes.
package ag.carnot.reporting.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncodingChecker
{
   private static final EncodingChecker INSTANCE = new EncodingChecker();

   public static EncodingChecker instance()
   {
      return INSTANCE;
   }

   public String checkEncoding(String plain)
   {
      return plain == null ? "" : Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
   }

   public String checkDecoding(String encoded)
   {
      try
      {
         return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
      }
      catch (RuntimeException e)
      {
         return "";
      }
   }
}
