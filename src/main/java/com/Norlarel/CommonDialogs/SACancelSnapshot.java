/*
 * Script action that asks a SnapshotDialog to cancel its snapshot in progress and turns the
 * boolean answer into a ScriptResult. A target of another type, a false answer or an exception
 * each give a failed result with a message.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will cancel the snapshot in progress.
 */
public class SACancelSnapshot extends ScriptAction
{
  public String getName()
  {
    return("Cancel Snapshot");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof SnapshotDialog)
      {
        SnapshotDialog dialog = (SnapshotDialog)scriptObject;
        // A false return means there was nothing to cancel, and it becomes the "no snapshot in
        // progress" failure.
        boolean cancelResult = dialog.cancelSnapshot();
        if (cancelResult)
          return(new ScriptResult(true, "", scriptObject));
        else
          return(new ScriptResult(false, "There is no snapshot in progress which can be cancelled.", scriptObject));
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to Cancel Snapshot. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      // Exceptions are reported as a failed result instead of being thrown.
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to Cancel Snapshot: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
