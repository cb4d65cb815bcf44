// Stand-in for the base module's Predicate.
package ag.carnot.base;

public interface Predicate
{
   boolean accept(Object element);
}
