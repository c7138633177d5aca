package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A scripting action to save the warnings to file.
 */
public class SASaveWarningsToFile extends ScriptAction {
  /**
   * Creates a new save warnings to file action.
   */
  public SASaveWarningsToFile() {
    initParameters();
  }

  /**
   * Initializes the parameters for this scripting action.
   */
  public void initParameters() {
    // Must match the "File to Save" key read in run. The empty default reaches the File
    // constructor unchanged.
    parameters.add(new ScriptActionParameter("File to Save", ""));
  }

  /**
   * Indicates the name of the action (passed to the script developer).
   */
  public String getName() {
    return "Save Warnings to File";
  }

  /**
   * Runs the scripting action on the given object with the given parmeters.
   *
   * @param scriptObject   a <code>Scriptable</code>, object to run the action on.
   * @param parameters     an <code>ArrayList</code> containing the parameters passed.
   * @param scriptVariables an <code>ArrayList</code> containing the variables available to the script.  Variables may be modified but not added or deleted.
   * @return a <code>ScriptResult</code> describing the results of the operation.
   */
  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
    try {
      // Only a FileGroupWarningDialog can save warnings. Other types fail with their class name
      // before any parameter is read.
      if (!(scriptObject instanceof FileGroupWarningDialog)) { // test for class safety
        return new ScriptResult(false, new StringBuffer().append("The current object was not a valid type. It was a ")
                .append(scriptObject.getClass().getName()).toString(), scriptObject);
      }
      FileGroupWarningDialog dialog = (FileGroupWarningDialog) scriptObject;
      // get parms
      File fileToSave = new File(getParameterValue(parameters, "File to Save", scriptVariables));
      // An IOException from the save gets a message about the write. Every other exception,
      // including one from reading the parameter, is reported by the outer catch as unexpected.
      try {
        dialog.doSaveToFile(fileToSave);
        return new ScriptResult(true, "", scriptObject);
      } catch (IOException ioe) {
        return new ScriptResult(false, new StringBuffer().append("Unable to write the ")
                .append("warnings to the specified file due to the error ")
                .append(ioe.toString()).toString(), scriptObject);
      }
    } catch (Exception e) {
      return new ScriptResult(false, new StringBuffer()
              .append("Unexpected error: ").append(e.toString()).toString(), scriptObject);
    }
  }
}
