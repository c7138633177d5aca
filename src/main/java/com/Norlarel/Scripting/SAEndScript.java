package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Ends the script. Script handles this action itself, so run is never called while a script
 * runs.
 */
public class SAEndScript extends ScriptAction
{
   public SAEndScript()
   {
   }

   public String getName()
   {
      return "End Script";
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
