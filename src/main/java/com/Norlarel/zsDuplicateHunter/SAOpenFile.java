/*
 * Runs one of three open actions on the main duplicate-hunter window's results pane, chosen by the
 * "Open Command" parameter. Success comes back with an empty message. A target of the wrong type
 * fails with a message naming its actual class, and any exception fails with the exception text.
 * In every case the target object is handed back in the result.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SAOpenFile extends ScriptAction
{
    public SAOpenFile()
    {
        initParameters();
    }

    public void initParameters() {
        // Declares the single choice parameter, whose default is the label checked first in run.
        parameters.add(new ScriptActionParameter("Open Command","Open Viewer",new String[] {"Open Viewer","Open Containing Folder","Open Folders Containing Duplicates"}));
    }

    public String getName() {
        return "Open File";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain)
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type to collapse all results was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
            // Matching is exact and case-sensitive. Any value other than the first two labels,
            // including one not in the list, falls through to the folders-containing-duplicates
            // action.
            String openCommand = getParameterValue(parameters, "Open Command", scriptVariables);
            if(openCommand.equals("Open Viewer"))
                resultsPane.openAction.doAction(true);
            else if(openCommand.equals("Open Containing Folder"))
                resultsPane.openContainingFolderAction.doAction(true);
            else
                resultsPane.openFoldersContainingDupsAction.doAction(true);
            return new ScriptResult(true,"",scriptObject);
        }
        catch(Exception e) {
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
