package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * A scripting action to take a snapshot from the file browse dialog.
 */
public class SATakeSnapshotBrowse extends ScriptAction {

  /**  
   * Indicates the name of the action (passed to the script developer).
   */
  public String getName() {
    // This shares its name with SATakeSnapshot but works on a FileBrowseDialog, and this class
    // adds no parameters.
    return "Take Snapshot";
  }

  /**
   * Indicates whether the action can fail and invoke
   * optional scripting actions attached to
   * the current action's onFailure property.
   * 
   * @return <code>true</code>.
   */
  public boolean canFail() {
    return true;
  }

  /**
   * Runs the scripting action on the given object with the given parmeters.
   *
   * @param scriptObject   a <code>Scriptable</code>, object to run the action on.  
   *                       This is expected to be a FileBrowseDialog.
   * @param parameters     an <code>ArrayList</code> containing the parameters passed.
   * @param scriptVariables an <code>ArrayList</code> containing the variables available to the script.  Variables may be modified but not added or deleted.
   * @return a <code>ScriptResult</code> describing the results of the operation.
   */   
  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
    // take a snapshot
    try {
      if (scriptObject instanceof FileBrowseDialog) {
        FileBrowseDialog dialog = (FileBrowseDialog) scriptObject;
        // The dialog's own snapshot action is used, so a disabled action is refused with a failure
        // instead of being run.
        FileBrowseDialog.FileBrowseAction actionToPerform = dialog.snapshotAction;
        if (!actionToPerform.isEnabled()) {
          return new ScriptResult(false, "The snapshot action was not enabled.", scriptObject);  
        }
        // do snapshot with scripting 
        // a null snapshot dialog is reported as a failure
        SnapshotDialog snapshotDialog = actionToPerform.doSnapshot(true);
        if (snapshotDialog == null) {
          return new ScriptResult(false, "The snapshot dialog was not created.", scriptObject);
        }
        // On success the result carries the new snapshot dialog instead of the browse dialog, so
        // later actions run on it. getNextTargetClass must agree with this.
        return new ScriptResult(true, "", snapshotDialog);  
      }
      return new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to ")
              .append("take a snapshot. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject);
    } catch (Exception e) {
      return new ScriptResult(false, new StringBuffer()
              .append("Unexpected error trying to take a snapshot: ").append(e.toString()).toString(), scriptObject);
    }
  }

  /**
   * Returns the class of the next object that this action operates on,
   * depending upon whether this call is for a failure scripting action chain.
   *
   * @param startingTarget the <code>Class</code> this action started on.
   * @param parameters an <code>ArrayList</code> containing the parameters passed.
   * @param onFailure a <code>boolean</code> indicating whether this call is for an onFailure scripting action chain.
   * @return a <code>Class</code> indicating the next class that this action operates on.
   */   
  public Class getNextTargetClass(Class startingTarget, ArrayList parameters, boolean onFailure) {
    // Failure results in run keep the browse dialog as their object, which is why the failure
    // chain stays on the starting class.
    if (onFailure) {
      return startingTarget; // onFailure should operate on the FileBrowseDialog
    }
    // The class is looked up once and then cached in the static field. It must name the type that
    // run returns on success.
    return snapshotDialogClass == null ? (snapshotDialogClass = classForName("com.Norlarel.CommonDialogs.SnapshotDialog")) : snapshotDialogClass;
  }

  /**
   * A missing class becomes NoClassDefFoundError, an unchecked Error, so callers need no
   * checked-exception handling.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class snapshotDialogClass;

}
