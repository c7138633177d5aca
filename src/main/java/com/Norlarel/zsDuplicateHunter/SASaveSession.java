/*
 * Saves the results pane's session to a file. The "Session Name" parameter is used directly as the
 * file path, so a relative name resolves against the working directory.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.util.ArrayList;

public class SASaveSession extends ScriptAction
{
    public SASaveSession()
    {
        initParameters();
    }

    public void initParameters() {
        parameters.add(new ScriptActionParameter("Session Name",""));
    }

    public String getName() {
        return "Save Session";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            if (scriptObject instanceof zsDuplicateHunterMain) {
                zsDuplicateHunterMain mainDialog = (zsDuplicateHunterMain) scriptObject;
                // No extension or folder is added, so whatever the parameter resolves to is the
                // exact file passed to saveSession.
                File resultsFile = new File(getParameterValue(parameters, "Session Name", scriptVariables));
                mainDialog.duplicateHunterPane.saveSession(resultsFile);
                return new ScriptResult(true,"",scriptObject);
            }
            else
                return new ScriptResult(false,new StringBuffer().append("The current object was not a valid type to save session. It was a ").append(scriptObject.getClass().getName()).toString(),scriptObject);
        }
        catch(Exception e) {
            // Exceptions from building the path or from saving end here, and the main window is
            // still returned as the target.
            return new ScriptResult(false,new StringBuffer().append("Unexpected error trying to save session: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
