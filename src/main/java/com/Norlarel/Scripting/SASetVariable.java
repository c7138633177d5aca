package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Changes the value of a specified variable based on the integer currently stored in 
 * that variable. <br>
 * 
 * Valid Operations: Set, Add, Subtract, Multiply, Divide <br>
 * 
 * <br>
 */
public class SASetVariable extends ScriptAction
{
   /**
    * Unlike most actions, the no-argument constructor builds the parameters, so every instance has
    * them.
    */
   public SASetVariable()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Variable Name", ""));
      // With the defaults of Add and 1, a new action increments the variable by one.
      parameters.add(new ScriptActionParameter("Operation", "Add", new String[] { "Set", "Add", "Subtract", "Multiply", "Divide" }));
      parameters.add(new ScriptActionParameter("Value", "1"));
   }

   public String getName()
   {
      return "Set Variable";
   }
   
   /**
    * Sets a variable in the script to whatever value the user has requested it be set to.
    * 
    * NOTE: If the variable is not found, the script will fail.
    * 
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String variableName = getParameterValue(parameters, "Variable Name", scriptVariables);
         ScriptActionVariable variable = getVariable(scriptVariables, variableName);
         // The variable is checked before the operation and value are read, so a missing variable
         // always gives this message.
         if (variable == null)
         {
            return new ScriptResult(false, "The specified variable " + variableName + " has not been created.", scriptObject);
         }

         String operation = getParameterValue(parameters, "Operation", scriptVariables);
         String value = getParameterValue(parameters, "Value", scriptVariables);

         // The variable applies the operation and value itself and supplies the result, including
         // any failure.
         return variable.doOperation(operation, value, scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to set variable: " + e.toString(), scriptObject);
      }
   }
}
