/*
 * Expands every group in the pane's results table, which it reaches through the owning results
 * action.
 */
package com.Norlarel.zsDuplicateHunter;

class ExpandAllRunnable implements Runnable {
	private final DuplicateHunterPane.ResultsAction resultsAction;

	ExpandAllRunnable(DuplicateHunterPane.ResultsAction resultsAction) {
		this.resultsAction = resultsAction;
	}

	public void run() {
			resultsAction.pane.duplicateResults.expandAll();
	}
}
