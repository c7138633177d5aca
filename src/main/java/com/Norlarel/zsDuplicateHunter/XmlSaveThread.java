/*
 * Saves the pane's hunter results as XML to the chosen file on a background thread. It calls
 * updateHunter before writing and closes the progress monitor however the save ends.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ProgressMonitor;

class XmlSaveThread extends Thread {
	private final File selectedFile;
	private final ProgressMonitor reportMonitor;
	private final DuplicateHunterPane owner;

	XmlSaveThread(DuplicateHunterPane owner, File selectedFile, ProgressMonitor reportMonitor) {
		this.owner = owner;
		this.selectedFile = selectedFile;
		this.reportMonitor = reportMonitor;
	}

	public void run() 
	{
		try {
			FileWriter writer = new FileWriter(selectedFile);
	
			try {
				owner.updateHunter();
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				// Both numeric arguments are fixed at 0, so this save does not depend on the
				// table's display type.
				owner.hunter.getXML(bufferedWriter, 0, 0, reportMonitor);
				bufferedWriter.flush();
			} finally {
				// Closing in finally releases the file when getXML fails.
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
