/*
 * Callback for objects notified when a delete or ignore operation ends.
 */
package com.Norlarel.zsDuplicateHunter;

public interface DeleteIgnoreFinishedListener {
	
	public void deleteIgnoreFinished(DeleteIgnoreFinishedEvent diEvent);

}
