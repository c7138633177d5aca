/*
 * Saves the main window's results to an HTML file named by its one parameter, then moves the
 * script on to the report options dialog that saving returns. run puts that dialog in the success
 * result. getNextTargetClass reports the same thing: the dialog's class after success and the
 * starting class after failure.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.util.ArrayList;

public class SASaveResultsToHTML extends ScriptAction
{
    public SASaveResultsToHTML()
    {
        initParameters();
    }

    public void initParameters() {
        parameters.add(new ScriptActionParameter("File to Save To",""));
    }

    public String getName() {
        return "Save Results to HTML";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            if (scriptObject instanceof zsDuplicateHunterMain) {
                zsDuplicateHunterMain mainDialog = (zsDuplicateHunterMain) scriptObject;
                File resultsFile = new File(getParameterValue(parameters, "File to Save To", scriptVariables));
                // The returned dialog, not the main window, goes into the success result, so the
                // actions that follow must target DuplicateHunterReportOptionsDialog.
                DuplicateHunterReportOptionsDialog optionsDialog = mainDialog.saveHTMLResults(true, false, resultsFile, false);
                return new ScriptResult(true, "", optionsDialog);
            }
            else
                return new ScriptResult(false,new StringBuffer().append("The current object was not a valid type to save results to HTML. It was a ").append(scriptObject.getClass().getName()).toString(),scriptObject);
        }
        catch(Exception e) {
            return new ScriptResult(false,new StringBuffer().append("Unexpected error trying to save results: ").append(e.toString()).toString(),scriptObject);
        }
    }

    public Class getNextTargetClass(Class startingTarget, ArrayList parameters, boolean onFailure) {
        if(onFailure)
            return startingTarget;
        else
            return duplicateHunterReportOptionsDialogClass == null ? (duplicateHunterReportOptionsDialogClass = SASaveResultsToHTML.classForName("com.Norlarel.zsDuplicateHunter.DuplicateHunterReportOptionsDialog")) : duplicateHunterReportOptionsDialogClass;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class is rethrown as an Error, which is unchecked, so getNextTargetClass
            // needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class duplicateHunterReportOptionsDialogClass;
}
