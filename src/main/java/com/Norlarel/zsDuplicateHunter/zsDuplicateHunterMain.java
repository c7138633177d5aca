/*
 * Builds and runs the main window of a duplicate-file finder. It sets a DuplicateHunterPane as the
 * content pane, builds the menu bar around it, and saves and restores window, session, scripting
 * and link-creation settings through Preferences. A most-recent-first list of session file paths,
 * capped at MAX_SESSIONS, is kept in lastSessions and mirrored into a fixed row of File menu
 * items; both are stored under the keys LastSession0 to LastSession4. Scripting needs edition 2 or
 * higher: command-line arguments can pick a starting script, and each script runs on its own
 * thread. The Scriptable methods answer scripts by comparing against fixed English names, the same
 * strings listed in the script actions built by initActions.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.CommonDialogs.DontShowAgainDialog;
import com.Norlarel.CommonDialogs.FileAdapterSelector;
import com.Norlarel.CommonDialogs.FileFavoriteTableManager;
import com.Norlarel.CommonDialogs.FindDialog;
import com.Norlarel.CommonDialogs.MemoryMonitor;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.RecentlyRunScriptsListener;
import com.Norlarel.Scripting.SACallScript;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckListRow;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACheckTableColumnWidth;
import com.Norlarel.Scripting.SACheckTableValue;
import com.Norlarel.Scripting.SASelectListRow;
import com.Norlarel.Scripting.SASelectTableRow;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.SAShowDialog;
import com.Norlarel.Scripting.Script;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.ScriptEditor;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Scripting.ScriptingOptions;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.License;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.SystemUtil;
import com.Norlarel.Util.ThreadSafeJOptionPane;
import com.Norlarel.Util.zsLogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/*
 *
 * Main program window frame for zsDuplicateHunter.
 *
 *
 */

public class zsDuplicateHunterMain extends ApplicationFrame implements Scriptable, RecentlyRunScriptsListener {
	/**
	 * The panel that holds all hunt state and controls; setupInterface creates it, and the
	 * preference, session and Scriptable methods below all reach into it, so they need
	 * setupInterface to have run first.
	 */
	public DuplicateHunterPane duplicateHunterPane;
	/**
	 * Session file paths, most recent first, never longer than MAX_SESSIONS after
	 * updateLastSessionList; index i is shown by lastSessionMenu[i].
	 */
	private LinkedList lastSessions = new LinkedList();
	private static int MAX_SESSIONS = 5;
	/**
	 * Fixed row of recent-session menu items; setupMenus only creates them when edition is at
	 * least 1, so they stay null in edition 0.
	 */
	private JMenuItem[] lastSessionMenu = new JMenuItem[MAX_SESSIONS];
	private JMenuItem saveSessionMenu, loadSessionMenu;
	private JMenu scriptMenu, runRecentScriptMenu;
	
	/**
	 * Matched case-insensitively against file names in openFile and on the command line, and
	 * passed as the filter to the script file choosers and the ScriptEditor.
	 */
	private String scriptExtension="zsDHScr"; // default script extension
	
	/**
	 * Script path taken from the command line by the thread in doCustomCommandLine and run later
	 * by finishInitializationAfterCommandLine.
	 */
	private String startingScript = null;
	/**
	 * Set when a /close argument is seen, so the command-line script run exits the program once it
	 * finishes.
	 */
	private boolean closeAfterScript = false;
	/**
	 * Nothing in this class sets this to true, so the command-line script runs without showing its
	 * results.
	 */
	private boolean showCommandLineResults = false;
	
	private static final boolean debugCommandLine = false;
	
	/**
	 * Fills the identity fields the base frame reads: program id, web addresses, display names,
	 * help set, version, registration text and the preference node paths used by getPreferences
	 * and the link-creation node.
	 */
	protected void initApplicationStrings() {
		programID = "{78C98718-73A0-4e4b-ACC4-CA6B4B5E9F52}";
		orderURL = "http://www.vendor.example/store/order.pl";
		programURL = "http://www.vendor.example/products/duplicates/index.shtml";
		programName = "zsDuplicateHunter Standard";
		helpSetName = "zsDuplicateHunter";
		programNameShort = "zsDuplicateHunterStd";
		version = "2.30";
		registrationBenefits = "Registering offers the following benefits: <UL><LI>Allows you to upgrade to new versions as they are released</LI><LI>Removes 30 day usage restriction</LI><UL>";
		programPreferencesString = "norlarel/zsduplicatehunter";
		universalPreferencesString = "norlarel";
	}
	
	/**
	 * Pairs with the objectAllocated call in the constructor so ObjectAllocationMonitor can count
	 * live instances of this class.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}
	
	/* Use this method for cleanup that needs to be done under shutdown, but is 
	 * caused by the application closing normally, not an application error.
	 * Not meant for long time cleanup and needs to run as quickly as possible.
	 */
	public void unload() {
		// The frame is disposed first, and then the shared static managers release their state.
		dispose();
		AbstractFileAdapterManager.unload();
		SavedOptionManager.unload();
		FileFavoriteTableManager.unload();
		ResourceLoader.unload();
		MemoryMonitor.unloadStatic();
		FindDialog.unloadStatic();
    // Scripting objects exist only from edition 2 on, matching the guard in loadPreferences.
    if (edition >=2) {
      // Taking the listener off before ScriptingOptions.unload means later changes to the
      // recent-scripts list no longer call back into this frame.
      ScriptingOptions.removeRecentlyUsedScriptsListener(this);
      ScriptingOptions.unload();
      ScriptActionFactory.unload();
      clearUsedScriptsUpdated();
      scriptMenu = null;
      runRecentScriptMenu = null;
    }
		lastSessions = null;
		for (int i=0; i<MAX_SESSIONS; i++) {
			lastSessionMenu[i] = null;
		}
		
		// The menu bar is cleared on both the frame and its root pane, and every child component
		// is removed, so the frame keeps no references to the menus or the pane.
		setJMenuBar(null); // remove menu
		getContentPane().removeAll();
		
		rootPane.setJMenuBar(null);
		removeAll();
	}
	
  /**
   * The main program for zsDuplicateHunter
   */
  public static void main(String[] args) {
    // The look and feel is set before the frame is built, so the components it creates take that
    // look.
    ApplicationFrame.initLookAndFeel();
    ApplicationFrame application = new zsDuplicateHunterMain();
    application.start(args);
	}
	
	public void loadPreferences(Preferences prefs) {
    // Base-class settings load first, then the file adapter and selector settings, then the
    // edition-gated scripting and link settings, and finally the pane.
    super.loadPreferences(prefs);
    AbstractFileAdapterManager.loadPreferences();
    FileAdapterSelector.loadPreferences(prefs);
    
    if (edition >= 2) {
      // The frame is handed to ScriptingOptions while loading and is registered as a listener
      // afterwards, so recentlyUsedScriptsUpdated rebuilds the Recently Run Scripts menu on each
      // change; the direct call fills it once now.
      ScriptingOptions.loadPreferences(prefs, this);
      ScriptingOptions.addRecentlyUsedScriptsListener(this);
      updateRecentlyRunScripts();
      // Link-creation rules live in a child node named link_creation under the program's
      // preference path; savePreferences writes to the same node.
      Preferences linkPrefs = Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getProgramPreferencesString()+"/link_creation");
      LinkCreationRuleOptions linkOptions = LinkCreationRuleOptions.getInstance();
      linkOptions.loadPreferences(linkPrefs);
    }
    
    // duplicateHunterPane must already exist, or this line throws NullPointerException.
    duplicateHunterPane.loadPreferences(prefs); 
	}
	
  public zsDuplicateHunterMain() {
		super();
		// Caps the edition at 2, the highest value any check in this class tests for.
		max_edition = 2;
		ObjectAllocationMonitor.objectAllocated(getClass());
	}
	
	public void splashClosed(int returnCode) {
		// Only return code 0 shows the startup warning; cancelling it ends the process through
		// System.exit(0) before the base class finishes with the splash.
		if (returnCode == 0) {
			StartupWarningDialog warning = new StartupWarningDialog(this);
			warning.showWarning();
			if(warning.getCancelled() ) {
				System.exit(0);
			}
		}
		super.splashClosed(returnCode);
	}

	
	/**
	 * Runs after the command line has been read, so startingScript is set by then; the script only
	 * runs from edition 2 on.
	 */
	protected void finishInitializationAfterCommandLine() {
		super.finishInitializationAfterCommandLine();
		if (startingScript != null) {
			if (edition >= 2) {
				runScript(new File(startingScript), showCommandLineResults, closeAfterScript);
			}
		}
		
    // Picks the tip about other drives and network locations by platform; any platform that is
    // neither Windows nor Macintosh gets the mnt folder text.
    String networkedDrives = "";
    if (SystemUtil.isWindowsPlatform() ) {
      networkedDrives = "To access networked files, you can use My Network places.<br>For best results we suggest mapping network locations to drive letters.";
    } else if (SystemUtil.isMacintoshPlatform() ) {
      networkedDrives = "To access other hard drives and / or networked files, use the Volumes folder.";
    } else { // assume linux type drive structure
      networkedDrives = "To access other hard drives and / or networked files, use the mnt folder.";
    }
    
    
		// Startup help dialog with a don't-show-again option; the tip chosen above is placed as
		// item 3 of the location suggestions.
		DontShowAgainDialog dialog = new DontShowAgainDialog(this, 
				"<html>"+
        "<p>To start a duplicate hunt, you need to first select the locations to search and the options <br> you would like to use when grouping files.  After you have selected these options, press the <br>Find Duplicates button to start the duplicate hunt.<br></p>"+
        "<p><b><u>Suggestions for choosing locations to search:</u></b><br>"+
        "1. Only search directories that contain files you have created (don't search system files or applications).<br>" +
        "2. If you have a large number of files to scan for duplicates, try to break them into smaller sections<br>" +
        "which can be scanned independently.  After you have cleaned the smaller sections, <br>rescan all of the files to find any files that may be exist in more than one section.<br>" +
        "3. "+ networkedDrives +"<br>"+
        "</p>" +
        
        "<p><b><u>Suggestions for choosing grouping options:</u></b><br>" +
        "1. Use either Group by Checksum or Group by Digest to ensure files are true duplicates.<br>" +
        "2. If you are not working with the contents of zip files, turn off Search Zip Files.<br>" +
        "3. You can filter files using the Set Filters button to only check speciifc types of files for duplicates.<br>" +
        "4. Use the minimum number of grouping options to achieve the results you want.<br>" +
        "</p>" +        
				"</html>", "zsDHHelpStartProgram", false);
		dialog.showMessage();
		
	}

	/**
	 * The pane has to be built before setupMenus, because the View and Results menus come from
	 * duplicateHunterPane. The Macintosh flag only asks the pane to add a spacer.
	 */
	protected void setupInterface() {
		boolean addSpacer = SystemUtil.isMacintoshPlatform(); //On mac, add a spacer.
		duplicateHunterPane = new DuplicateHunterPane(edition, getVersion(), addSpacer, new OptionsAction(this));
		setContentPane(duplicateHunterPane);
		setupMenus();

		pack();

		validate();
	}

	/* This method builds the menu structure based on the edition of the
	 * program
	 */
	protected void setupMenus()  {
		try {
			// Menu order is File, View, Results, Scripting when getScriptMenu returns one, then
			// Help.
			JMenuBar mainMenu = new JMenuBar();

			JMenu fileMenu = new JMenu("File");
			fileMenu.setMnemonic(70);

      // Session save and load, XML and CSV export, and the recent-session list are added only from
      // edition 1 on; HTML export and Options are always there.
      if (edition >= 1) {
        saveSessionMenu = new JMenuItem(new SaveSessionAction(this));
        saveSessionMenu.setMnemonic('S');
        fileMenu.add(saveSessionMenu);

        loadSessionMenu = new JMenuItem(new LoadSessionAction(this));
        loadSessionMenu.setMnemonic('L');
        fileMenu.add(loadSessionMenu);

        fileMenu.addSeparator();
      }

			JMenuItem saveHTMLResultsMenu = new JMenuItem(new SaveHTMLResultsAction(this));
			saveHTMLResultsMenu.setMnemonic('H');
			fileMenu.add(saveHTMLResultsMenu);
			
			if (edition >= 1) {
				JMenuItem saveXMLResultsMenu = new JMenuItem(new SaveXMLResultsAction(this));
				fileMenu.add(saveXMLResultsMenu);
				
				JMenuItem saveCSVResultsMenu = new JMenuItem(new SaveCSVResultsAction(this));
				fileMenu.add(saveCSVResultsMenu);
			}

			fileMenu.addSeparator();
			JMenuItem optionsMenu = new JMenuItem(new OptionsAction(this));
			optionsMenu.setMnemonic('O');
			fileMenu.add(optionsMenu);
			
			if (edition >= 1) {
				fileMenu.addSeparator();
				
				Preferences prefs = getPreferences();
				// Each slot reads LastSession0 to LastSession4 from preferences and is labelled
				// with its one-based number, a space and the path.
				for (int i = 0; i<MAX_SESSIONS; i++) {
					String lastSession = prefs.get("LastSession" + i, "");

					lastSessionMenu[i] = new JMenuItem((i + 1) + " " + lastSession);
					if (lastSession == "") {
						lastSessionMenu[i].setVisible(false);
					} else {
						lastSessions.addLast(lastSession);
					}

					// A JMenuItem's action command defaults to its text, so substring(2) drops the
					// "N " prefix; for example "3 D:\work\a.zsDH" gives "D:\work\a.zsDH". This
					// relies on the slot number being a single digit.
					lastSessionMenu[i].addActionListener( new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							String actionCommand = e.getActionCommand();
							String fileName = actionCommand.substring(2);
							StringBuffer warnings = new StringBuffer();
							// The listener always reads the item's current text, so it picks up
							// the relabelling done in loadLastSessionMenu.
							zsDuplicateHunterMain.this.loadSession(new File(fileName), true, warnings);
						}
					});

					fileMenu.add(lastSessionMenu[i]);
				}
				// Mnemonics 1 to 5 match the number shown in front of each slot label.
				lastSessionMenu[0].setMnemonic('1');
				lastSessionMenu[1].setMnemonic('2');
				lastSessionMenu[2].setMnemonic('3');
				lastSessionMenu[3].setMnemonic('4');
				lastSessionMenu[4].setMnemonic('5');
			}
			addExitMenuItem(fileMenu);
			mainMenu.add(fileMenu);

			mainMenu.add(duplicateHunterPane.getViewMenu());
			mainMenu.add(duplicateHunterPane.getResultsMenu());

			scriptMenu = getScriptMenu();
			if (scriptMenu != null) {
				mainMenu.add(scriptMenu);
			}

			JMenuItem helpMenu = getHelpMenu();
			mainMenu.add(helpMenu);

			setJMenuBar(mainMenu);

			updateMenus();
		} catch (Exception e) {
			// Any exception while building menus is shown in an error dialog, and the frame may
			// then be left without a menu bar.
			ErrorDialog.showException("zsDuplicateHunterMain:setupMenus", e);
		}
	}
	
	public void updateMenus() {
    
	}
	
	/* Stops the worker thread in the duplicate hunter pane without asking.
	 */
  public void stopWorkerThreads() {
    duplicateHunterPane.stopWorkerThreads();
  }	

	public void savePreferences(Preferences prefs) {
		super.savePreferences(prefs);
		// Slot i is written from lastSessions[i] in list order, so the next start shows the same
		// order, most recent first.
		for (int i = 0; i < MAX_SESSIONS; i++) {
			if (i < lastSessions.size()) {
				prefs.put("LastSession" + i, lastSessions.get(i).toString());
			} else if (lastSessionMenu[i] != null) {
				// Only where the session menu exists; otherwise the list was never read.
				prefs.remove("LastSession" + i);
			}
		}
		// The pane, file adapter and selector settings are saved into the same prefs node; the
		// scripting options are saved whatever the edition.
		duplicateHunterPane.savePreferences(prefs);
		AbstractFileAdapterManager.savePreferences();
		FileAdapterSelector.savePreferences(prefs);
    
    ScriptingOptions.savePreferences(prefs);
    
    // Writes the link-creation rules to the same child node that loadPreferences reads from.
    Preferences linkPrefs = Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getProgramPreferencesString()+"/link_creation");
    LinkCreationRuleOptions linkOptions = LinkCreationRuleOptions.getInstance();
    linkOptions.savePreferences(linkPrefs);    
	}
	
	protected void showOptions() {
		showOptions(true);
	}
	
	/**
	 * Returns null when a hunt is running, because options cannot change mid-hunt, and also in
	 * modal mode, because setVisible does not return until the dialog closes. Only a non-modal
	 * call returns the open dialog, which showDialog passes back to scripts.
	 */
	protected OptionsDialog showOptions(boolean showModal)  {
		if (duplicateHunterPane.isHuntInProgress()) {
			ErrorUtils.showMessage("Cannot change options while a duplicate hunt is in progress.  Please wait for the duplicate hunt to finish, or cancel the duplicate hunt.");
			return null;
		}
		OptionsDialog dialog = new OptionsDialog(this, 5, duplicateHunterPane, duplicateHunterPane.getHunter(), edition);

		ArrayList additionalParameters = new ArrayList();
		// Registers this frame so dialogClosed runs once the dialog closes; the parameter list is
		// always empty here.
		dialog.addDialogCloseListener(this, additionalParameters);

		dialog.setModal(showModal);
		dialog.setVisible(true);

		if (showModal) {
			return null;
		} else {
			return dialog;
		}
	}
	
	/**
	 * When an OptionsDialog closes, the pane's options drop-down is refreshed, every preference is
	 * saved at once, and the dialog is detached and unloaded. Other dialog types go to the base
	 * class.
	 */
	public void dialogClosed(Object dialogClosed, ArrayList additionalParameters) {
		if (dialogClosed instanceof OptionsDialog) {
			OptionsDialog dialog = (OptionsDialog) dialogClosed;
			duplicateHunterPane.updateOptionsList();

			savePreferences(getPreferences());

			repaint();
			dialog.removeDialogCloseListener(this);
			dialog.unload();
		} else {
			super.dialogClosed(dialogClosed, additionalParameters);
		}
	}
	
	/**
	 * Returns true only when the file exists and the pane loads it without throwing. On failure
	 * the reason is appended to warnings, which a caller such as a script can read, and it is
	 * shown as a message only when showWarnings is set.
	 */
	public boolean loadSession(File sessionToLoad, boolean showWarnings, StringBuffer warnings) {
		if (sessionToLoad.exists()) {
			try {
				// The default session folder is stored before loading, so a file that fails to
				// load still becomes the starting folder for the next Load Session prompt.
				saveDefaultSessionPath(sessionToLoad);
				duplicateHunterPane.loadSession(sessionToLoad);
				// The file moves to the top of the recent list only after a successful load.
				updateLastSessionList(sessionToLoad.getPath());
				return true;
			} catch (Exception e) {
				warnings.append("Unable to load Session: \r\n" +
						sessionToLoad +
						"\r\nPlease make sure this is a valid session file.  \r\n" +
						e.toString());
				if (showWarnings) {
					ErrorUtils.showMessage(warnings.toString());
				}
				return false;
			}
		} else {
			warnings.append("Unable to load Session: \r\n" +
					sessionToLoad +
			"\r\nThe session specified does not exist.");
			if (showWarnings) {
				ErrorUtils.showMessage(warnings.toString());
			}
			return false;
		}
	}
	
	/**
	 * Empties the list and hides every slot; the stored LastSession keys are removed only on the
	 * next savePreferences.
	 */
	public void clearSessions() {
		lastSessions.clear();
		loadLastSessionMenu();
	}
	
	/**
	 * Moves a path to the front of the recent list, matching case-insensitively, so "C:\A.zsDH"
	 * replaces "c:\a.zsdh". With [a,b,c,d,e], loading c gives [c,a,b,d,e]; a new path f gives
	 * [f,a,b,c,d,e], which the size check trims to [f,a,b,c,d].
	 */
	private void updateLastSessionList(String newSessionPath) {
		int sessionIndex = -1;
		for (int i = 0; i < lastSessions.size(); i++) {
			if (newSessionPath.equalsIgnoreCase((String)lastSessions.get(i))) {
				sessionIndex = i;
				break;
			}
		}
		
		if (sessionIndex != -1) {
			lastSessions.remove(sessionIndex);
		}
		
		lastSessions.addFirst(newSessionPath);
		
		if (lastSessions.size() > MAX_SESSIONS) {
			lastSessions.removeLast();
		}
		
		loadLastSessionMenu();
	}
	
	/**
	 * Called after every change to lastSessions so the menu labels never fall out of step with the
	 * list.
	 */
	private void loadLastSessionMenu() {
		// Only the first lastSessions.size() items are relabelled and made visible. Items past
		// that point are hidden.
		for (int i = 0; i<MAX_SESSIONS; i++) {
			if (i < lastSessions.size()) {
				// Slot numbers restart at 1 each time, so after a reorder the same path can appear
				// under a different number and mnemonic.
				lastSessionMenu[i].setText((i + 1) + " " + lastSessions.get(i).toString());
				lastSessionMenu[i].setVisible(true);
			} else if (lastSessionMenu[i] != null) {
				lastSessionMenu[i].setVisible(false);
			}
		}
	}
	
	/**
	 * Uses the folder of the last session saved or loaded, or else the platform's default
	 * directory from FileSystemView.
	 */
	private String getDefaultSessionPath() {
		Preferences prefs = getPreferences();
		FileSystemView view = FileSystemView.getFileSystemView();
		String defaultPath = prefs.get("SessionPath", view.getDefaultDirectory().getPath());
		return defaultPath;
	}
	
	/**
	 * Stores the parent folder of the session file, not the file itself.
	 */
	private void saveDefaultSessionPath(File childPath) {
		Preferences prefs = getPreferences();
		String path = childPath.getParent();
		prefs.put("SessionPath", path);
	}	
	
	/**
	 * Hands off to the pane's report code; the prompt and modal flags decide whether the user
	 * picks options and a file or resultsFile is used directly.
	 */
	protected DuplicateHunterReportOptionsDialog saveHTMLResults(boolean showPrompts, boolean showModal, File resultsFile, boolean showResultsIfNotPrompting) {
		return duplicateHunterPane.doReport(false, showPrompts, showModal, resultsFile, showResultsIfNotPrompting);
	}
	
	/**
	 * A file with the script extension, in any letter case, is run with results shown; every other
	 * file is ignored. The method returns false in both cases.
	 */
	public boolean openFile(String fileToOpen) {
		if (fileToOpen.toLowerCase().endsWith(scriptExtension.toLowerCase())) {			
			runScript(new File(fileToOpen), true, false);
		}
		return false;
	}	
	
	/**
	 * From edition 2 on, a /close argument anywhere stops the main window from being shown after
	 * the command line runs. This first scan runs at once on the calling thread, before the
	 * parsing below.
	 */
	protected Thread doCustomCommandLine(final StringBuffer notes) {
		if (edition >= 2) {
			for (int i = 0; i < commandLineArguments.length; i++) {
				String curArg = commandLineArguments[i].toLowerCase();

				if (curArg.startsWith("/close")) {
					showMainWindowAfterCommandLineRuns = false;
					break;
				}
			}
			
			// Off the event dispatch thread, the arguments are parsed on a separate "Command Line"
			// thread. That thread is returned so the caller can wait on it. startingScript and
			// closeAfterScript are set here and read later by finishInitializationAfterCommandLine.
			Runnable commandLineRunner = new Runnable() {
				public void run() {
					// Nothing in this method changes this flag, so a failure while parsing always
					// shows a message and is also recorded in notes and the log.
					boolean noWarnings=false;
					String commandSection = "Reading command line arguments";
					try {
						boolean autoClose = false;
						// Each argument is lowercased only for matching; the script path is taken
						// from the original argument. When several arguments name a script, the
						// last one wins.
						for (int i = 0; i < commandLineArguments.length; i++) {
							String curArg = commandLineArguments[i].toLowerCase();

							if (curArg.startsWith("/close")) {
								autoClose = true;
								closeAfterScript = true;
							} else if (curArg.startsWith("/script:")) {
								// "/script:" is eight characters; the path keeps its case. Quote
								// characters anywhere in the value are then removed.
								startingScript = commandLineArguments[i].substring(8);
								startingScript = startingScript.replaceAll("\"", ""); //strip quotes
							} else if ((edition >= 2) && curArg.endsWith(scriptExtension.toLowerCase())) {
								startingScript = commandLineArguments[i];
							}
						}		
						
						// /close with no script means the run only asked to load and close, so the
						// splash is closed and the program exits without starting the GUI work.
						if (autoClose && (startingScript == null)) { //just doing a load?
							commandSection = "closing splash";
							if (splash != null) {
								splash.close();
							}
							commandSection = "exiting program";
							exitProgram();
						}	
						
						commandSection = "finished processing command line";
						// Reports success to the base class; the catch block sets it to false.
						customCommandLinePassed = true;
					} catch (Exception e) {
						if (!noWarnings) {
							ErrorUtils.showMessage("Unable to run command line due to exception "+e.toString());
						}
						
						notes.append("Unable to run command line due to exception in zsDuplicateHunterMain.doCustomCommandLine - commandSection = "+commandSection);
						zsLogger.writeError("Unable to run command line due to exception in zsDuplicateHunterMain.doCustomCommandLine - commandSection = "+commandSection, e);
						customCommandLinePassed = false;
					}
				}	
			};
			
			// Nothing on the event dispatch thread may wait for a thread, so the arguments are read
			// there at once, before the caller looks at startingScript.
			if (SwingUtilities.isEventDispatchThread()) {
				commandLineRunner.run();
				return null;
			}
			Thread commandLineThread =  new Thread(commandLineRunner, "Command Line");
			commandLineThread.start();
			return commandLineThread;
			
		}
		// Below edition 2 the base class handles the command line, and no script options are read.
		return super.doCustomCommandLine(notes);
	}
	
	/**
	 * Edition 0 is Standard, 1 is Professional, and any other value is Enterprise. The title, the
	 * error message title and the error dialog's program name all follow the new name.
	 */
	public void setEdition(int edition) {
		super.setEdition(edition);
		if (edition == 0) {
			programName = "zsDuplicateHunter Standard";
		} else if (edition == 1) {
			programName = "zsDuplicateHunter Professional";
		} else { //assume enterprise
			programName = "zsDuplicateHunter Enterprise";
		}
		
		setTitle(programName + ' ' + version);
		
		ErrorUtils.setTitle(programName);
		ErrorDialog.setDefaultProgramName(programName);
		
		// The Scripting menu exists only if the frame was built at edition 2 or higher; a later
		// change of edition just shows or hides it.
		if (scriptMenu != null) {
			scriptMenu.setVisible(edition >= 2);
		}
	}	

  /**
   * Returns null below edition 2, which setupMenus takes to mean no Scripting menu. F2 opens the
   * editor and F7 prompts for a script to run.
   */
  public JMenu getScriptMenu() {
    if (edition >= 2) {    
      // This local menu is what the method returns; setupMenus stores it in the scriptMenu field.
      JMenu scriptMenu = new JMenu("Scripting");

      JMenuItem editScripts = new JMenuItem("Create and Edit Scripts", ResourceLoader.getInstance().getResourceAsIcon("Script.gif"));
      editScripts.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
      editScripts.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            new ScriptEditor(zsDuplicateHunterMain.this, zsDuplicateHunterMain.this,scriptExtension);
        }
      });
      scriptMenu.add(editScripts);


      JMenuItem runScript = new JMenuItem("Run Script", ResourceLoader.getInstance().getResourceAsIcon("Script-Play.gif"));
      runScript.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
      runScript.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          zsDuplicateHunterMain.this.runScript();
        }
      });
      scriptMenu.add(runScript);

      // runRecentScriptMenu must be assigned before updateRecentlyRunScripts, which does nothing
      // while the field is null.
      runRecentScriptMenu = new JMenu("Recently Run Scripts");
      updateRecentlyRunScripts();
      scriptMenu.add(runRecentScriptMenu);

      return scriptMenu;
    } 
    return null;
  }
  
  public void recentlyUsedScriptsUpdated() {
    updateRecentlyRunScripts();
  }
  
  /**
   * Also called from unload, where it empties the recent-scripts submenu before the field is
   * cleared.
   */
  public void clearUsedScriptsUpdated() {
    if (runRecentScriptMenu == null ) {
      return;
    }
    runRecentScriptMenu.removeAll();
  }  
  
  /**
   * Rebuilds the submenu from ScriptingOptions.recentlyUsedScripts in list order, labelling each
   * item with its one-based position and its path relative to the scripting folder, for example "1
   * cleanup.zsDHScr".
   */
  protected void updateRecentlyRunScripts() {
    if (runRecentScriptMenu == null) {
      return;
    }
    runRecentScriptMenu.removeAll();
    int numScripts = ScriptingOptions.recentlyUsedScripts.size();
    for (int i = 0; i<numScripts; i++) {
      AbstractFileAdapter curScript = (AbstractFileAdapter)ScriptingOptions.recentlyUsedScripts.get(i);
      JMenuItem runScript = new JMenuItem(""+(i+1) + " " + curScript.getRelativePath(ScriptingOptions.getScriptingFolder()), ResourceLoader.getInstance().getResourceAsIcon("Script-Play.gif"));
      // Each item gets its own ScriptRunner holding that entry's file adapter, so a click runs
      // that file even if the list changes later.
      runScript.addActionListener(new ScriptRunner(curScript));
      runRecentScriptMenu.add(runScript);
    }
    
  }
  
  /**
   * Loads the script again on each click, so changes made to the file since the menu was built are
   * used, and then runs it with results shown and without exiting.
   */
  private class ScriptRunner implements ActionListener {
    private AbstractFileAdapter scriptToRun;
    public ScriptRunner(AbstractFileAdapter scriptToRun) {
      this.scriptToRun = scriptToRun;
    }
    public void actionPerformed(ActionEvent ae) {
      Script script = new Script(zsDuplicateHunterMain.this, zsDuplicateHunterMain.class);
      script.loadFromFile(scriptToRun);
      zsDuplicateHunterMain.this.runScript(script, true, false);
    }
    
  }

  /**
   * Prompts in the scripting folder for a script file and runs it with results shown; cancelling
   * the prompt does nothing.
   */
  public void runScript() {
    File scriptFile = IOUtil.promptUserForOpenFileName(this, "Please select a file to load the script from.", scriptExtension, ScriptingOptions.getScriptingFolder().getFullPath(),true);
    if (scriptFile != null) {
      runScript(scriptFile, true, false);
    }
  }
  
  public void runScript(File scriptToRun, boolean showResults, boolean closeAfterRun) {
    // A file that does not exist is reported and nothing runs; with closeAfterRun the program then
    // exits, as it does after a run.
    if (scriptToRun.exists() ) {
      Script script = new Script(this, this.getClass());
      try {
        // The file is read through the file adapter manager; a parse failure is reported the same
        // way as a missing file.
        script.loadFromFile(AbstractFileAdapterManager.getFileAdapter(scriptToRun));
      } catch (Exception e) {
        ErrorUtils.showMessage("Unable to load script: "+StringUtils.lineSeparator+scriptToRun+StringUtils.lineSeparator+"Please make sure this is a valid script file.");
        if (closeAfterRun) {
          exitProgram();
        }
        return;
      }
      runScript(script, showResults, closeAfterRun);
    } else {
      ErrorUtils.showMessage("Unable to load script: "+StringUtils.lineSeparator+scriptToRun+StringUtils.lineSeparator+"Please make sure this is a valid script file.");
      if (closeAfterRun) {
        exitProgram();
      }
    }
    
  }

  /**
   * The script runs on a new "Script Thread", so this method returns at once; exceptions thrown
   * inside the script thread are not caught here, only a failure to create or start it.
   */
  public void runScript(final Script script, final boolean showResults, final boolean closeAfterRun) {    
    try {
      Thread runThread = new Thread("Script Thread") {
        public void run() {
          AbstractFileAdapter resultsFile = script.run();
          if (showResults) {
            // Display type 0 opens the results file directly and 1 asks first; any other value
            // shows nothing, even when showResults is set.
            if (ScriptingOptions.displayTypeAfterRun == 0) {
              resultsFile.openViewer(); 
            } else if (ScriptingOptions.displayTypeAfterRun == 1) { //confirm first
              String message = "";
              if (script.getLastRunPassed() ) {
                message = "Script run passed.";
              } else {
                message = "Script run failed";
              }
              
              message = message + StringUtils.lineSeparator +" See "+resultsFile + " for details." + StringUtils.lineSeparator + " Would you like to show the results now?";
              
              // The confirmation uses ThreadSafeJOptionPane because it is raised from the script
              // thread, not the event dispatch thread.
              int returnValue = new ThreadSafeJOptionPane().showConfirmDialog(zsDuplicateHunterMain.this, message, ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
              if( returnValue == JOptionPane.YES_OPTION) {
                resultsFile.openViewer();
              }
              
            }              
          }
          // Exiting happens only after the results step, so a closing command-line run still shows
          // its results first when asked.
          if (closeAfterRun) {
            exitProgram();
          }
        }
      };
      runThread.start();
    } catch (RuntimeException rte) {
      ErrorUtils.showMessage(rte.toString());
    }
  }
	      
	
	
	
  /**
   * Holds the script action list weakly, so the garbage collector may drop it when nobody is using
   * it; getStaticScriptActions rebuilds it on demand.
   */
  private static WeakReference scriptActionsRef = null;
  private static class LoadSessionAction extends AbstractAction {
    private final zsDuplicateHunterMain owner;

    public LoadSessionAction(zsDuplicateHunterMain owner) {
      super();
      this.owner = owner;
      putValue(Action.NAME, "Load Session");
      putValue(Action.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Open.gif"));
    }

    public void actionPerformed(ActionEvent e) {
      try {
        // Starts in the last session folder and filters by the session file extension; the load
        // shows its own warnings, and a fresh warnings buffer is dropped afterwards.
        File selectedFile = IOUtil.promptUserForOpenFileName(owner, "Select File to Load Session from", "zsDH", owner.getDefaultSessionPath(), false);

        if(selectedFile != null) {
          owner.loadSession(selectedFile, true, new StringBuffer());
        }
      } catch(Exception ex) {
        ErrorDialog.showException("LoadSessionAction:actionPerformed", ex);
      }
    }
  }
  
  private static class SaveSessionAction extends AbstractAction {
    private final zsDuplicateHunterMain owner;

    public SaveSessionAction(zsDuplicateHunterMain owner) {
      super();
      this.owner = owner;
      putValue(Action.NAME, "Save session");
      putValue(Action.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Save.gif"));
    }

    public void actionPerformed(ActionEvent e) {

      // Saves through the pane, then records the folder and moves the file to the top of the
      // recent list, as a successful load does.
      File filename = IOUtil.promptUserForSaveFileName(owner, "Select File to Save Session to", "zsDH", owner.getDefaultSessionPath(), false);
      if (filename != null) {
        owner.duplicateHunterPane.saveSession(filename);
        owner.saveDefaultSessionPath(filename);
        owner.updateLastSessionList(filename.getPath());
      }
    }
  }  
  
  private static class OptionsAction extends AbstractAction{
    private final zsDuplicateHunterMain owner;

    public OptionsAction(zsDuplicateHunterMain owner) {
      super();
      this.owner = owner;
      putValue(Action.NAME, "Options");
      putValue(Action.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Tools.gif"));
    }

    public void actionPerformed(ActionEvent e) {
      // Always opens the options dialog modally; during a hunt showOptions shows a message
      // instead.
      owner.showOptions(true);
    }
  }  
  
  private static class SaveCSVResultsAction extends AbstractAction{
    private final zsDuplicateHunterMain owner;

    public SaveCSVResultsAction(zsDuplicateHunterMain owner) {
      super();
      this.owner = owner;
      putValue(Action.NAME, "Export to CSV File");
      putValue(Action.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Export-CSV.gif"));
    }

    public void actionPerformed(ActionEvent e) {
      // Both export actions start in the pane's defaultResultsPath and hand whatever the chooser
      // returns straight to the pane.
      File selectedFile = IOUtil.promptUserForSaveFileName(owner, "Select File to Save Results to", "CSV", owner.duplicateHunterPane.defaultResultsPath, false);
      owner.duplicateHunterPane.saveCSV(selectedFile);
    }
  }  
  
  private static class SaveXMLResultsAction extends AbstractAction{
    private final zsDuplicateHunterMain owner;

    public SaveXMLResultsAction(zsDuplicateHunterMain owner) {
      super();
      this.owner = owner;
      putValue(Action.NAME, "Save Results to XML");
      putValue(Action.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Export-XML.gif"));
    }

    public void actionPerformed(ActionEvent e) {
      File selectedFile = IOUtil.promptUserForSaveFileName(owner, "Select File to Save Results to", "XML", owner.duplicateHunterPane.defaultResultsPath, false);
      owner.duplicateHunterPane.saveXML(selectedFile);
    }
  }  
			
  private static class SaveHTMLResultsAction extends AbstractAction{
    private final zsDuplicateHunterMain owner;

    public SaveHTMLResultsAction(zsDuplicateHunterMain owner) {
      super();
      this.owner = owner;
      putValue(Action.NAME, "Save Results to HTML");
      putValue(Action.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Export-HTML.gif"));
    }

    public void actionPerformed(ActionEvent e) {
      // Prompts for report options and a file, modally, with no preset file.
      owner.saveHTMLResults(true, true, null, false);
    }
  } 	  
  
  /**
   * Builds the script actions this program offers: the default frame actions, then
   * program-specific actions, several of them given the fixed names that the Scriptable methods
   * below compare against.
   */
  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();
    ScriptActionFactory.getInstance();
    scriptActions.addAll(ScriptActionFactory.getDefaultJFrameActions());
    
    
    scriptActions.add(new SAAddFolderToSearch());
    scriptActions.add(new SACallScript());
    scriptActions.add(new SACheckActionEnabled(new String[] {"Cancel Duplicate Hunt", "Collapse All", "Delete All Duplicates of File", "Delete All Duplicates Except First", "Delete All Duplicates Except Newest", "Delete All Duplicates Except Oldest", "Delete All Files In This Folder Which Have Duplicates", "Delete Selected Files", "Deselect All Files", "Deselect All Files in Group", "Expand All","Expand Children","Find", "Ignore Selected", "Ignore Selected and Duplicates of Selected", "Keep Files In This Folder Delete Duplicates Elsewhere","Open Containing Folder", "Open Folders Containing Duplicates","Open in Viewer","Select All Files in Group", "Select All Files in Group Except Current", "Session 1", "Session 2", "Session 3", "Session 4", "Session 5", "Sort Results by Grouping Information", "Sort Results by Number of Duplicates", "Start Deletion", "Start Duplicate Hunt"}));
    scriptActions.add(new SACheckListRow(new String[] {"Folders To Search"}));
    scriptActions.add(new SACheckProperty(new String[] {"Duplicate Hunt Is Running", "Duplicate Hunt Status", "Duplicate Hunt Time", "File Sort Mode", "Group Sort Mode", "Is Registered", "Number Duplicate Hunt Options", "Number Folders to Search", "Number Result Rows", "Number of Duplicates Found", "Selected Deletion Method", "Selected Duplicate Hunt Options", "Session 1", "Session 2", "Session 3", "Session 4", "Session 5", "View Filter", "View Mode"}));
    scriptActions.add(new SACheckRowExpanded());
    scriptActions.add(new SACheckTableColumnWidth(new String[] {"Duplicate Hunt Results"}));
    scriptActions.add(new SACheckTableValue(new String[] {"Duplicate Hunt Results"}));
    scriptActions.add(new SAClearFoldersToSearch());
    scriptActions.add(new SAClearLastUsedSessions());
    scriptActions.add(new SAClearResults());
    scriptActions.add(new SACollapseAll());
    scriptActions.add(new SADeselect());
    scriptActions.add(new SAEmulateEdition());
    scriptActions.add(new SAExpandChildren());
    scriptActions.add(new SAExpandRow());  
    scriptActions.add(new SAExportToCSV());
    scriptActions.add(new SAIgnoreFiles());
    scriptActions.add(new SALoadSession());
    scriptActions.add(new SAOpenFile());
    scriptActions.add(new SARemoveSelectedFolders());
    scriptActions.add(new SARunCommandLine());
    scriptActions.add(new SASaveResultsToHTML());
    scriptActions.add(new SASaveResultsToXML());
    scriptActions.add(new SASaveSession());
    scriptActions.add(new SASelectAll());
    scriptActions.add(new SASelectListRow(new String[] {"Folders To Search"}));
    scriptActions.add(new SASelectTableRow(new String[] {"Duplicate Hunt Results"}));
    scriptActions.add(new SASetDropDownList("Duplicate Hunt Options")); 
    scriptActions.add(new SASetDropDownList("Deletion Method", new String[] {"Delete Selected Files","Keep Files In This Folder Delete Duplicates Elsewhere", "Delete All Files In This Folder Which Have Duplicates", "Delete All Duplicates of File", "Delete All Duplicates Except Newest", "Delete All Duplicates Except Oldest", "Delete All Duplicates Except First", "Replace Selected and Duplicates of Selected With Links", "Replace Duplicates With a Link to Selected"}));
    scriptActions.add(new SASetFileSortMode());
    scriptActions.add(new SASetGroupSortMode());
    scriptActions.add(new SASetViewFilter());
    scriptActions.add(new SASetViewMode());
    
    // Maps dialog names to their classes for SAShowDialog; each class is looked up once and cached
    // in its static field, and showDialog opens the dialog for the same name.
    HashMap dialogsToShow = new HashMap();
    dialogsToShow.put("About", aboutDialogClass == null?(aboutDialogClass = lookupClass("com.Norlarel.CommonDialogs.AboutDialog")) : aboutDialogClass);
    dialogsToShow.put("Add Folder to Search Dialog", fileBrowseDialogClass == null?(fileBrowseDialogClass = lookupClass("com.Norlarel.CommonDialogs.FileBrowseDialog")) : fileBrowseDialogClass);
    dialogsToShow.put("Adjust Available Memory", adjustMemoryDialogClass == null?(adjustMemoryDialogClass = lookupClass("com.Norlarel.CommonDialogs.AdjustMemoryDialog")) : adjustMemoryDialogClass);
    dialogsToShow.put("Check for Updates", updateDialogClass == null?(updateDialogClass = lookupClass("com.Norlarel.Util.UpdateDialog")) : updateDialogClass);
    dialogsToShow.put("Enter Registration Key", licenseDialogClass == null?(licenseDialogClass = lookupClass("com.Norlarel.CommonDialogs.LicenseDialog")) : licenseDialogClass);
    dialogsToShow.put("Find", findDialogClass == null?(findDialogClass = lookupClass("com.Norlarel.CommonDialogs.FindDialog")) : findDialogClass);
    dialogsToShow.put("Memory Monitor",memoryMonitorDialogClass == null?(memoryMonitorDialogClass = lookupClass("com.Norlarel.CommonDialogs.MemoryMonitorDialog")) : memoryMonitorDialogClass);
    dialogsToShow.put("Options",optionsDialogClass == null?(optionsDialogClass = lookupClass("com.Norlarel.zsDuplicateHunter.OptionsDialog")) : optionsDialogClass);
    dialogsToShow.put("Tip of the Day", tipOfTheDayDialogClass == null?(tipOfTheDayDialogClass = lookupClass("com.Norlarel.CommonDialogs.TipOfTheDayDialog")) : tipOfTheDayDialogClass);
    scriptActions.add(new SAShowDialog(dialogsToShow));
    
    scriptActions.add(new SAStartDeletion());  
    scriptActions.add(new SAStartDuplicateHunt());
    
    // Only a weak reference is kept, so the list lives only as long as a caller holds it.
    scriptActionsRef = new WeakReference(scriptActions);
  }
  
  public static ArrayList getStaticScriptActions() {
    // The garbage collector can clear the reference between initActions and get, so the loop
    // rebuilds until it holds a strong reference, which then keeps the list alive for the caller.
    ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
    while (scriptActions == null) {
      initActions();
      scriptActions = (ArrayList) scriptActionsRef.get();
    }
    return scriptActions;
  }

  /**
   * A missing class is turned into NoClassDefFoundError, an Error rather than a checked exception,
   * so initActions needs no throws clause.
   */
  static Class lookupClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
    
  }  
  
  /**
   * Every focus change a script asks for is handled by the main window itself.
   */
  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    return this;
  }

  
  /** The following dialog vars are used to speed up lookups. */
  static Class aboutDialogClass;

  static Class fileBrowseDialogClass;

  static Class adjustMemoryDialogClass;

  static Class updateDialogClass;
  
  static Class licenseDialogClass;
  
  static Class findDialogClass;
  
  static Class memoryMonitorDialogClass;
  
  static Class optionsDialogClass;
  
  static Class tipOfTheDayDialogClass;
  
  /**
   * Opens the named dialog without blocking where a flag allows it and returns its Scriptable so
   * the script can drive it. Options returns null during a hunt, and any unknown name returns this
   * frame.
   */
  public Scriptable showDialog(String dialogName, Class changeClass) {
    if (dialogName.equals("About")) {
      return showAbout(false);
    } else if (dialogName.equals("Add Folder to Search Dialog")) {
      return duplicateHunterPane.showAddFolderToSearchDialog();
    } else if (dialogName.equals("Adjust Available Memory")) {
      return showAdjustAvailableMemory(false);
    } else if (dialogName.equals("Check for Updates")) {
      return checkForUpdates(true, false);
    } else if (dialogName.equals("Enter Registration Key")) {
      return showLicenseDialog(false);
    } else if (dialogName.equals("Find")) {
      return (FindDialog) duplicateHunterPane.findAction.doAction(true);
    } else if (dialogName.equals("Memory Monitor")) {
      return showMemoryMonitor();
    } else if (dialogName.equals("Options")) {
      return showOptions(false);
    } else if (dialogName.equals("Tip of the Day")) {
      return showTipsDialog(false);
    }
    return this;
  }
  
  /**
   * Gives scripts direct access to the pane's components by name; unknown names return null.
   */
  public Component getControl(String controlName) {
    if (controlName.equals("Duplicate Hunt Options")) {
      return duplicateHunterPane.optionsList;
    } else if (controlName.equals("Deletion Method") ) {
      return duplicateHunterPane.deleteActions;
    } else if (controlName.equals("Duplicate Hunt Results")) {
      return duplicateHunterPane.resultsTable;
    } else if (controlName.equals("Folders To Search")) {
      return duplicateHunterPane.foldersToSearch;
    }
    return null;
  }
  
  /**
   * Turns pane and hunter state into strings a script can compare, and returns null for unknown
   * names. Codes map to labels, for example a file sort method of 0 gives "By Time Ascending", 1
   * gives "By Time Descending" and any other value gives "By Name".
   */
  public String getPropertyValue(String propertyName) {
    if (propertyName.equals("Duplicate Hunt Is Running")) {
      return Boolean.toString(duplicateHunterPane.isHuntInProgress());
    } else if (propertyName.equals("Duplicate Hunt Status")) {
      return duplicateHunterPane.hunter.getStatusString();
    } else if (propertyName.equals("Duplicate Hunt Time")) {
      return Long.toString(duplicateHunterPane.hunter.getDuplicateHuntTime());
    } else if (propertyName.equals("File Sort Mode")) {
      if (duplicateHunterPane.duplicateResults.getFileSortMethod() == 0) {
        return "By Time Ascending";
      } else if (duplicateHunterPane.duplicateResults.getFileSortMethod() == 1) {
        return "By Time Descending";
      } else {
        return "By Name";
      }
    } else if (propertyName.equals("Group Sort Mode")) {
      if (duplicateHunterPane.duplicateResults.getSortMethod() == 0) {
        return "By Number of Duplicates";
      } else {
        return "By Grouping Information";
      }
    } else if (propertyName.equals("Is Registered")) {
      return Boolean.toString(License.isLicensed(programID, getVersion() ));
    } else if (propertyName.equals("Number Duplicate Hunt Options")) {
      return Integer.toString(duplicateHunterPane.optionsList.getItemCount());
    } else if (propertyName.equals("Number Folders to Search")) {
      return Integer.toString(duplicateHunterPane.foldersToSearch.getModel().getSize());
    } else if (propertyName.equals("Number Result Rows")) {
      return Integer.toString(duplicateHunterPane.resultsTable.getRowCount());
    } else if (propertyName.equals("Number of Bytes Scanned")) {
      return Long.toString(duplicateHunterPane.hunter.getNumBytesScanned());
    } else if (propertyName.equals("Number of Duplicates Found")) {
      return Integer.toString(duplicateHunterPane.hunter.getNumDuplicatesFound());
    } else if (propertyName.equals("Number of Files Scanned")) {
      return Integer.toString(duplicateHunterPane.hunter.getNumFilesScanned());
    } else if (propertyName.equals("Selected Deletion Method")) {
      return duplicateHunterPane.deleteActions.getSelectedItem().toString();
    } else if (propertyName.equals("Selected Duplicate Hunt Options")) {
      return duplicateHunterPane.optionsList.getSelectedItem().toString();
    } else if (propertyName.equals("Session 1")) {
      if (lastSessionMenu.length >= 1) {
        return lastSessionMenu[0].getText().substring(2);
      } else {
        return "";
      }
    } else if (propertyName.equals("Session 2")) {
      if (lastSessionMenu.length >= 2) {
        return lastSessionMenu[1].getText().substring(2);
      } else {
        return "";
      }
    } else if (propertyName.equals("Session 3")) {
      if (lastSessionMenu.length >= 3) {
        return lastSessionMenu[2].getText().substring(2);
      } else {
        return "";
      }
    } else if (propertyName.equals("Session 4")) {
      if (lastSessionMenu.length >= 4) {
        return lastSessionMenu[3].getText().substring(2);
      } else {
        return "";
      }
    } else if (propertyName.equals("Session 5")) {
      if (lastSessionMenu.length >= 5) {
        return lastSessionMenu[4].getText().substring(2);
      } else {
        return "";
      }
    } else if (propertyName.equals("View Filter")) {
      // Results-to-show value 1 means duplicates only and 2 unique only; any other value reports
      // all files.
      if (duplicateHunterPane.duplicateResults.getResultsToShow() == 1) {
        return "Show Duplicates Only";
      } else if (duplicateHunterPane.duplicateResults.getResultsToShow() == 2) {
        return "Show Unique Only";
      } else {
        return "Show All Files";
      }
    } else if (propertyName.equals("View Mode")) {
      if (duplicateHunterPane.duplicateResults.getDisplayType() == 1) {
        return "By Path";
      } else {
        return "By Group";
      }
    }
    return null;
  }
  
  /**
   * Only the listed counts and times are numeric; every other name, unknown ones included, is
   * treated as a string.
   */
  public boolean isPropertyAString(String propertyName) {
    if (propertyName.equals("Duplicate Hunt Time")) {
      return false;
    } else if (propertyName.equals("Number Duplicate Hunt Options")) {
      return false;
    } else if (propertyName.equals("Number Folders to Search")) {
      return false;
    } else if (propertyName.equals("Number Result Rows")) {
      return false;
    } else if (propertyName.equals("Number of Bytes Scanned")) {
      return false;
    } else if (propertyName.equals("Number of Duplicates Found")) {
      return false;
    } else if (propertyName.equals("Number of Files Scanned")) {
      return false;
    }
    return true;
  }
  
  /**
   * Mirrors each named action to the enabled state of the matching pane action or button; any name
   * not matched here, such as "Expand All", reports true.
   */
  public boolean isActionEnabled(String actionName) {
    if (actionName.equals("Cancel Duplicate Hunt")) {
      // Cancel is reported from the hunt state itself, and Options is reported enabled only when
      // no hunt runs, the same condition showOptions checks.
      return duplicateHunterPane.isHuntInProgress();
    } else if (actionName.equals("Collapse All")) {
      return duplicateHunterPane.collapseAllAction.isEnabled();
    } else if (actionName.equals("Delete All Duplicates of File")) {
      return duplicateHunterPane.deleteAllDuplicatesAction.isEnabled();
    } else if (actionName.equals("Delete All Duplicates Except First")) {
      return duplicateHunterPane.deleteAllButFirstAction.isEnabled();
    } else if (actionName.equals("Delete All Duplicates Except Newest")) {
      return duplicateHunterPane.deleteAllButNewestAction.isEnabled();
    } else if (actionName.equals("Delete All Duplicates Except Oldest")) {
      return duplicateHunterPane.deleteAllButOldestAction.isEnabled();
    } else if (actionName.equals("Delete All Files In This Folder Which Have Duplicates")) {
      return duplicateHunterPane.deleteDuplicatedFilesInFolderAction.isEnabled();
    } else if (actionName.equals("Delete Selected Files")) {
      return duplicateHunterPane.deleteAction.isEnabled();
    } else if (actionName.equals("Deselect All Files")) {
      return duplicateHunterPane.deselectAllAction.isEnabled();
    } else if (actionName.equals("Deselect All Files in Group")) {
      return duplicateHunterPane.deselectGroupAction.isEnabled();
    } else if (actionName.equals("Expand Children")) {
      return duplicateHunterPane.expandChildrenAction.isEnabled();
    } else if (actionName.equals("Find")) {
      return duplicateHunterPane.findAction.isEnabled();
    } else if (actionName.equals("Ignore Selected")) {
      return duplicateHunterPane.ignoreGroupAction.isEnabled();  
    } else if (actionName.equals("Ignore Selected and Duplicates of Selected")) {
      return duplicateHunterPane.ignoreGroupAndDuplicatesAction.isEnabled();
    } else if (actionName.equals("Keep Files In This Folder Delete Duplicates Elsewhere")) {
      return duplicateHunterPane.deleteDuplicatesOfFilesInFolderAction.isEnabled();  
    } else if (actionName.equals("Open Containing Folder")) {
      return duplicateHunterPane.openContainingFolderAction.isEnabled();
    } else if (actionName.equals("Open Folders Containing Duplicates") ) {
      return duplicateHunterPane.openFoldersContainingDupsAction.isEnabled();
    } else if (actionName.equals("Open in Viewer")) {
      return duplicateHunterPane.openAction.isEnabled();
    } else if (actionName.equals("Options")) {
      return !duplicateHunterPane.isHuntInProgress();
    } else if (actionName.equals("Replace Selected and Duplicates of Selected With Links")) {
      return duplicateHunterPane.replaceSelectedAndDuplicatesWithLinksAction.isEnabled();
    } else if (actionName.equals("Replace Duplicates With a Link to Selected")) {
      return duplicateHunterPane.replaceDuplicatesWithLinkToSelectedAction.isEnabled();
    } else if (actionName.equals("Select All Files in Group")) {
      return duplicateHunterPane.selectGroupAction.isEnabled();  
    } else if (actionName.equals("Select All Files in Group Except Current")) {
      return duplicateHunterPane.selectGroupExceptCurrentAction.isEnabled();
    } else if (actionName.equals("Session 1")) {
      if (lastSessionMenu.length >= 1) {
        return lastSessionMenu[0].isEnabled();
      } else {
        return false;
      }
    } else if (actionName.equals("Session 2")) {
      if (lastSessionMenu.length >= 2) {
        return lastSessionMenu[1].isEnabled();
      } else {
        return false;
      }
    } else if (actionName.equals("Session 3")) {
      if (lastSessionMenu.length >= 3) {
        return lastSessionMenu[2].isEnabled();
      } else {
        return false;
      }
    } else if (actionName.equals("Session 4")) {
      if (lastSessionMenu.length >= 4) {
        return lastSessionMenu[3].isEnabled();
      } else {
        return false;
      }
    } else if (actionName.equals("Session 5")) {
      if (lastSessionMenu.length >= 5) {
        return lastSessionMenu[4].isEnabled();
      } else {
        return false;
      }
    } else if (actionName.equals("Sort Results by Grouping Information")) {
      return duplicateHunterPane.sortSizeNameCRCAction.isEnabled();
    } else if (actionName.equals("Sort Results by Number of Duplicates")) {
      return duplicateHunterPane.sortNumDuplicatesAction.isEnabled();
    } else if (actionName.equals("Start Deletion")) {
      return duplicateHunterPane.startDeleteAction.isEnabled();
    } else if (actionName.equals("Start Duplicate Hunt")) {
      return duplicateHunterPane.startHuntButton.isEnabled();
    }
    
    return true;
  }
  
  /**
   * The fixed name scripts use for this window.
   */
  public static String getScriptableName() {
    return "zsDuplicateHunter Main Window";
  }
	
}
