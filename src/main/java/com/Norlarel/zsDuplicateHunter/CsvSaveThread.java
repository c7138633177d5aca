/*
 * Writes the pane's duplicate hunter results as CSV to a chosen file on a background thread and
 * reports progress through the given monitor, which is closed however the save ends.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ProgressMonitor;

class CsvSaveThread extends Thread {
	private final File selectedFile;
	private final ProgressMonitor reportMonitor;
	private final DuplicateHunterPane owner;

	CsvSaveThread(DuplicateHunterPane owner, File selectedFile, ProgressMonitor reportMonitor) {
		this.owner = owner;
		this.selectedFile = selectedFile;
		this.reportMonitor = reportMonitor;
	}

	public void run() 
	{
		try {
			FileWriter writer = new FileWriter(selectedFile);
			try {
				// This runs only after the output file opens, so a failure to open the file skips
				// the hunter update and goes straight to the error message.
				owner.updateHunter();
				BufferedWriter bw = new BufferedWriter(writer);
				owner.hunter.saveCSV(bw, reportMonitor);
				bw.flush();
			} finally {
				// Closing the underlying writer in finally releases the file even if saveCSV
				// throws; on success the buffer is flushed first.
				writer.close();
			}
		}
		catch (IOException ioe) {
			ErrorUtils.showMessage("Unable to save file" + StringUtils.lineSeparator + ioe.getMessage());
		} finally {
			reportMonitor.close();
		}
	}
}
