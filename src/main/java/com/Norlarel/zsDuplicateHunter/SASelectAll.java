/*
 * On the main window, runs one of the results pane's two group-selection actions, chosen by the
 * "Select All Command" parameter, and returns the main window as the target.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASelectAll extends ScriptAction
{
    public SASelectAll()
    {
        initParameters();
    }

    public void initParameters() {
        // The default, first label selects every file in the group, and the second leaves out the
        // current file.
        parameters.add(new ScriptActionParameter("Select All Command", "Select All Files in Group", new String[] {"Select All Files in Group", "Select All Files in Group Except Current"}));
    }

    public String getName() {
        return "Select All";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain)
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type to collapse all results was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
            String command = getParameterValue(parameters, "Select All Command", scriptVariables);
            // Only an exact match of the first label selects the whole group. Any other value,
            // including a misspelt one, runs the except-current action.
            if(command.equals("Select All Files in Group")) 
                resultsPane.selectGroupAction.doAction(true);
            else
                resultsPane.selectGroupExceptCurrentAction.doAction(true);
            return new ScriptResult(true,"",scriptObject);
        }
        catch(Exception e) {
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
