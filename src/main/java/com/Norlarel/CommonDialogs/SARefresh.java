/*
 * Script action that runs a FileBrowseDialog's refresh all or refresh selected action, as chosen
 * by the "Refresh Type" parameter. The chosen action must be enabled, and its boolean outcome
 * becomes the ScriptResult; other target types and exceptions give failed results.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will execute the file browser's refresh all or refresh selected action.
 */
public class SARefresh extends ScriptAction
{
  public SARefresh()
  {
    initParameters();
  }

  public void initParameters()
  {
    // Defaults to "Refresh All"; the second choice is "Refresh Selected".
    parameters.add(new ScriptActionParameter("Refresh Type", "Refresh All", new String[] {"Refresh All", "Refresh Selected"}));
  }

  public String getName()
  {
    return("Refresh");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof FileBrowseDialog)
      {
        FileBrowseDialog dialog = (FileBrowseDialog)scriptObject;

        String refreshType = getParameterValue(parameters, "Refresh Type", scriptVariables);
        FileBrowseDialog.FileBrowseAction actionToPerform;
        // Only an exact "Refresh All" picks refreshAllAction; every other value, "Refresh
        // Selected" included, picks refreshAction.
        if (refreshType.equals("Refresh All"))
          actionToPerform = dialog.refreshAllAction;
        else
          actionToPerform = dialog.refreshAction;

        // A disabled action fails without being invoked.
        if (!actionToPerform.isEnabled())
          return(new ScriptResult(false, "The refresh action was not enabled.", scriptObject));
        else
        {
          // No name is needed, so an empty string is passed as the second argument.
          boolean doActionSuccess = actionToPerform.doAction(true, "");
          if (doActionSuccess)
            return(new ScriptResult(true, "", scriptObject));
          else
            return(new ScriptResult(false, "The refresh selected action failed.", scriptObject));
        }
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to refresh. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to refresh: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
