/*
 * Removes the selected folders from the main window's results pane. It takes no parameters and
 * hands the main window back in the result, on success or failure.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorUtils;

import java.util.ArrayList;

public class SARemoveSelectedFolders extends ScriptAction
{
    public SARemoveSelectedFolders()
    {
    }

    public String getName() {
        return "Remove Selected Folders";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            DuplicateHunterPane resultsPane = null;
            if(scriptObject instanceof zsDuplicateHunterMain) {
                resultsPane = ((zsDuplicateHunterMain) scriptObject).duplicateHunterPane;
                resultsPane.removeSelectedFolders();
                return new ScriptResult(true,"",scriptObject);                
            }
            else
                return new ScriptResult(false,new StringBuffer().append("The scriptable object is not the correct type was ").append(scriptObject.getClass().getName()).toString(),scriptObject);
        }
        catch(Exception e) {
            // Unlike the other error paths here, the exception is reported through the message
            // ErrorUtils formats, not the bare exception string.
            return new ScriptResult(false, ErrorUtils.getFormattedErrorMessage("Unexpected error ", e, 10), scriptObject);
        }
    }
}
