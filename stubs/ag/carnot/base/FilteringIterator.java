// Stand-in for the base module's FilteringIterator: iterates over the elements a Predicate accepts.
package ag.carnot.base;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteringIterator implements Iterator
{
   private final Iterator source;
   private final Predicate predicate;
   private Object next;
   private boolean hasNext;

   public FilteringIterator(Iterator source, Predicate predicate)
   {
      this.source = source;
      this.predicate = predicate;
      advance();
   }

   private void advance()
   {
      hasNext = false;
      while (source.hasNext())
      {
         Object candidate = source.next();
         if (predicate.accept(candidate))
         {
            next = candidate;
            hasNext = true;
            return;
         }
      }
   }

   public boolean hasNext()
   {
      return hasNext;
   }

   public Object next()
   {
      if (!hasNext)
      {
         throw new NoSuchElementException();
      }
      Object result = next;
      advance();
      return result;
   }
}
