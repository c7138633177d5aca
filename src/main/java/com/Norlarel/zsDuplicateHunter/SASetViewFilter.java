/*
 * Filters which files the main window's results pane shows, using its "View Filter" parameter: all
 * files, duplicates only or unique only. Unexpected exceptions are also written to zsLogger before
 * the failure is returned.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

public class SASetViewFilter extends ScriptAction
{
    public SASetViewFilter()
    {
        initParameters();
    }

    public void initParameters() {
        parameters.add(new ScriptActionParameter("View Filter", "Show All Files", new String[] {"Show All Files", "Show Duplicates Only", "Show Unique Only"}));
    }

    public String getName() {
        return "Set View Filter";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain)
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type to collapse all results was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
            String viewFilter = getParameterValue(parameters, "View Filter", scriptVariables);
            // The checks run in the order all files, then unique only. Anything else shows
            // duplicates only, whether it is "Show Duplicates Only" or a value not in the list.
            if(viewFilter.equals("Show All Files"))
                resultsPane.showAllAction.doAction(true);
            else if(viewFilter.equals("Show Unique Only"))
                resultsPane.showUniqueOnlyAction.doAction(true);
            else
                resultsPane.showDuplicatesOnlyAction.doAction(true);
            return new ScriptResult(true,"",scriptObject);
        }
        catch(Exception e) {
            // The log entry names this class and keeps the whole exception, while the script
            // result gets only its toString text.
            zsLogger.writeError((new StringBuffer()).append("Unexpected error in ").append(getClass().getName()).toString(), e);
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
