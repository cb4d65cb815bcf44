// Stand-in for the report model's IOneOfManyColumns: marks a column whose value is one of a fixed set.
package ag.carnot.reporting;

public interface IOneOfManyColumns
{
}
