// Stand-in for the utils module's InvalidEncodingException: raised when a licence check refuses.
package ag.carnot.utils.xml;

public class InvalidEncodingException extends Exception
{
   public InvalidEncodingException(String message)
   {
      super(message);
   }
}
