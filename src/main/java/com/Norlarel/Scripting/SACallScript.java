package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Runs another script, or every script in a folder, on the current object.
 * 
 * Valid parameters: <br>
 * <br>
 * Script Path: The script file or folder to run. Script loads and runs it itself, so run is
 * never called while a script runs. <br>
 */
public class SACallScript extends ScriptAction
{
   public SACallScript()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Script Path", ""));
   }

   public String getName()
   {
      return "Call Script";
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      return new ScriptResult(false, "Call Script is run by the script itself.", scriptObject);
   }
}
