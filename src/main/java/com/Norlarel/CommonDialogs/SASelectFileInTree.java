package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * A scripting action to select a specified file name in the FileTree of the FileBrowseDialog.
 */
public class SASelectFileInTree extends ScriptAction {
  /**
   * Creates a new select file in tree action.
   */
  public SASelectFileInTree() {
    initParameters();
  }

  /**
   * Initializes the parameters for this scripting action.
   */
  public void initParameters() {
    // run fetches the path by this parameter name, so renaming one requires renaming the other.
    parameters.add(new ScriptActionParameter("Path to Select", ""));
  }

  /**
   * Indicates the name of the action (passed to the script developer).
   */
  public String getName() {
    return "Select File in Tree";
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
      // Here the type test wraps all the work, so any other type falls through to the failure
      // after this block.
      if (scriptObject instanceof FileBrowseDialog) {
        FileBrowseDialog dialog = (FileBrowseDialog) scriptObject;
        String pathToSelect = getParameterValue(parameters, "Path to Select", scriptVariables);
        // first check to make sure we can even find the file
        AbstractFileAdapter fileToSelect = AbstractFileAdapterManager.getFileAdapter(pathToSelect);
        // The existence check comes before selection, so a missing path gets its own message
        // rather than the general selection failure.
        if (!fileToSelect.exists()) {
          return new ScriptResult(false, "The specified file could not be selected because it does not exist.", scriptObject);
        }
        // A false return means the dialog did not select a file that exists. The failure result
        // keeps the dialog as its object.
        boolean selectResult = dialog.setSelectedFileAdapter(fileToSelect);
        if (selectResult) {
          return new ScriptResult(true, "", scriptObject);
        }
        return new ScriptResult(false, "The specified file could not be selected.", scriptObject);
      }
      return new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to ")
              .append("select file in tree. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject);
    } catch (Exception e) {
      return new ScriptResult(false, new StringBuffer()
              .append("Unexpected error trying to select file in treep: ").append(e.toString()).toString(), scriptObject);
    }
  }
}
