/*
 * Script action that starts deleting the files chosen in the duplicate hunter's results pane and,
 * unless told not to, waits for the deletion and turns its outcome into a pass or fail. The
 * constructor registers nine named parameters through initParameters. run reads them back by the
 * same names, hands the expected-file lists and validation flags to the pane's start delete
 * action, then joins the returned DeleteIgnoreThread for a bounded time. Any exception, including
 * a bad time value, is logged and reported as a failed result.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

/**
 * The SAStartDeletion is a ScriptAction which automates performing a deletion of files
 * which have been selected for deletion by the zsDuplicateHunterMain application.  It
 * basically calls runDeletionAction on the start delete action of the DuplicateHunterPane.
 *
 */
public class SAStartDeletion extends ScriptAction {

	/**
	 * Creates an instance of SAStartDeletion.
	 *
	 */
	public SAStartDeletion() {
		initParameters();
	}

	/**
	 * Creates all of the parameters which are specific to this script action.
	 *
	 */
	public void initParameters() {
		// run looks each value up by these exact names. The second argument is the default, and
		// the array, where given, lists the allowed choices.
		parameters.add(new ScriptActionParameter("Wait until Deletion Finishes","yes",
			new String[] {"yes","no"}));
		parameters.add(new ScriptActionParameter("Maximum Time to wait","60000"));
		parameters.add(new ScriptActionParameter("Expected Files to Delete",""));
		parameters.add(new ScriptActionParameter("Validate Files to Delete","false",
			new String[] {"true","false"}));
		parameters.add(new ScriptActionParameter("Expect Files to Be Deleted Permanently",
			"true",new String[] {"true","false"}));
		parameters.add(new ScriptActionParameter("Expected Files to Replace with Links",""));
		parameters.add(new ScriptActionParameter("Validate Files to Replace with Links",
			"false",new String[] {"true","false"}));
		parameters.add(new ScriptActionParameter("Expected Files Not Deleted",""));
		parameters.add(new ScriptActionParameter("Validate Files Not Deleted",
			"false",new String[] {"true","false"}));
	}

	/**
	 * Returns the name of this script action.
	 *
	 * @return the script action name
	 */
	public String getName() {
		return "Start Deletion";
	}

	/**
	 * Runs the deletion of files and optionally waits for it to finish, validating the
	 * expected results.
	 *
	 */
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters,
		ArrayList scriptVariables, StringBuffer result) {

		try {
			DuplicateHunterPane resultsPane = null;

			// Only a zsDuplicateHunterMain carries the duplicateHunterPane, so any other
			// scriptable fails at once without calling the delete action.
			if (scriptObject instanceof zsDuplicateHunterMain) {
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
			} else {
				return new ScriptResult(false,new StringBuffer().append(
					"The scriptable object is not the correct type to " +
					"collapse all results was ").append(scriptObject.getClass().
					getName()).toString(),scriptObject);
			}

			boolean scriptPassed = true;
			String additionalNotes = "";

			// The four-argument lookups fall back to the given default, so a missing entry means
			// no expected list, no validation and a permanent deletion expected.
			String expectedFilesToDelete = getParameterValue(parameters,"Expected Files to Delete",
				scriptVariables,"");
			String validateFilesToDelete = getParameterValue(parameters,"Validate Files to Delete",
				scriptVariables,"false");
			String expectFilesToBeDeletedPermanently = getParameterValue(parameters,
				"Expect Files to Be Deleted Permanently",scriptVariables,"true");
			String expectedFilesToReplaceWithLinks = getParameterValue(parameters,
				"Expected Files to Replace with Links",scriptVariables,"");
			String validateFilesToReplaceWithLinks = getParameterValue(parameters,
				"Validate Files to Replace with Links",scriptVariables,"false");
			String expectedFilesNotDeleted = getParameterValue(parameters,"Expected Files Not Deleted",
				scriptVariables,"");
			String validateFilesNotDeleted = getParameterValue(parameters,"Validate Files Not Deleted",
				scriptVariables,"false");

			// Flags are compared ignoring case, so "TRUE" turns validation on while any other
			// text, such as "yes", counts as false. runDeletionAction is called before the wait
			// settings are read, so an unparseable time below fails the script only after this
			// call.
			DeleteIgnoreThread deleteThread = resultsPane.startDeleteAction.runDeletionAction(
				true,
				expectedFilesToDelete,
				validateFilesToDelete.equalsIgnoreCase("true"),
				expectFilesToBeDeletedPermanently.equalsIgnoreCase("true"),
				expectedFilesToReplaceWithLinks,
				validateFilesToReplaceWithLinks.equalsIgnoreCase("true"),
				expectedFilesNotDeleted,
				validateFilesNotDeleted.equalsIgnoreCase("true"));

			// Unlike the validation flags, this check is case-sensitive: "yes" or a missing value
			// waits, while "YES" or "no" passes at once with empty notes.
			String waitFlag = getParameterValue(parameters,"Wait until Deletion Finishes",
				scriptVariables);

			//if there is no wait flag then we also want to wait for the deletion to finish
			if (waitFlag == null || waitFlag.equals("yes"))	{
				String maxTimeString = getParameterValue(parameters,"Maximum Time to wait",
					scriptVariables);
				// An empty or missing time falls back to 60000. Non-numeric text makes parseInt
				// throw, and the catch below reports that as a failure.
				if (maxTimeString == null || maxTimeString.length() == 0) {
					maxTimeString = "60000";
				}

				int maxTime = Integer.parseInt(maxTimeString);
				deleteThread.joinThread(maxTime);

				boolean deleteFinished = deleteThread.isFinished();

				// A thread still running after the wait is cancelled, and the script fails with
				// the status it had reached.
				if (!deleteFinished) {
					deleteThread.cancelDeletion();
					additionalNotes = new StringBuffer().append(
						"The script timed out waiting for the deletion to finish, " +
						"status was ").append(deleteThread.getStatus()).toString();
					scriptPassed = false;
				} else {
					// Finishing is not enough to pass: any final status other than STATUS_FINISHED
					// fails the script and appends the thread's errors to the notes.
					if (deleteThread.getStatus() != DeleteIgnoreThread.STATUS_FINISHED) {
						scriptPassed = false;
						additionalNotes = new StringBuffer().append(additionalNotes).
							append(deleteThread.getErrors()).toString();
					}
				}
			}

			return new ScriptResult(scriptPassed,additionalNotes,scriptObject);
		} catch (Exception e) {
			zsLogger.writeError("Unexpected error in SAStartDeletion",e);
			return new ScriptResult(false,
				new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),
				scriptObject);
		}
	}
}
