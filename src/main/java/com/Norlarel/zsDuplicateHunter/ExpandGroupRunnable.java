/*
 * Expands the children of the group at one row of the pane's results table; the row index is fixed
 * at construction and looked up only when run.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.DuplicateHunter.DuplicateGroup;

class ExpandGroupRunnable implements Runnable {
	private final int currentRow;
	private final DuplicateHunterPane.ResultsAction resultsAction;

	ExpandGroupRunnable(DuplicateHunterPane.ResultsAction resultsAction, int currentRow) {
		this.resultsAction = resultsAction;
		this.currentRow = currentRow;
	}

	public void run() {
			DuplicateGroup curGroup = resultsAction.pane.duplicateResults.getGroupForRow(currentRow);
			resultsAction.pane.duplicateResults.expandChildren(curGroup);
	}
}
