package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.TimestampOptionsFrame;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.zsDuplicateHunter.ProgramStartTest;
import com.Norlarel.zsDuplicateHunter.zsDuplicateHunterMain;

import java.awt.Window;
import java.io.File;

import java.util.ArrayList;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script editor's parameter table shows the action's parameters and commits an edited value
 * only on Update; a script run from the editor before it was ever saved.
 */
public class ScriptingEditorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void parameterTableShowsAndCommitsValues() throws Exception {
		final JFrame host = ScriptingRunTest.hostFrame();
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ScriptEditor editor = null;
				try {
					editor = new ScriptEditor(host, new TimestampOptionsFrame(), "zsScr");
					Stack target = new Stack();
					target.push(TimestampOptionsFrame.class);
					ScriptActionInstance instance = new ScriptActionInstance(target, new SACreateVariable(), new ArrayList());
					editor.currentScript.setStartAction(instance);
					editor.setCurrentActionInstance(instance, true);

					JTable table = editor.parametersTable;
					assertEquals(3, table.getRowCount());
					assertEquals("Variable Name", table.getValueAt(0, 0));
					assertEquals("true", table.getValueAt(2, 1));

					assertTrue(table.editCellAt(0, 1));
					((JTextField) table.getEditorComponent()).setText("total");
					// Starting another edit commits the first; a parameter with valid values gets a list.
					assertTrue(table.editCellAt(2, 1));
					JComboBox choices = (JComboBox) table.getEditorComponent();
					assertEquals(2, choices.getItemCount());
					choices.setSelectedItem("false");
					assertEquals("false", table.getValueAt(2, 1));
					assertEquals("", instance.getParameterValue("Variable Name", new ArrayList()));

					editor.updateCurrentActionInstance(instance, false, false);
					assertEquals("total", instance.getParameterValue("Variable Name", new ArrayList()));
					assertEquals("false", instance.getParameterValue("Is String", new ArrayList()));
				} catch (Throwable t) {
					failure[0] = t;
				} finally {
					if (editor != null) {
						editor.dispose();
					}
				}
			}
		});
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
	}

	/** The showing window of that class, waited for. */
	static Window showing(Class windowClass) throws InterruptedException {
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
		final AbstractButton button = ProgramStartTest.button(window, text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	@Test(timeout = 60000)
	public void unsavedScriptRunWritesResultsIntoTheResultsFolder() throws Exception {
		final zsDuplicateHunterMain frame = ScriptingRunTest.hostFrame();
		File results = temp.newFolder("results");
		ScriptingOptions.setResultsFolder(AbstractFileAdapterManager.getFileAdapter(results));
		ScriptingOptions.includeDateInResultsFile = false;
		ScriptingOptions.showScriptMonitor = false;
		ScriptingOptions.displayTypeAfterRun = ScriptingOptions.DISPLAY_NOTHING_AFTER_RUN;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getJMenuBar().getMenu(3).getItem(0).doClick(); // Create and Edit Scripts
			}
		});
		Window editor = showing(ScriptEditor.class);
		press(editor, "Insert Action Before");
		press(editor, "Run Script");

		File written = new File(results, "Untitled Script-results.html");
		while (!written.exists() || !editor.isShowing()) { // the editor shows again after the run
			Thread.sleep(100);
		}
		assertTrue(IOUtil.readFile(written).contains("Pause(Milliseconds to Pause=1000)"));
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			assertTrue(windows[i].getClass().getName(), !windows[i].isShowing() || windows[i] == editor);
		}
		editor.dispose();
	}
}
