/*
 * Runs scripting actions directly, outside any script, through runAction. That helper copies an
 * action's default parameters, overrides the named ones and calls run with a variable list the
 * test keeps. Most tests target a TimestampOptionsFrame panel made fresh before each test. The
 * later ones use the program's main window from ScriptingRunTest, look its actions up by name in
 * the static action list, and run them on the event dispatch thread with onEventThread. Results
 * are judged by resultState and, where the message matters, by text in notes.
 */
package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.TimestampOptionsFrame;
import com.Norlarel.zsDuplicateHunter.zsDuplicateHunterMain;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The failure branches and checks of the default and dialog actions, run on a real Scriptable.
 */
public class ScriptingActionsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Rebuilt by setUp before every test, so a name set on it does not carry over.
	 */
	private TimestampOptionsFrame panel;

	@Before
	public void setUp() throws Exception {
		// This runs first so an application frame is in place before the panel is built.
		ScriptingRunTest.hostFrame();
		panel = new TimestampOptionsFrame();
	}

	private ScriptResult run(ScriptAction action, ArrayList vars, String[] values) {
		return runAction(action, panel, vars, values);
	}

	/** Runs an action on a target with its default parameters, the given name/value pairs set. */
	public static ScriptResult runAction(ScriptAction action, Scriptable target, ArrayList vars, String[] values) {
		ArrayList parameters = new ArrayList();
		ArrayList defaults = action.getParameters();
		for (int i = 0; i < defaults.size(); i++) {
			ScriptActionParameter p = (ScriptActionParameter) defaults.get(i);
			// New parameter objects carry the defaults' names and values, so the values set below
			// go on these copies and not on the objects getParameters handed back.
			parameters.add(new ScriptActionParameter(p.getName(), p.getValue()));
		}
		// values holds name and value pairs: an even index is a parameter name and the next index
		// is its new value.
		for (int i = 0; i < values.length; i += 2) {
			ScriptUtil.getParameter(parameters, values[i]).setValue(values[i + 1]);
		}
		ScriptResult result = action.run(target, parameters, vars, new StringBuffer());
		// Every result, passed or failed, must carry notes.
		assertTrue(result.notes != null);
		return result;
	}

	@Test
	public void variableActionsReportMissingAndResetExisting() {
		ArrayList vars = new ArrayList();
		// Checking a variable before any is created fails, and the notes say so.
		ScriptResult missing = run(new SACheckVariable(), vars, new String[] {"Variable Name", "x", "Expected Value", "1"});
		assertEquals(ScriptResult.RESULT_FAILED, missing.resultState);
		assertTrue(missing.notes.contains("has not been created"));

		// Creating a variable with only the default parameters fails.
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACreateVariable(), vars, new String[0]).resultState);
		run(new SACreateVariable(), vars, new String[] {"Variable Name", "x", "Value", "a"});
		// "X" differs from "x" only in case, yet the list stays at one entry, so the second create
		// resets the existing variable instead of adding one.
		ScriptResult again = run(new SACreateVariable(), vars, new String[] {"Variable Name", "X", "Value", "2", "Is String", "false"});
		assertEquals(ScriptResult.RESULT_PASSED, again.resultState);
		assertEquals(1, vars.size());

		// Numbers compare as numbers once the variable is reset to a number.
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACheckVariable(), vars,
				new String[] {"Variable Name", "x", "Operation", "equal to", "Expected Value", "2.0"}).resultState);
		// A name never created reports as not defined.
		assertEquals(ScriptResult.RESULT_FAILED, run(new SAIsVariableDefined(), vars, new String[] {"Variable Name", "y"}).resultState);
	}

	@Test
	public void fileActionsFailOnMissingOrDifferentFiles() throws Exception {
		File a = temp.newFile("a.txt");
		File b = temp.newFile("b.txt");
		Files.write(a.toPath(), "one".getBytes("UTF-8"));
		Files.write(b.toPath(), "two".getBytes("UTF-8"));
		File missing = new File(temp.getRoot(), "missing.txt");
		ArrayList vars = new ArrayList();

		// Two existing files with different contents fail the comparison; the next call fails
		// because the second file is missing.
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACompareFiles(), vars,
				new String[] {"First File", a.getPath(), "Second File", b.getPath()}).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACompareFiles(), vars,
				new String[] {"First File", a.getPath(), "Second File", missing.getPath()}).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACopyFiles(), vars,
				new String[] {"Source", missing.getPath(), "Destination", b.getPath()}).resultState);
		// The failed copy from a missing source creates nothing at the destination side either.
		assertFalse(missing.exists());

		// A file copied onto a file path replaces that file.
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACopyFiles(), vars,
				new String[] {"Source", a.getPath(), "Destination", b.getPath()}).resultState);
		assertEquals("one", new String(Files.readAllBytes(b.toPath()), "UTF-8"));
		// Deleting a file that does not exist still passes.
		assertEquals(ScriptResult.RESULT_PASSED, run(new SADeleteFiles(), vars, new String[] {"Files to Delete", missing.getPath()}).resultState);
	}

	@Test
	public void checksOfClipboardNameActionsAndText() {
		ArrayList vars = new ArrayList();
		// This needs a display: in a headless JVM getSystemClipboard throws HeadlessException.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("copied text"), null);
		ScriptResult clipboard = run(new SACheckClipboardContents(), vars,
				new String[] {"Operation", "starts with", "Expected Value", "copied", "Variable To Set", "clip"});
		assertEquals(ScriptResult.RESULT_PASSED, clipboard.resultState);
		// The variable receives the whole clipboard text, not just the part that matched "copied".
		assertEquals("copied text", ScriptUtil.getVariableValue(vars, "clip"));

		// The name set here is the one the name check compares against.
		panel.setName("Timestamps");
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACheckCurrentObjectName(), vars,
				new String[] {"Expected Value", "Other"}).resultState);
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACheckCurrentObjectName(), vars,
				new String[] {"Expected Value", "Timestamps"}).resultState);

		// The panel offers its timestamp-format text action but not "Close Dialog".
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACheckAvailableScriptActions(), vars,
				new String[] {"Action Name", "Enter Text for Timestamp Format"}).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACheckAvailableScriptActions(), vars,
				new String[] {"Action Name", "Close Dialog"}).resultState);


		// SAEnterText is bound to a control name the panel does not have, so the run fails and the
		// notes say it could not be found.
		ScriptResult unknown = run(new SAEnterText("No Such Control"), vars, new String[] {"New Value", "x"});
		assertEquals(ScriptResult.RESULT_FAILED, unknown.resultState);
		assertTrue(unknown.notes.contains("could not be found"));
	}

	/** Runs an action on the event dispatch thread, as Script runs the main window's actions. */
	private static ScriptResult onEventThread(final ScriptAction action, final Scriptable target, final String[] values)
			throws Exception {
		final ScriptResult[] result = new ScriptResult[1];
		// invokeAndWait blocks until the action has run. The array carries the result out, since
		// the anonymous class can only capture final locals.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				result[0] = runAction(action, target, new ArrayList(), values);
			}
		});
		return result[0];
	}

	/** The main window's own action of that name. */
	private static ScriptAction mainWindowAction(String name) {
		ArrayList actions = zsDuplicateHunterMain.getStaticScriptActions();
		for (int i = 0; i < actions.size(); i++) {
			if (((ScriptAction) actions.get(i)).getName().equals(name)) {
				return (ScriptAction) actions.get(i);
			}
		}
		// An unknown name throws AssertionError with that name, so the failing test shows which
		// action is missing.
		throw new AssertionError(name);
	}

	/**
	 * The timeout bounds the duplicate hunt this test starts.
	 */
	@Test(timeout = 120000)
	public void checkActionEnabledFollowsStartDeletion() throws Exception {
		zsDuplicateHunterMain frame = ScriptingRunTest.mainWindow(true);
		File folder = temp.newFolder("hunt");
		Files.write(new File(folder, "a.txt").toPath(), "same".getBytes("UTF-8"));
		Files.write(new File(folder, "b.txt").toPath(), "same".getBytes("UTF-8"));
		ScriptAction check = mainWindowAction("Check Action Enabled");
		String[] enabled = {"Action", "Start Deletion", "Expected Value", "true"};
		String[] disabled = {"Action", "Start Deletion", "Expected Value", "false"};

		// Nothing to delete before a hunt has results and a row is selected.
		assertEquals(ScriptResult.RESULT_FAILED, onEventThread(check, frame, enabled).resultState);
		assertEquals(ScriptResult.RESULT_PASSED, onEventThread(check, frame, disabled).resultState);
		// Adding the folder's result is not checked; the hunt below depends on it.
		onEventThread(mainWindowAction("Add Folder To Search"), frame, new String[] {"Folder Path", folder.getPath()});
		assertEquals(ScriptResult.RESULT_PASSED, onEventThread(mainWindowAction("Start Duplicate Hunt"), frame, new String[0]).resultState);
		// The row is selected with default parameters once the hunt has found a.txt and b.txt with
		// equal contents.
		assertEquals(ScriptResult.RESULT_PASSED, onEventThread(mainWindowAction("Select Table Row"), frame, new String[0]).resultState);
		assertEquals(ScriptResult.RESULT_PASSED, onEventThread(check, frame, enabled).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, onEventThread(check, frame, disabled).resultState);
	}

	@Test
	public void emulateEditionRetitlesTheMainWindow() throws Exception {
		zsDuplicateHunterMain frame = ScriptingRunTest.mainWindow(true);
		ScriptAction emulate = mainWindowAction("Emulate Edition");
		// Emulating Professional changes the title and hides the fourth menu.
		assertEquals(ScriptResult.RESULT_PASSED, onEventThread(emulate, frame, new String[] {"Edition to Emulate", "Professional"}).resultState);
		assertEquals("zsDuplicateHunter Professional 2.30", frame.getTitle());
		assertFalse(frame.getJMenuBar().getMenu(3).isVisible());
		// Running the action with only its defaults brings back the other edition's title and
		// shows the Scripting menu again.
		onEventThread(emulate, frame, new String[0]);
		assertEquals("zsDuplicateHunter Enterprise 2.30", frame.getTitle());
		assertEquals("Scripting", frame.getJMenuBar().getMenu(3).getText());
		assertTrue(frame.getJMenuBar().getMenu(3).isVisible());
	}

	@Test
	public void runCommandLineKeepsTheScriptPathAsWritten() throws Exception {
		zsDuplicateHunterMain frame = ScriptingRunTest.hostFrame();
		// The folder and file names contain spaces, to check the path is not split at them.
		String path = new File(temp.getRoot(), "My Scripts/Nightly Run.zsDHScr").getPath();
		ScriptResult result = onEventThread(mainWindowAction("Run Command Line"), frame, new String[] {"Command Line", "/script:" + path});
		// notes is the failure message, so a failed run shows why.
		assertEquals(result.notes, ScriptResult.RESULT_PASSED, result.resultState);
		// startingScript is private, so reflection reads the path the command line set.
		Field startingScript = zsDuplicateHunterMain.class.getDeclaredField("startingScript");
		startingScript.setAccessible(true);
		assertEquals(path, startingScript.get(frame));
	}
}
