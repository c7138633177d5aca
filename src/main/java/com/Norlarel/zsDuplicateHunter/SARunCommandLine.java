/*
 * Takes one free-text command line, regroups it into arguments and passes them to the main
 * window's command-line handler. That handler's boolean result and notes become the script result.
 * The line is split on single spaces, and the tokens are then rejoined so that each argument
 * begins at a slash-prefixed token.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.StringList;

import java.util.ArrayList;

public class SARunCommandLine extends ScriptAction
{
    public SARunCommandLine()
    {
        initParameters();
    }

    public void initParameters() {
        parameters.add(new ScriptActionParameter("Command Line",""));
    }

    public String getName() {
        return "Run Command Line";
    }

    /***************************************************************************
     * Runs the command line function with the associated parameter.
     ***************************************************************************/
    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            if (scriptObject instanceof zsDuplicateHunterMain) {
                zsDuplicateHunterMain mainDialog = (zsDuplicateHunterMain) scriptObject;
                String commandLine = getParameterValue(parameters, "Command Line", scriptVariables);
                // String.split drops trailing empty tokens, so trailing spaces vanish. Leading
                // spaces give empty tokens, which the loop skips until the first argument starts.
                String[] commandLineArguments = commandLine.split(" ");
                StringList joinedArguments = new StringList(commandLineArguments.length);
                // Index of the argument currently being extended in joinedArguments; it stays -1
                // until the first one is added.
                int curArgument = -1;
                for (int i = 0; i < commandLineArguments.length; i++) {
                    // A leading "/" starts a new argument, as does the first non-empty token.
                    // Consecutive spaces give empty tokens, which rejoin as extra spaces, so
                    // "/a  b" keeps both spaces.
                    if (commandLineArguments[i].startsWith("/") || (curArgument < 0 && commandLineArguments[i].length() > 0)) {
                        joinedArguments.add(commandLineArguments[i]);
                        curArgument++;
                    } else if (curArgument >= 0) {
                        // Example: "-x /a b c" splits into "-x", "/a", "b", "c". "-x" opens
                        // argument 0 and "/a" opens argument 1. "b" and then "c" are appended to
                        // it to give "/a b c", so two arguments are passed.
                        joinedArguments.set(curArgument, new StringBuffer().append(joinedArguments.get(curArgument)).append(" ").append(commandLineArguments[i]).toString());
                    }
                } // end for
                StringBuffer notes = new StringBuffer();
                // The handler's boolean and notes go straight into the result, so a false from it
                // fails the action without any exception.
                boolean commandLineResult = mainDialog.runCommandLine(joinedArguments.toArray(), notes);
                return new ScriptResult(commandLineResult, notes.toString(), scriptObject);
            } else {
                return new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to ").append(getName()).append(". It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject);
            } // end else
        } // end try
        catch (Exception e) {
            return new ScriptResult(false, new StringBuffer().append("Unexpected error trying to ").append(getName()).append(": ").append(e.toString()).toString(), scriptObject);
        } // end try catch
    } // end run
}
