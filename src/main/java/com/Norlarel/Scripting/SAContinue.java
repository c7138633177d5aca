package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Ends the current branch and continues with the pass action of the last failed action. Script
 * handles this action itself, so run is never called while a script runs.
 */
public class SAContinue extends ScriptAction
{
   public SAContinue()
   {
   }

   public String getName()
   {
      return "Continue";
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
