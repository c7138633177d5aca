package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * A scripting action to take a snapshot.
 */
public class SATakeSnapshot extends ScriptAction {
  /**
   * Creates a new action to take a snapshot.
   */
  public SATakeSnapshot() {
    initParameters();
  }

  /**
   * Initializes the parameters for this scripting action.
   */
  public void initParameters() {
    parameters.add(new ScriptActionParameter("Overwrite Existing", "yes", new String[] {"yes", "no"}));
    parameters.add(new ScriptActionParameter("Wait for Snapshot to Finish", "yes", new String[] {"yes", "no"}));
    // The limit is kept as a string and parsed in run, where only a null or empty value falls back
    // to the default.
    parameters.add(new ScriptActionParameter("Maximum Time to wait", "60000")); //60 seconds
  }

  /**  
   * Indicates the name of the action (passed to the script developer).
   */
  public String getName() {
    return "Take Snapshot";
  }

  /**
   * Indicates if the event should run on the dispatch thread.
   *
   * @return a <code>boolean</code> indicating if the event should
   * run on the dispatch thread.
   */
  public boolean runOnEventDispatch() {
    // This action can wait for the snapshot to finish, so it runs off the event dispatch thread.
    return false;
  }

  /**
   * Runs the scripting action on the given object with the given parmeters.
   *
   * @param scriptObject   a <code>Scriptable</code>, object to run the action on.
   *                       This is expected to be a SnapshotDialog.
   * @param parameters     an <code>ArrayList</code> containing the parameters passed.
   * @param scriptVariables an <code>ArrayList</code> containing the variables available to the script.  Variables may be modified but not added or deleted.
   * @return a <code>ScriptResult</code> describing the results of the operation.
   */
  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
    try {
      if (scriptObject instanceof SnapshotDialog) {
        SnapshotDialog dialog = (SnapshotDialog) scriptObject;
        // determine if the snapshot should overwrite an existing snapshot
        // by the same name
        String overwriteExisting = getParameterValue(parameters, "Overwrite Existing", scriptVariables);
        String waitForFinish = getParameterValue(parameters, "Wait for Snapshot to Finish", scriptVariables);
        // Any value other than exactly "no", including "No" or an empty string, selects overwrite
        // type 1. Only "no" selects 2.
        byte overwriteType = 1;
        if (overwriteExisting.equals("no")) {
          overwriteType = 2;
        }
        // The snapshot starts before any waiting, and its result is checked only after the wait. A
        // failed start therefore still waits when waiting is requested.
        boolean snapshotResult = dialog.takeSnapshot(overwriteType, false);
        // The test is case-sensitive: only "yes" waits, and any other value returns right after
        // the start.
        if (waitForFinish.equals("yes")) {
          // wait for snapshot to finish
          String maxTimeString = getParameterValue(parameters, "Maximum Time to wait", scriptVariables);
          if (maxTimeString == null || maxTimeString.length() == 0) {
            maxTimeString = "60000";
          }
          // A limit that is not a number throws NumberFormatException here, and the outer catch
          // reports it as an unexpected error.
          int maxTime = Integer.parseInt(maxTimeString);
          dialog.waitForSnapshotToFinish(maxTime);
        }
        if (snapshotResult) {
          return new ScriptResult(true, "", scriptObject);
        }
        return new ScriptResult(false, "Could not take a snapshot.  The snapshot name may be invalid or a snapshot may already be running.", scriptObject);
      }
      return new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to ")
              .append("Take Snapshot. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject);
    } catch (Exception e) {
      return new ScriptResult(false, new StringBuffer()
              .append("Unexpected error trying to Take Snapshot: ").append(e.toString()).toString(), scriptObject);
    }
  }
  
}
