package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A scripting action to save the diagnostics to file.
 */
public class SASaveDiagnosticsToFile extends ScriptAction {
  /**
   * Creates a new save diagnostics to file action.
   */
  public SASaveDiagnosticsToFile() {
    initParameters();
  }

  /**
   * Initializes the parameters for this scripting action.
   */
  public void initParameters() {
    // "File to Save" is also the key run uses to read this value, so the two strings must stay
    // identical. The empty default goes straight to the File constructor.
    parameters.add(new ScriptActionParameter("File to Save", ""));
  }

  /**
   * Indicates the name of the action (passed to the script developer).
   */
  public String getName() {
    return "Save Diagnostics to File";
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
      // Any other object type fails here, and the message names its class, before any parameter is
      // read.
      if (!(scriptObject instanceof DiagnosticsDialog)) { // test for class safety
        return new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to ")
                .append("save diagnostics to file. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject);
      }
      DiagnosticsDialog dialog = (DiagnosticsDialog) scriptObject;
      // get parms
      File fileToSave = new File(getParameterValue(parameters, "File to Save", scriptVariables));
      // The inner catch gives I/O failures a message about the write. Any other exception, from
      // the parameter lookup or from the save, falls through to the outer catch.
      try {
        dialog.doSaveToFile(fileToSave);
        return new ScriptResult(true, "", scriptObject);
      } catch (IOException ioe) {
        return new ScriptResult(false, new StringBuffer().append("Unable to write the ")
                .append("diagnostics to the specified file due to the error ")
                .append(ioe.toString()).toString(), scriptObject);
      }
    } catch (Exception e) {
      return new ScriptResult(false, new StringBuffer()
              .append("Unexpected error trying to save diagnostics to file: ").append(e.toString()).toString(), scriptObject);
    }
  }
}
