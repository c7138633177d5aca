/*
 * Switches the main window's results pane between listing duplicates by group and by path, based
 * on its "View Mode" parameter.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASetViewMode extends ScriptAction
{
    public SASetViewMode()
    {
        initParameters();
    }

    public void initParameters() {
        // Two labels with "By Group" as the default; run compares only against that first label.
        parameters.add(new ScriptActionParameter("View Mode","By Group", new String[] {"By Group","By Path"}));
    }

    public String getName() {
        return "Set View Mode";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain)
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type to collapse all results was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
            String viewMode = getParameterValue(parameters, "View Mode", scriptVariables);
            // Any value that is not exactly "By Group" switches to the by-path view, so an
            // unlisted value still reports success.
            if(viewMode.equals("By Group"))
                resultsPane.viewDuplicatesByGroupAction.doAction(true);
            else
                resultsPane.viewDuplicatesByPathAction.doAction(true);
            return new ScriptResult(true,"",scriptObject);
        }
        catch(Exception e) {
            // A failure keeps the main window as the target and carries only the exception's
            // string form.
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
