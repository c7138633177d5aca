/*
 * Drives the main window's Scripting menu end to end with real windows. One test inserts a step in
 * the editor, runs the script unsaved and checks both the results file and which windows are still
 * showing. The other seeds the preferences with two saved scripts and loads them into the main
 * window. It then opens and closes File > Options twice and checks that running a recent script
 * still reorders the Recently Run Scripts menu. Both tests poll the window list from the test
 * thread, send every click through the event dispatch thread and dispose their frames at the end.
 */
package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.zsDuplicateHunter.OptionsDialog;
import com.Norlarel.zsDuplicateHunter.ProgramStartTest;
import com.Norlarel.zsDuplicateHunter.zsDuplicateHunterMain;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Stack;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's Scripting menu (edition 2, set in test code): a script run from the editor
 * before it was ever saved, and Recently Run Scripts after File > Options. Own class: once windows
 * have shown, each script step waits long for the display to settle.
 */
public class ScriptingMenuTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The showing window of that class, waited for. */
	static Window showing(Class windowClass) throws InterruptedException {
		// Polls every 50 ms for up to 30 seconds; a window that exists but is not showing does not
		// count, and a timeout surfaces as an AssertionError naming the class.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windowClass.isInstance(windows[i]) && windows[i].isShowing()) {
					return windows[i];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + windowClass.getSimpleName());
	}

	/** Clicks the button of that text in the window on the event dispatch thread. */
	static void press(Window window, String text) throws Exception {
		// The button lookup runs on the calling thread; only the click is queued onto the event
		// thread and waited for.
		final AbstractButton button = ProgramStartTest.button(window, text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	@Test(timeout = 60000)
	public void unsavedScriptRunWritesResultsIntoTheResultsFolder() throws Exception {
		final zsDuplicateHunterMain frame = ScriptingRunTest.mainWindow(true);
		File results = temp.newFolder("results");
		// These options are static, so the settings last beyond this test: results go to the
		// temporary folder under a plain name, and no monitor or post-run display opens another
		// window.
		ScriptingOptions.setResultsFolder(AbstractFileAdapterManager.getFileAdapter(results));
		ScriptingOptions.includeDateInResultsFile = false;
		ScriptingOptions.showScriptMonitor = false;
		ScriptingOptions.displayTypeAfterRun = ScriptingOptions.DISPLAY_NOTHING_AFTER_RUN;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Menu 3, item 0 is taken by position, so reordering the menu bar breaks this
				// lookup.
				frame.getJMenuBar().getMenu(3).getItem(0).doClick(); // Create and Edit Scripts
			}
		});
		Window editor = showing(ScriptEditor.class);
		press(editor, "Insert Action Before");
		press(editor, "Run Script");

		// The script was never saved, so the results file is named after the default script title.
		File written = new File(results, "Untitled Script-results.html");
		// Both conditions are waited for: the run hides the editor, and the check of showing
		// windows below needs the run to be over, not just the file written.
		while (!written.exists() || !editor.isShowing()) { // the editor shows again after the run
			Thread.sleep(100);
		}
		// The inserted step is a Pause with its default of 1000 milliseconds, so its text in the
		// results shows that the step ran.
		assertTrue(IOUtil.readFile(written).contains("Pause(Milliseconds to Pause=1000)"));
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			// After the run only the editor may be showing; the message names the class of any
			// other window that is.
			assertTrue(windows[i].getClass().getName(), !windows[i].isShowing() || windows[i] == editor);
		}
		editor.dispose();
		frame.dispose();
	}

	/** Saves a one-step script for the main window. */
	private static void saveMainWindowScript(zsDuplicateHunterMain frame, File file) {
		Stack target = new Stack();
		target.push(zsDuplicateHunterMain.class);
		// A single Comment step aimed at the main window class is enough to produce a loadable
		// script file.
		Script script = new Script(frame, zsDuplicateHunterMain.class);
		script.setStartAction(new ScriptActionInstance(target, new SAComment(), new ArrayList()));
		script.saveFile(AbstractFileAdapterManager.getFileAdapter(file));
	}

	@Test(timeout = 60000)
	public void recentlyRunScriptsMenuStillFollowsRunsAfterOptions() throws Exception {
		final zsDuplicateHunterMain frame = ScriptingRunTest.mainWindow(true);
		File scripts = temp.newFolder("scripts");
		File older = new File(scripts, "older.zsDHScr");
		File newer = new File(scripts, "newer.zsDHScr");
		saveMainWindowScript(frame, older);
		saveMainWindowScript(frame, newer);
		// Writes keys into the program's own preferences node, so that loadPreferences below fills
		// the scripting options and the recent list from them, as at start.
		final Preferences prefs = Preferences.userRoot().node(frame.getProgramPreferencesString());
		prefs.put("scripts.scripting_folder", scripts.getPath());
		prefs.put("scripts.results_folder", temp.newFolder("results").getPath());
		prefs.putInt("scripts.display_type", ScriptingOptions.DISPLAY_NOTHING_AFTER_RUN);
		prefs.putBoolean("scripts.showScriptMonitor", false);
		prefs.putInt("scripts.numRecentlyUsedScripts", 2);
		prefs.put("scripts.recentlyUsedScriptPath.0", older.getPath());
		prefs.put("scripts.recentlyUsedScriptPath.1", newer.getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.loadPreferences(prefs); // as the start does
			}
		});
		final JMenu recent = (JMenu) frame.getJMenuBar().getMenu(3).getItem(2);
		assertEquals("Recently Run Scripts", recent.getText());
		// Menu entry 1, labelled 2, is the newer script, matching preference index 1.
		assertTrue(recent.getItem(1).getText().matches("2 .*newer.zsDHScr"));

		JMenu file = frame.getJMenuBar().getMenu(0);
		JMenuItem item = null;
		// Searches the File menu for Options by its text; getItem returns null for separators, and
		// the loop condition steps past them.
		for (int i = 0; item == null || !"Options".equals(item.getText()); i++) {
			item = file.getItem(i);
		}
		final JMenuItem options = item;
		// One pass closes the dialog with OK and one with Cancel, so the menu must keep following
		// runs after either way out.
		String[] closeWith = {"OK", "Cancel"};
		for (int i = 0; i < closeWith.length; i++) {
			// invokeLater rather than invokeAndWait: the dialog is modal, so doClick does not
			// return until it closes, and waiting on it would block this thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					options.doClick(); // modal
				}
			});
			Window dialog = showing(OptionsDialog.class);
			press(dialog, closeWith[i]);
			// Waiting until the dialog is gone keeps the next pass from finding this same window
			// again.
			while (dialog.isShowing()) {
				Thread.sleep(50);
			}
		}

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				recent.getItem(1).doClick(); // runs on its own thread
			}
		});
		// Running a script moves it to the top: newer becomes entry 1 and older drops to entry 2.
		while (!recent.getItem(0).getText().matches("1 .*newer.zsDHScr")) {
			Thread.sleep(50);
		}
		assertTrue(recent.getItem(1).getText().matches("2 .*older.zsDHScr"));
		// Every thread named Script Thread is joined, so the run ends before the frame is
		// disposed.
		Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
		for (int i = 0; i < threads.length; i++) {
			if (threads[i].getName().equals("Script Thread")) {
				threads[i].join(); // scripts share one monitor: end this run before another starts
			}
		}
		// The recent-scripts listeners live in static options, so the frame is removed to keep
		// later runs from notifying a disposed window.
		ScriptingOptions.removeRecentlyUsedScriptsListener(frame);
		frame.dispose();
	}
}
