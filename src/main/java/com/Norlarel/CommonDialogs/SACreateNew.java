/*
 * Script action that drives one of a FileBrowseDialog's create actions. The "Type to Create"
 * parameter picks the file, folder, jar or zip action and "New Name" supplies the name. The chosen
 * action must be enabled before it runs, and its boolean outcome becomes the ScriptResult.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will execute the file browser's create new file or folder action.
 */
public class SACreateNew extends ScriptAction
{
  public SACreateNew()
  {
    initParameters();
  }

  public void initParameters()
  {
    // Defaults to "Folder"; the four choices are exactly the strings the run method compares
    // against.
    parameters.add(new ScriptActionParameter("Type to Create", "Folder", new String[] {"File", "Folder", "Jar File", "Zip File"}));
    parameters.add(new ScriptActionParameter("New Name", ""));
  }

  public String getName()
  {
    return("Create New");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof FileBrowseDialog)
      {
        FileBrowseDialog dialog = (FileBrowseDialog)scriptObject;

        // Both values are resolved through getParameterValue together with the script variables.
        String creationType = getParameterValue(parameters, "Type to Create", scriptVariables);
        String newName = getParameterValue(parameters, "New Name", scriptVariables);
        FileBrowseDialog.FileBrowseAction newFileAction;
        // Matching is exact and case-sensitive; a type outside the four names fails before any
        // action runs.
        if (creationType.equals("File"))
          newFileAction = dialog.newFileAction;
        else if (creationType.equals("Folder"))
          newFileAction = dialog.newFolderAction;
        else if (creationType.equals("Zip File"))
          newFileAction = dialog.newZipFileAction;
        else if (creationType.equals("Jar File"))
          newFileAction = dialog.newJarFileAction;
        else
          return (new ScriptResult(false, "Unknown .", scriptObject));
        // A disabled action is reported as a failure and is never invoked.
        if (!newFileAction.isEnabled())
          return(new ScriptResult(false, new StringBuffer().append("The create ").append(creationType).append(" action was not enabled.").toString(), scriptObject));
        else
        {
          // For example, type "Jar File" with name "lib" calls newJarFileAction.doAction(true,
          // "lib").
          boolean doActionSuccess = newFileAction.doAction(true, newName);
          if (doActionSuccess)
            return(new ScriptResult(true, "", scriptObject));
          else
            return(new ScriptResult(false, new StringBuffer().append("The create ").append(creationType).append(" action failed.").toString(), scriptObject));
        }
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to Create New. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      // Any exception, such as a null parameter value reaching equals, becomes a failed result.
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to Create New: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
