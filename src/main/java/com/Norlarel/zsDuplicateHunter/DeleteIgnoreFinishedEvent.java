package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.Util.ObjectAllocationMonitor;

/**
 * Use this class to notify a listener that delete ignore has finished. 
 */
public class DeleteIgnoreFinishedEvent {
	/**
	 * Both fields are set only in the constructor and never change.
	 */
	private int actionType;
	/**
	 * Files the delete or ignore left in place.
	 */
	private AbstractFileAdapterList filesNotDeleted;
	
	public DeleteIgnoreFinishedEvent(int actionType, AbstractFileAdapterList filesNotDeleted) {
		this.actionType = actionType;
		this.filesNotDeleted = filesNotDeleted;
        ObjectAllocationMonitor.objectAllocated(getClass());
	}

    /**
     * Balances the allocation count recorded in the constructor.
     */
    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

	/**
	 * Returns the actionType.
	 * @return int
	 */
	public int getActionType() {
		return actionType;
	}

	/**
	 * Returns the filesNotDeleted.
	 * @return AbstractFileAdapterList
	 */
	public AbstractFileAdapterList getFilesNotDeleted() {
		return filesNotDeleted;
	}

}
