/*
 * Sets how files are sorted in the main window's results pane by running one of three sort actions
 * named by the "Sort Mode" parameter.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASetFileSortMode extends ScriptAction
{
    public SASetFileSortMode()
    {
        initParameters();
    }

    public void initParameters() {
        // These labels must match the literals compared in run, or a renamed label silently falls
        // through to sorting by name.
        parameters.add(new ScriptActionParameter("Sort Mode", "By Time Ascending", new String[] {"By Time Ascending", "By Time Descending", "By Name"}));
    }

    public String getName() {
        return "Set File Sort Mode";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain)
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type to collapse all results was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
            String sortMode = getParameterValue(parameters, "Sort Mode", scriptVariables);
            // The checks go ascending, then descending. Anything else, not only "By Name", sorts
            // by name, so an unlisted value still succeeds.
            if(sortMode.equals("By Time Ascending"))
                resultsPane.sortFilesTimeAscendingAction.doAction(true);
            else if(sortMode.equals("By Time Descending"))
                resultsPane.sortFilesTimeDescendingAction.doAction(true);
            else
                resultsPane.sortFilesNameAction.doAction(true);
            // Success is reported once the chosen action returns, with an empty message and the
            // main window still as the target.
            return new ScriptResult(true,"",scriptObject);
        }
        catch(Exception e) {
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
