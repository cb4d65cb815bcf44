// Stand-in for the report designer's PropertyNode: a node of a property tree with its label.
package org.eclipse.birt.report.designer.data.ui.property;

public class PropertyNode
{
   private String nodeLabel;

   public void setNodeLabel(String nodeLabel)
   {
      this.nodeLabel = nodeLabel;
   }
}
