/*
 * Passes when a script variable with the name given in the Variable Name parameter exists, and
 * fails with a message naming it otherwise. Any exception raised while the parameter is read or
 * the variable looked up is turned into a failed result rather than thrown.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Passes when the named script variable exists.
 * 
 * Valid parameters: <br>
 * <br>
 * Variable Name: The variable to look for. Names match ignoring case. <br>
 */
public class SAIsVariableDefined extends ScriptAction
{
   public SAIsVariableDefined()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Variable Name", ""));
   }

   public String getName()
   {
      return "Is Variable Defined";
   }

   public boolean runOnEventDispatch()
   {
      return false;
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         // The name comes from getParameterValue, which is also given the script variables.
         String variableName = getParameterValue(parameters, "Variable Name", scriptVariables);
         // Only a null lookup counts as undefined, so a variable that exists but holds an empty
         // value still passes.
         if(getVariable(scriptVariables, variableName) == null)
         {
            return new ScriptResult(false, "The specified variable " + variableName + " is not defined.", scriptObject);
         }

         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to check if a variable is defined: " + e.toString(), scriptObject);
      }
   }
}
