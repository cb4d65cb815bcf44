// Stand-in for the report designer's expression Operator: a button symbol, the text it inserts and its tool tip.
package org.eclipse.birt.report.designer.ui.dialogs;

public class Operator
{
   public final String symbol;

   public final String insertString;

   public final String tooltip;

   public Operator(String symbol, String insertString, String tooltip)
   {
      this.symbol = symbol;
      this.insertString = insertString;
      this.tooltip = tooltip;
   }
}
