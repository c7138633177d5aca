/*
 * Writes the main window's current results as XML, through the results pane's saveXML, to the file
 * path given by its one parameter.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.util.ArrayList;

public class SASaveResultsToXML extends ScriptAction
{
    public SASaveResultsToXML()
    {
        initParameters();
    }

    public void initParameters() {
        parameters.add(new ScriptActionParameter("File to Save To",""));
    }

    public String getName() {
        return "Save Results to XML";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            if (scriptObject instanceof zsDuplicateHunterMain) {
                zsDuplicateHunterMain mainDialog = (zsDuplicateHunterMain) scriptObject;
                // The parameter is read with the script variables passed in before the File is
                // built. The results pane does the writing, and any exception it throws becomes a
                // failure carrying the exception text.
                File resultsFile = new File(getParameterValue(parameters, "File to Save To", scriptVariables));
                mainDialog.duplicateHunterPane.saveXML(resultsFile);
                // On success the main window is handed back as the target.
                return new ScriptResult(true,"",scriptObject);
            }
            else
                return new ScriptResult(false,new StringBuffer().append("The current object was not a valid type to save results to XML. It was a ").append(scriptObject.getClass().getName()).toString(),scriptObject);
        }
        catch(Exception e) {
            return new ScriptResult(false,new StringBuffer().append("Unexpected error trying to save results: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
