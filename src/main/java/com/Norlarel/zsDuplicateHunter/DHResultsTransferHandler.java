/*
 * Lets users drag selected rows of the duplicate results table out to other applications as a file
 * list, then prunes the table after the drop. When a drag gesture starts, the selected rows become
 * File objects handed to the drag source, with this object as listener. When the drag ends, each
 * dragged file is checked again and any that no longer exists is removed from the table.
 * Construction and finalization are reported to an allocation monitor.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.DuplicateHunter.DuplicateGroup;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.TransferableFileList;
import com.Norlarel.Util.zsLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Class to handle a file drag out of the results table to an external process/application.
 */
public class DHResultsTransferHandler implements DragSourceListener, DragGestureListener {
	/**
	 * The table is used both to turn selected rows into files and to remove missing files after
	 * the drop.
	 */
	private DuplicateResultsTable resultsTable;
	
	public DHResultsTransferHandler(DuplicateResultsTable resultsTable) {
		super();
		this.resultsTable = resultsTable;
        ObjectAllocationMonitor.objectAllocated(getClass());
	}

    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    /**
	 * When a drag is started, build a TransferableFileList of the files
	 * that have been selected and start the drag operation.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		if (!(dge.getComponent() instanceof JTable))
			System.out.println("Component was not JTable was " + dge.getComponent().getClass().toString() + " in DHResultsTransferHandler.dragGestureRecognized");
		JTable tableComponent = (JTable) dge.getComponent();
		int[] selectedRows = tableComponent.getSelectedRows();
		ArrayList newList = new ArrayList();
		// Each selected row adds at most one file: a file row adds its source file, and a group
		// row adds its path only when the group is a file group.
		for (int i = 0; i < selectedRows.length; i++) {
			AbstractFileAdapter curFile = resultsTable.getFileForRow(selectedRows[i]);
			if (curFile != null) {
				newList.add(curFile.getSourceFile());
			}
			else {
				DuplicateGroup curGroup = resultsTable.getGroupForRow(selectedRows[i]);
				if (curGroup.isFileGroup())
					newList.add(new File(curGroup.getPath()));
			}
		}
		TransferableFileList transfer = new TransferableFileList(newList);
		// Starts a move drop with this handler as the source listener, so dragDropEnd is called
		// once the target finishes.
		dge.getDragSource().startDrag(dge, DragSource.DefaultMoveDrop, transfer, this);
	}

	public void dragEnter(DragSourceDragEvent dsde){}
	public void dragExit(DragSourceEvent dse){}
	public void dragOver(DragSourceDragEvent dsde){}
	
	
	/**
	 * This code gets called when the drag operation ends.  Any dragged file that
	 * no longer exists is removed from the results table.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
			TransferableFileList transfer = (TransferableFileList) dsde.getDragSourceContext().getTransferable();
			try {
				List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
				for (int i = 0; i < fileList.size(); i++) {
					AbstractFileAdapter curAdapter = AbstractFileAdapterManager.getFileAdapter((File) fileList.get(i));
					// A file still present after the drop keeps its row, so only files that
					// disappeared, for example by being moved, leave the table.
					if (!curAdapter.exists(true)) {
						if (!resultsTable.removeProxy(curAdapter))
							System.out.println("Could not remove " + fileList.get(i) + " from resultsTable.");
					}
				}
		
				// This runs once after the loop, passing action type 0 and an empty list of files
				// not deleted to the table's deleteIgnoreFinished handler.
				resultsTable.deleteIgnoreFinished(new DeleteIgnoreFinishedEvent(0, new AbstractFileAdapterList()));
			}
			catch (UnsupportedFlavorException ufe) {
				zsLogger.write("Transferable does not support javaFileListFlavor");
			}
			catch (IOException ioe) {
				zsLogger.write("IO Exception occurred while trying to complete drag. " + ioe);
			}
	}

	public void dropActionChanged(DragSourceDragEvent dsde){}
}
