/*
 * Reads the system clipboard as text and checks it against an expected value. run first pulls the
 * string flavor and fails at once if there is no text. It then resolves Operation and Expected
 * Value, compares them, and finally copies the clipboard text into the named variable. The
 * comparison and the variable update both append to one result buffer, whose text becomes the
 * notes.
 */
package com.Norlarel.Scripting;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

/**
 * Compares the text on the system clipboard with an expected value.
 * 
 * Valid parameters: <br>
 * <br>
 * Operation: How the text is compared. <br>
 * Expected Value: The value to compare with. <br>
 * Variable To Set: A variable that receives the clipboard text. <br>
 */
public class SACheckClipboardContents extends ScriptAction
{
   public SACheckClipboardContents()
   {
      initParameters();
   }

   public void initParameters()
   {
      // The same ten operation names are offered by SACheckCurrentObjectName and SACheckVariable,
      // and the chosen one is passed unchanged to ScriptUtil.compareActualToExpectedValues.
      parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal", 
            "greater than", "not equal", "equal ignore case", "starts with", "ends with", "no check" }));
      parameters.add(new ScriptActionParameter("Expected Value", ""));
      parameters.add(new ScriptActionParameter("Variable To Set", ""));
   }

   public String getName()
   {
      return "Check Clipboard Contents";
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         // getContents can return null, so the null test below must come before the flavor check.
         Transferable selection = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
         Object transferData = null;
         if(selection != null && selection.isDataFlavorSupported(DataFlavor.stringFlavor))
         {
            transferData = selection.getTransferData(DataFlavor.stringFlavor);
         }
         // transferData stays null when the contents have no string flavor, and instanceof is
         // false for null, so a non-text clipboard and an empty one both end here.
         if(!(transferData instanceof String))
         {
            return new ScriptResult(false, "The clipboard did not contain text.", scriptObject);
         }

         String actualValue = (String) transferData;
         String operation = getParameterValue(parameters, "Operation", scriptVariables);
         String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);

         StringBuffer resultText = new StringBuffer();
         // true sits where SACheckVariable passes the variable's isString flag, so the clipboard
         // text is always handled as a string.
         boolean passed = ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, true, resultText);

         String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);
         // This runs after the comparison whatever its outcome, so the variable receives the
         // clipboard text on a pass and on a failure alike.
         ScriptUtil.updateVariable(variableToSet, actualValue, scriptVariables, resultText);

         return new ScriptResult(passed, resultText.toString(), scriptObject);
      }
      catch(Exception e)
      {
         // Errors from clipboard access or getTransferData become a failed result here instead of
         // escaping the action.
         return new ScriptResult(false, "Unexpected error trying to check clipboard contents: " + e.toString(), scriptObject);
      }
   }
}
