/*
 * Modal caution dialog offering Ok and Cancel before the duplicate hunter is used. showWarning
 * displays it only when the user preferences node has no accepted flag and no current license is
 * found. Because the dialog is modal, show blocks until Ok, Cancel or closing the window disposes
 * it. Ok records acceptance in preferences so later runs skip the dialog, while Cancel and window
 * closing both set the flag that callers read through getCancelled afterwards.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.License;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * StartupWarningDialog shows a warning message to users the first time that they run the
 * ZsDuplicateHunter program.
 *
 */
public class StartupWarningDialog extends JDialog {
	/**
	 * Stays false unless doCancel runs, so it also reads false when showWarning never displayed
	 * the dialog.
	 */
	private boolean cancelled = false;
	private JScrollPane scroll;

	public StartupWarningDialog(JFrame owner) {
		super(owner);
		setTitle("Caution");
		addWindowListener(new WindowCloseAdapter(this));
		setupInterface();
		// Modality must be set before showWarning calls show, because only a modal dialog makes
		// show block until disposal.
		setModal(true);
		GUIUtil.center(owner,this);
		setResizable(true);
	}

	private void setupInterface() {
		JPanel contents = new JPanel();
		contents.setLayout(new GridBagLayout());

		GridBagConstraints fillconstraints = new GridBagConstraints();
		fillconstraints.fill      = GridBagConstraints.BOTH;
		fillconstraints.gridwidth = 1;
		fillconstraints.weightx   = 1.0;
		fillconstraints.weighty   = 1.0;

		JPanel warningPanel = new JPanel();
		warningPanel.setLayout(new GridBagLayout());

		JEditorPane editPane = new JEditorPane("text/html","");
		editPane.setEditable(false);
		// The editor pane starts empty, and its HTML is set only after the dialog has been packed
		// and resized.
		scroll = GUIUtil.addToGridBagInScrollPane(warningPanel,editPane,0,0,fillconstraints);

		GUIUtil.addToGridBag(contents,warningPanel,0,0,fillconstraints);

		// The same constraints object is then changed for the button panel, so it gets no extra
		// horizontal weight and is anchored to the top of its cell.
		fillconstraints.fill = GridBagConstraints.HORIZONTAL;
		fillconstraints.anchor = GridBagConstraints.NORTH;
		fillconstraints.weightx = 0.0;
		GUIUtil.addToGridBag(contents,getButtonPanel(),1,0,fillconstraints);

		getContentPane().add(contents);
		pack();
		// This fixed 500 by 350 size replaces whatever size pack computed.
		setSize(new Dimension(500,350));

		// The warning icon comes from caution.gif in the executable's directory, referenced
		// through a file: URL inside the HTML.
		String graphicLocation = IOUtil.appendFileToPath(IOUtil.exeDir().toString(),"caution.gif");

		String warningDocument = new StringBuffer().append("<html><font size=-1 face=\"Verdana, sans-serif\">" +
			"<p><img src=\"file:").append(graphicLocation).append("\" height=30 width=30>ZsDuplicateHunter is designed to help you " +
			"to remove duplicate files from your computer.</p><p>We suggest that you delete only files which you have created yourself.  " +
			"We also strongly suggest you create a backup of your data prior to deleting duplicate files.</p><p>" +
			"We have worked to make deleting files as safe as possible and under normal circumstances you will not encounter " +
			"any problems.  However, it is possible to delete all copies of a file and/or delete important system " +
			"files from your computer.  Please be sure to carefully read all warning messages.</p><p>In no case will " +
			"Examplesoft accept liability for any data loss which results from direct or indirect usage of " +
			"zsDuplicateHunter.</p></font></html>").toString();

		editPane.setText(warningDocument);

		// This call is paired with objectDeallocated in finalize, so the monitor can track how
		// many instances of the dialog are alive.
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

	public void finalize() throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	private JPanel getButtonPanel()	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());

		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

		JButton okButton = new JButton("Ok");
		ActionListener okAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOK();
			}
		};
		okButton.addActionListener(okAction);
		GUIUtil.addToGridBag(buttonPanel,okButton,0,0,buttonConstraints);

		JButton cancelButton = new JButton("Cancel");
		ActionListener cancelAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		};
		cancelButton.addActionListener(cancelAction);
		GUIUtil.addToGridBag(buttonPanel,cancelButton,0,1,buttonConstraints);

		return buttonPanel;
	}

	public boolean getCancelled() {
		return cancelled;
	}

	private void doOK()	{
		try {
			Preferences prefs = Preferences.userRoot().node("norlarel/zsduplicatehunter");

			// showWarning checks only this key, so once it is true the dialog is never shown again
			// for this user.
			prefs.putBoolean("WarningAccepted",true);
		} catch (Exception e) {
			// A failure to save is reported, but the dialog is still disposed and cancelled stays
			// false, so the caller proceeds as if the warning was accepted.
			ErrorDialog.showException("StartupWarningDialog:doOk",e);
		}

		dispose();
	}

	void doCancel() {
		cancelled = true;
		dispose();
	}

	public void showWarning()	{
		//first see if a warning has already been accepted
		Preferences prefs = Preferences.userRoot().node("norlarel/zsduplicatehunter");

		if (!prefs.getBoolean("WarningAccepted",false)) {
			if (!License.isCurrentLicensed()) {
				show();
			}
		}
	}

	//adapter for closing the dialog
	private static class WindowCloseAdapter extends WindowAdapter {
		private final StartupWarningDialog dialog;

		private WindowCloseAdapter(StartupWarningDialog dialog ) {
			this.dialog = dialog;
		}

		/**
		 * Closing the window is treated exactly like pressing Cancel.
		 */
		public void windowClosing(WindowEvent e) {
			dialog.doCancel();
		}
	}
}
