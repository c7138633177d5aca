/*
 * Script action that calls addGlobalVariable when the script target is a ScriptOptionsFrame and
 * reports success. Any other target, or an exception, gives a failed ScriptResult with a message;
 * the parameter list is not read.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will add a global variable.
 */
public class SAAddGlobalVariable extends ScriptAction
{
  public String getName()
  {
    return("Add Global Variable");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      // A target of any other type fails with its class name in the message instead of being cast.
      if (scriptObject instanceof ScriptOptionsFrame)
      {
        ScriptOptionsFrame dialog = (ScriptOptionsFrame)scriptObject;
        dialog.addGlobalVariable();
        return(new ScriptResult(true, "", scriptObject));
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to add a global variable. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      // An exception from the frame is turned into a failed result rather than being thrown on to
      // the script runner.
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to add a global variable: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
