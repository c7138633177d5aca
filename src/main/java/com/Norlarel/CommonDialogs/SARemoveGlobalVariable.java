/*
 * Script action that calls removeGlobalVariable on a ScriptOptionsFrame and reports success. Other
 * target types or an exception yield a failed ScriptResult with a message; no parameters are read.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will remove the currently selected global variable.
 */
public class SARemoveGlobalVariable extends ScriptAction
{
  public String getName()
  {
    return("Remove Global Variable");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof ScriptOptionsFrame)
      {
        ScriptOptionsFrame dialog = (ScriptOptionsFrame)scriptObject;
        // No parameter names a variable, so the frame decides which entry is removed.
        dialog.removeGlobalVariable();
        return(new ScriptResult(true, "", scriptObject));
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to remove global variable. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to remove global variable: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
