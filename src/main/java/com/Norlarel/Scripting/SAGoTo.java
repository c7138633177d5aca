package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Continues the script at another step.
 * 
 * Valid parameters: <br>
 * <br>
 * Step Number: The step to go to, such as 3 or 2.1. Script reads this parameter and does the
 * jump itself, so run is never called while a script runs. <br>
 */
public class SAGoTo extends ScriptAction
{
   public SAGoTo()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Step Number", "1"));
   }

   public String getName()
   {
      return "Go To";
   }

   public boolean canFail()
   {
      return false;
   }

   public boolean isBranchTerminator()
   {
      return true;
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      return new ScriptResult(true, "", scriptObject);
   }
}
