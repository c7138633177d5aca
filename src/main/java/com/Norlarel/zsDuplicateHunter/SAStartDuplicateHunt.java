package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorUtils;

import java.util.ArrayList;

/**
 * This is a ScriptAction to enable an automated duplicate hunt to occur from the
 * zsDuplicateHunterMain screen.  It basically just simulates the hit the run button which
 * would otherwise occur.
 *
 */
public class SAStartDuplicateHunt extends ScriptAction {
	/**
	 * Creates an instance of SAStartDuplicateHunt.
	 *
	 */
	public SAStartDuplicateHunt() {
		initParameters();
	}

	/**
	 * Initializes the parameters specific to the SAStartDuplicateHunt action.
	 *
	 */
	public void initParameters()	{
		parameters.add(new ScriptActionParameter("Wait until Duplicate Hunt Finishes",
			"yes",new String[] {"yes","no"}));
		parameters.add(new ScriptActionParameter("Maximum Time to wait","60000"));
	}

	/**
	 * Returns the name of this script action.
	 *
	 * @return the script action name
	 */
	public String getName() {
		return "Start Duplicate Hunt";
	}

	/**
	 * Runs the script action.  This just triggers the duplicate hunt by calling startDuplicateHunt
	 * on the DuplicateHunterPane.
	 *
	 */
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables,
		StringBuffer result) {

		try {
			DuplicateHunterPane resultsPane = null;

			if (scriptObject instanceof zsDuplicateHunterMain) {
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
			} else {
				return new ScriptResult(false,
					new StringBuffer().append("The current object was not a valid type. It was a ").
					append(scriptObject.getClass().getName()).toString(),scriptObject);
			}

			//run the duplicate hunt
			resultsPane.startDuplicateHunt();

			// The hunt is already running when this is read. Only an exact, case-sensitive "yes",
			// or no value, makes the action wait.
			String waitFlag = getParameterValue(parameters,"Wait until Duplicate Hunt Finishes",
				scriptVariables);
			String additionalNotes = "";
			//if there is no wait flag then we also want to wait for the hunt to finish
			if (waitFlag == null || waitFlag.equals("yes")) {

				String maxTimeString = getParameterValue(parameters,"Maximum Time to wait",
					scriptVariables);
				// A missing or empty time falls back to 60000, matching the declared default.
				if (maxTimeString == null || maxTimeString.length() == 0) {
					maxTimeString = "60000";
				}

				// Non-numeric text throws here and ends as a failed result from the catch block.
				int maxTime = Integer.parseInt(maxTimeString);
				boolean huntFinished = resultsPane.waitForDuplicateHuntToFinish(maxTime);

				if (!huntFinished) {
					// On timeout the worker threads are stopped so the hunt does not outlive the
					// script step.
					resultsPane.stopWorkerThreads();

					additionalNotes = "The script timed out waiting for the duplicate hunt to " +
						"finish.";
				}
			}


			// A timeout still yields a passing result; only the notes record it.
			return new ScriptResult(true,new StringBuffer().append("").append(additionalNotes).
				toString(),scriptObject);
		} catch (Exception e) {
			return new ScriptResult(false,ErrorUtils.getFormattedErrorMessage(
				"Unexpected error",e,10),scriptObject);
		}
	}
}
