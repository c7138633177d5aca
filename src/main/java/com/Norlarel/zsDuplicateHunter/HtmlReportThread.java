/*
 * Writes the HTML report for the pane's results to a file on a background thread, then opens it if
 * asked. The results table builds the report from the pane's report options and hunter, showing
 * progress in the monitor. After a successful write, the output file's folder becomes the pane's
 * default results path, and the viewer opens on the Swing event thread unless the user cancelled.
 * The monitor is closed on every exit path.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

class HtmlReportThread extends Thread {
	private final File outputFile;
	private final ProgressMonitor reportMonitor;
	private final boolean showResults;
	private final DuplicateHunterPane owner;

	HtmlReportThread(
			DuplicateHunterPane owner,
			File outputFile,
			ProgressMonitor reportMonitor,
			boolean showResults)
	{
		this.owner = owner;
		this.outputFile = outputFile;
		this.reportMonitor = reportMonitor;
		this.showResults = showResults;
	}

	public void run() {
		try {			
			FileWriter writer = new FileWriter(this.outputFile);
			try {
				BufferedWriter buffer = new BufferedWriter(writer);
				owner.duplicateResults.getHTMLReport(buffer,
													 owner.reportOptions,
													 owner.hunter,
													 reportMonitor);
				buffer.flush();
				writer.flush();
			} finally {
				writer.close();
			}
			owner.defaultResultsPath = this.outputFile.getParent();
			// Cancelling skips only the viewer; the written file and the updated default path
			// remain.
			if (showResults && !reportMonitor.isCanceled()) {
				final AbstractFileAdapter outputAdapter = AbstractFileAdapterManager.getFileAdapter(this.outputFile);
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								outputAdapter.openViewer();
							}
						}
				);
			}
		}
		catch (IOException ioe) {
			ErrorUtils.showMessage("The report could not be saved to the specified file.  Please check the filename and try saving the report again.");
		}
		catch (Exception ex) {
			ErrorDialog.showException("DuplicateHunterPane::doReport", ex);
		} finally {
			reportMonitor.close();
		}
	}
}
