// Stand-in for the error module's PublicException: an unchecked error with a message for the user.
package ag.carnot.error;

public class PublicException extends RuntimeException
{
   public PublicException(String message)
   {
      super(message);
   }
}
