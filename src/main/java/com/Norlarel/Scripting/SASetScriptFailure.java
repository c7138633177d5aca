package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Marks the script as failed by setting the "Script Passes" variable to false.
 * The action fails if that variable has not been created.
 * <br>
 */
public class SASetScriptFailure extends ScriptAction
{
   public SASetScriptFailure()
   {
   }

   public String getName()
   {
      return "Set Script Failure";
   }
   
   public boolean canFail()
   {
      return false;
   }
   
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         // The variable name is fixed rather than a parameter, so an earlier action must have
         // created a variable with exactly this name.
         ScriptActionVariable variable = getVariable(scriptVariables, "Script Passes");
         if(variable == null)
         {
            return new ScriptResult(false, "The specified variable Script Passes has not been created.", scriptObject);
         }

         // Only the value changes. This action never creates the variable.
         variable.setValue("false");

         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to set variable: " + e.toString(), scriptObject);
      }
   }
}
