/*
 * Checks a script variable against an expected value. run looks the variable up by its resolved
 * name and fails if no earlier action has created it. Otherwise it hands the variable's current
 * value, the chosen operation and the variable's own string flag to ScriptUtil. ScriptUtil's
 * verdict and the notes it writes become the result.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

/**
 * Compares the value of a script variable with an expected value.
 * 
 * Valid parameters: <br>
 * <br>
 * Variable Name: The variable to check. <br>
 * Operation: How the value is compared. <br>
 * Expected Value: The value to compare with. <br>
 */
public class SACheckVariable extends ScriptAction
{
   public SACheckVariable()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Variable Name", ""));
      parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal", 
            "greater than", "not equal", "equal ignore case", "starts with", "ends with", "no check" }));
      parameters.add(new ScriptActionParameter("Expected Value", ""));
   }

   public String getName()
   {
      return "Check Variable";
   }

   /**
    * Returns false because run only reads the script variable list and touches no component.
    */
   public boolean runOnEventDispatch()
   {
      return false;
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String variableName = getParameterValue(parameters, "Variable Name", scriptVariables);
         ScriptActionVariable variable = getVariable(scriptVariables, variableName);
         // A name that matches no variable in scriptVariables gives null, which fails the action
         // instead of comparing against nothing.
         if(variable == null)
         {
            return new ScriptResult(false, "The specified variable " + variableName + " has not been created.", scriptObject);
         }

         String operation = getParameterValue(parameters, "Operation", scriptVariables);
         String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);

         StringBuffer resultText = new StringBuffer();
         // The variable's own isString flag is passed on, not a parameter of this action. The same
         // expected value can therefore be compared differently depending on how the variable was
         // created.
         boolean passed = ScriptUtil.compareActualToExpectedValues(variable.getValue(), expectedValue, operation, variable.isString(), resultText);

         return new ScriptResult(passed, resultText.toString(), scriptObject);
      }
      catch(Exception e)
      {
         // The exception is written to the log as well as returned in the failed result's notes.
         zsLogger.writeError("Unexpected error trying to check variable ", e);
         return new ScriptResult(false, "Unexpected error trying to check variable: " + e.toString(), scriptObject);
      }
   }
}
