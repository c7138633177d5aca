/*
 * Picks the group sort order of the main window's results pane from its "Sort Mode" parameter: by
 * number of duplicates or by grouping information.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASetGroupSortMode extends ScriptAction
{
    public SASetGroupSortMode()
    {
        initParameters();
    }

    public void initParameters() {
        // Only the first label is compared in run, so it must stay identical to that literal.
        parameters.add(new ScriptActionParameter("Sort Mode", "By Number of Duplicates", new String[] {"By Number of Duplicates", "By Grouping Information"}));
    }

    public String getName() {
        return "Set Group Sort Mode";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain)
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type to collapse all results was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
            String sortMode = getParameterValue(parameters, "Sort Mode", scriptVariables);
            // Any value other than "By Number of Duplicates" runs sortSizeNameCRCAction, which is
            // the action behind the "By Grouping Information" label.
            if(sortMode.equals("By Number of Duplicates"))
                resultsPane.sortNumDuplicatesAction.doAction(true);
            else
                resultsPane.sortSizeNameCRCAction.doAction(true);
            return new ScriptResult(true,"",scriptObject);
        }
        catch(Exception e) {
            // Exceptions from the chosen action become a failure carrying the exception text, with
            // the main window still as the target.
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
