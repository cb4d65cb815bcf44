/*
 * Checks the filter expression path: Use expression builder enables the builder button, the
 * builder's multi-line text or its tree and operator buttons produce the text, and OK stores it in
 * the view. When the view rejects the text, an Incorrect Expression dialog opens from inside the
 * builder's OK, and the text is stored anyway.
 */
package ag.carnot.oda.processdatabase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import ag.carnot.reporting.View;

/**
 * The filter expression is written in the expression builder, checked against the view and
 * stored in it, with a warning when the check fails.
 */
public class ExpressionBuilderTest extends PageTestSupport
{
   /**
    * Writes the text straight into the builder and confirms; callers that expect a warning wrap
    * this in another answer.
    */
   private void openBuilderAndWrite(final String expression) throws Exception
   {
      answer("Expression Builder", shell ->
      {
         expressionText(shell).setText(expression);
         click(button(shell, "OK"));
      }, () -> click(button(shell(), "Open Expression Builder...")));
   }

   /**
    * Returns the first multi-line text of the builder and fails if there is none.
    */
   private static Text expressionText(Shell shell)
   {
      for (Text text : all(shell, Text.class))
      {
         if ((text.getStyle() & SWT.MULTI) != 0)
         {
            return text;
         }
      }
      throw new AssertionError("no expression text");
   }

   private View storedWithWarning(String expression, String warning) throws Exception
   {
      openDataSet(newDataSet("Process instances"));
      click(button(shell(), "Use expression builder"));
      final String[] message = new String[1];
      // The warning dialog is answered while the builder's OK runs; its second label holds the
      // message.
      answer("Incorrect Expression", shell -> message[0] = all(shell, Label.class).get(1).getText(),
            () -> openBuilderAndWrite(expression));
      assertTrue(message[0], message[0].contains(warning));
      return saved(finish());
   }

   @Test
   public void expressionBuiltFromTheTreeAndTheOperatorsIsStoredInTheView() throws Exception
   {
      openDataSet(newDataSet("Process instances"));
      select(after(shell(), "User-defined columns", Tree.class), "Process Data");
      click(button(shell(), "Add"));
      // The builder button stays disabled until Use expression builder is checked.
      assertFalse(button(shell(), "Open Expression Builder...").isEnabled());
      click(button(shell(), "Use expression builder"));
      final String[] built = new String[1];
      answer("Expression Builder", shell ->
      {
         Tree tree = all(shell, Tree.class).get(0);
         doubleClick(item(tree, "Columns", "Process Data", "DataColumn11 (Long)"));
         click(button(shell, "="));
         doubleClick(item(tree, "Parameters", "Data set parameters", "ProcessID"));
         built[0] = expressionText(shell).getText();
         click(button(shell, "OK"));
      }, () -> click(button(shell(), "Open Expression Builder...")));
      // Each inserted piece is padded by one space on each side, so neighbouring pieces end up two
      // spaces apart.
      assertEquals(" DataColumn11  =  ${DataSetParameter.ProcessID} ", built[0]);

      View view = saved(finish());
      assertTrue(view.isUsingExpressionBuilder());
      assertEquals(built[0], view.getExpression());
   }

   @Test
   public void unknownIdentifierOrParameterIsWarnedAboutAndStoredAnyway() throws Exception
   {
      // An unknown column name and an unknown parameter are each named in the warning.
      assertEquals("Owner = 'me'", storedWithWarning("Owner = 'me'", "Owner").getExpression());
      assertEquals("State = ${DataSetParameter.Nobody}",
            storedWithWarning("State = ${DataSetParameter.Nobody}", "Nobody").getExpression());
   }

   @Test
   public void malformedExpressionIsWarnedAboutAndStoredAnyway() throws Exception
   {
      // An unclosed quote is reported, but the text is kept exactly as typed.
      assertEquals("State = 'ACTIVE", storedWithWarning("State = 'ACTIVE", "Unclosed string literal").getExpression());
   }
}
