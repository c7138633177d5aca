/*
 * Saves the pane's hunter results as XML on a background thread and picks the XML form from the
 * current display type of the results table. The progress monitor is closed however the save ends.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ProgressMonitor;

class DisplayTypeXmlSaveThread extends Thread {
	private final File selectedFile;
	private final ProgressMonitor reportMonitor;
	private final DuplicateHunterPane owner;

	DisplayTypeXmlSaveThread(DuplicateHunterPane owner, File selectedFile, ProgressMonitor reportMonitor) {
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
			// Display type 0 passes 2 as the second argument of getXML and every other display
			// type passes 1; the third argument is 0 in both cases.
			BufferedWriter bw = new BufferedWriter(writer);
			// Save type depends on whether the results are displayed as groups
			if (owner.duplicateResults.getDisplayType() == 0)
				owner.hunter.getXML(bw, 2, 0, reportMonitor);
			else
				owner.hunter.getXML(bw, 1, 0, reportMonitor);
			bw.flush();
			} finally {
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
