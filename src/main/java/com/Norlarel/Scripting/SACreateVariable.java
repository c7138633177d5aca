package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Creates a script variable, which later actions can use as {Variable Name}.
 * 
 * Valid parameters: <br>
 * <br>
 * Variable Name: The name of the new variable. <br>
 * Value: Its starting value. <br>
 * Is String: true/false. Whether the value is compared as text or as a number. <br>
 */
public class SACreateVariable extends ScriptAction
{
   public SACreateVariable()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Variable Name", ""));
      parameters.add(new ScriptActionParameter("Value", ""));
      parameters.add(new ScriptActionParameter("Is String", "true", new String[] { "true", "false" }));
   }

   public String getName()
   {
      return "Create Variable";
   }

   public boolean runOnEventDispatch()
   {
      return false;
   }

   /**
    * Adds the variable. An existing variable of that name is reset instead, since variables stay
    * from one run of a sub script to the next.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String variableName = getParameterValue(parameters, "Variable Name", scriptVariables);
         String value = getParameterValue(parameters, "Value", scriptVariables, "");
         boolean isString = Boolean.valueOf(getParameterValue(parameters, "Is String", scriptVariables)).booleanValue();

         if(variableName == null || variableName.length() == 0)
         {
            return new ScriptResult(false, "No variable name was specified.", scriptObject);
         }

         ScriptActionVariable variable = getVariable(scriptVariables, variableName);
         if(variable != null)
         {
            variable.setValue(value);
            variable.setIsString(isString);
            return new ScriptResult(true, "The variable " + variableName + " already existed and was reset.", scriptObject);
         }

         scriptVariables.add(new ScriptActionVariable(variableName, value, isString));
         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to create variable: " + e.toString(), scriptObject);
      }
   }
}
