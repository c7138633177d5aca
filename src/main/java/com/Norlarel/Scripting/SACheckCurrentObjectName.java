package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Compares the name of the object the script is working on with an expected value.
 * 
 * Valid parameters: <br>
 * <br>
 * Operation: How the name is compared. <br>
 * Expected Value: The value to compare with. <br>
 * Variable To Set: A variable that receives the name. <br>
 */
public class SACheckCurrentObjectName extends ScriptAction
{
   public SACheckCurrentObjectName()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal", 
            "greater than", "not equal", "equal ignore case", "starts with", "ends with", "no check" }));
      parameters.add(new ScriptActionParameter("Expected Value", ""));
      parameters.add(new ScriptActionParameter("Variable To Set", ""));
   }

   public String getName()
   {
      return "Check Current Object Name";
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String actualValue = scriptObject.getName();
         if(actualValue == null)
         {
            actualValue = "";
         }
         String operation = getParameterValue(parameters, "Operation", scriptVariables);
         String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);

         StringBuffer resultText = new StringBuffer();
         boolean passed = ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, true, resultText);

         String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);
         ScriptUtil.updateVariable(variableToSet, actualValue, scriptVariables, resultText);

         return new ScriptResult(passed, resultText.toString(), scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to check the current object name: " + e.toString(), scriptObject);
      }
   }
}
