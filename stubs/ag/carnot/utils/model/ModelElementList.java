// Stand-in for the model module's ModelElementList: an ordered list of model elements.
package ag.carnot.utils.model;

import java.util.ArrayList;

public class ModelElementList extends ArrayList
{
}
