/*
 * Script action that runs a FileBrowseDialog's delete favorite action when that action is enabled.
 * It reports success or failure from the action's boolean result, and a target of another type or
 * an exception gives a failed ScriptResult.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will execute the file browser's delete favorite action.
 */
public class SADeleteFavorite extends ScriptAction
{
  public String getName()
  {
    return("Delete Favorite");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof FileBrowseDialog)
      {
        FileBrowseDialog dialog = (FileBrowseDialog)scriptObject;
        FileBrowseDialog.FileBrowseAction actionToPerform = dialog.deleteFavoriteAction;

        // A disabled action fails without being invoked.
        if (!actionToPerform.isEnabled())
          return(new ScriptResult(false, "The delete favorite action was not enabled.", scriptObject));
        else
        {
          // This action takes no name parameter, so an empty string is passed as the second
          // argument.
          boolean doActionSuccess = actionToPerform.doAction(true, "");
          if (doActionSuccess)
            return(new ScriptResult(true, "", scriptObject));
          else
            return(new ScriptResult(false, "The delete favorite action failed.", scriptObject));
        }
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to delete favorite. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to delete favorite: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
