/*
 * Builds scripts in code, saves them to temporary files, loads them back and runs them against a
 * Timestamp Options panel. The run test covers flow control, a variable shared with a called
 * script, file actions, the results and history files and the recent-scripts listener; a second
 * test refuses a malformed file. The static helpers serve the other scripting tests too. hostFrame
 * and mainWindow create the application frame that the file adapters and editor reach, and step
 * and chain assemble action instances into a pass chain.
 */
package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Norlarel.CommonDialogs.TimestampOptionsFrame;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.zsDuplicateHunter.zsDuplicateHunterMain;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves a script to a file, loads it back and runs it through Script.run on a real Scriptable.
 */
public class ScriptingRunTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Built once and shared by every caller in the JVM; it is never disposed here.
	 */
	private static zsDuplicateHunterMain frame;

	/**
	 * The program's main frame at edition 2, built once: the file adapters and the script editor
	 * reach the running application through it.
	 */
	static synchronized zsDuplicateHunterMain hostFrame() throws Exception {
		// Synchronized lazy creation keeps concurrent callers from building two frames.
		if (frame == null) {
			frame = mainWindow(false);
		}
		return frame;
	}

	/**
	 * A new main frame at edition 2, with its pane and menus if asked (dispose it after: script
	 * runs wait for the display to settle, which takes long while it is there), on an application
	 * folder holding the shipped option set.
	 */
	static zsDuplicateHunterMain mainWindow(final boolean withInterface) throws Exception {
		// With no application folder configured, a temporary one is filled with copies of
		// app/saved_options resolved against the working directory, so the tests expect to run
		// from the project root.
		String applicationDir = System.getProperty("application_dir");
		if (applicationDir == null) {
			File dir = Files.createTempDirectory("scripting-test").toFile();
			new File(dir, "saved_options").mkdir();
			File[] options = new File("app/saved_options").listFiles();
			for (int i = 0; i < options.length; i++) {
				Files.copy(options[i].toPath(), new File(dir, "saved_options/" + options[i].getName()).toPath());
			}
			System.setProperty("application_dir", dir.getPath());
		}
		// The standard streams are saved before construction and restored after it, so any
		// redirection set up while building the frame does not outlast this call.
		PrintStream out = System.out;
		PrintStream err = System.err;
		final zsDuplicateHunterMain[] built = new zsDuplicateHunterMain[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Anonymous subclass with an instance initializer: it runs after the superclass
				// constructor, setting edition 2 before the optional interface setup.
				built[0] = new zsDuplicateHunterMain() {{
					this.edition = 2;
					if (withInterface) {
						setupInterface();
					}
				}};
			}
		});
		System.setOut(out);
		System.setErr(err);
		// The application folder property is cleared again only when this method set it, so a
		// configured value is left alone.
		if (applicationDir == null) {
			System.clearProperty("application_dir");
		}
		return built[0];
	}

	private static Stack target() {
		Stack stack = new Stack();
		stack.push(TimestampOptionsFrame.class);
		return stack;
	}

	/** An instance on the Timestamp Options panel with parameter name/value pairs set. */
	static ScriptActionInstance step(ScriptAction action, String[] values) {
		// values holds name/value pairs read two at a time, so {"Variable
		// Name","count","Value","0"} sets two parameters; an odd length throws on the last name.
		ScriptActionInstance instance = new ScriptActionInstance(target(), action, new ArrayList());
		for (int i = 0; i < values.length; i += 2) {
			instance.setParameterValue(values[i], values[i + 1]);
		}
		return instance;
	}

	/** Links the instances into one pass chain; the last keeps its own End Script. */
	private static ScriptActionInstance chain(ScriptActionInstance[] steps) {
		// Each step's pass action becomes the next step and steps[0] is returned as the start; an
		// empty array would throw on steps[0].
		for (int i = 0; i < steps.length - 1; i++) {
			steps[i].setOnPassAction(steps[i + 1]);
		}
		return steps[0];
	}

	private static AbstractFileAdapter adapter(File file) {
		return AbstractFileAdapterManager.getFileAdapter(file.getPath());
	}

	@Test
	public void savedScriptRunsFlowVariablesAndFileActions() throws Exception {
		hostFrame();
		File scripts = temp.newFolder("scripts");
		File results = temp.newFolder("results");
		ScriptingOptions.setScriptingFolder(adapter(scripts));
		ScriptingOptions.setResultsFolder(adapter(results));
		// The static options are saved before being changed, so the finally block below can
		// restore them for later tests.
		boolean includeDate = ScriptingOptions.includeDateInResultsFile;
		boolean showMonitor = ScriptingOptions.showScriptMonitor;
		boolean trackHistory = ScriptingOptions.trackHistory;
		ScriptingOptions.includeDateInResultsFile = false;
		ScriptingOptions.showScriptMonitor = false;
		// History tracking is turned on so that the main-history.csv asserted below gets written.
		ScriptingOptions.trackHistory = true;

		File source = temp.newFile("a.txt");
		Files.write(source.toPath(), "hello".getBytes("UTF-8"));
		File copyFolder = temp.newFolder("copy");
		File copied = new File(copyFolder, "a.txt");

		final TimestampOptionsFrame panel = new TimestampOptionsFrame();

		// The sub script adds one to a variable of the calling script.
		Script sub = new Script(panel, TimestampOptionsFrame.class);
		sub.setStartAction(step(new SASetVariable(), new String[] {"Variable Name", "count", "Operation", "Add", "Value", "1"}));
		File subFile = new File(scripts, "sub.zsScr");
		sub.saveFile(adapter(subFile));

		// Step 7 fails and runs its fail branch (7.1 Enter Text, 7.2 Continue), then goes on with 8.
		ScriptActionInstance isDefined = new ScriptActionInstance(target(), new SAIsVariableDefined(), new ArrayList());
		// With ON_FAILURE_RUN_ACTION, a failed check runs the fail branch instead of failing the
		// script; the branch ends in Continue, so flow goes on with step 8.
		isDefined.setFailureHandlerType(ScriptActionInstance.ON_FAILURE_RUN_ACTION);
		isDefined.setParameterValue("Variable Name", "missing");
		// {count} is filled from the variable at run time; the assertion at the end shows it reads
		// branch 1 after the sub script added one.
		ScriptActionInstance enterText = step(new SAEnterText("Timestamp Format"), new String[] {"New Value", "branch {count}"});
		enterText.setOnPassAction(step(new SAContinue(), new String[0]));
		isDefined.setOnFailAction(enterText);

		Script script = new Script(panel, TimestampOptionsFrame.class);
		// Steps 1–10: create count=0, call the sub script (count becomes 1), check it equals 1,
		// copy, compare, delete the copy folder, the failing check at 7, Go To 10 at 8, a failure
		// step at 9 that must be skipped, and the comment at 10.
		script.setStartAction(chain(new ScriptActionInstance[] {
			step(new SACreateVariable(), new String[] {"Variable Name", "count", "Value", "0", "Is String", "false"}),
			step(new SACallScript(), new String[] {"Script Path", subFile.getPath()}),
			step(new SACheckVariable(), new String[] {"Variable Name", "count", "Operation", "equal to", "Expected Value", "1"}),
			step(new SACopyFiles(), new String[] {"Source", source.getPath(), "Destination", copyFolder.getPath()}),
			step(new SACompareFiles(), new String[] {"First File", source.getPath(), "Second File", copied.getPath()}),
			step(new SADeleteFiles(), new String[] {"Files to Delete", copyFolder.getPath()}),
			isDefined,
			step(new SAGoTo(), new String[] {"Step Number", "10"}),
			step(new SASetScriptFailure(), new String[0]),
			step(new SAComment(), new String[] {"Comment", "reached by Go To"})}));
		File scriptFile = new File(scripts, "main.zsScr");
		script.saveFile(adapter(scriptFile));

		// One-slot flag set when the run updates the recent-scripts list.
		final boolean[] notified = new boolean[1];
		RecentlyRunScriptsListener listener = new RecentlyRunScriptsListener() {
			public void recentlyUsedScriptsUpdated() {
				notified[0] = true;
			}
		};
		ScriptingOptions.addRecentlyUsedScriptsListener(listener);

		Script loaded = new Script(panel, TimestampOptionsFrame.class);
		loaded.loadFromFile(adapter(scriptFile));
		// Each action reads only its own parameters, details and branches, not those nested in it.
		assertEquals(script.getScriptAsText(), loaded.getScriptAsText());
		// Steps are looked up by their string number, which also covers branch numbers such as
		// 7.1.
		assertEquals("8: Go To(Step Number=10)", loaded.getActionByStepNumber("8").toString());
		AbstractFileAdapter resultsFile;
		try {
			// run returns the adapter of the results file it wrote.
			resultsFile = loaded.run();
		} finally {
			ScriptingOptions.removeRecentlyUsedScriptsListener(listener);
			// Removing the loaded source keeps this temporary path out of the static recent list.
			ScriptingOptions.recentlyUsedScripts.remove(loaded.getSourceFile());
			ScriptingOptions.includeDateInResultsFile = includeDate;
			ScriptingOptions.showScriptMonitor = showMonitor;
			ScriptingOptions.trackHistory = trackHistory;
		}

		String html = new String(Files.readAllBytes(new File(resultsFile.getFullPath()).toPath()), "UTF-8");
		assertTrue(html, loaded.getLastRunPassed());
		// Without the date option the results file is the script's name plus -results.html in the
		// results folder: main.zsScr gives main-results.html.
		assertEquals(new File(ScriptingOptions.getResultsFolderPath(adapter(scriptFile)), "main-results.html").getCanonicalPath(),
				new File(resultsFile.getFullPath()).getCanonicalPath());
		assertTrue(html.contains("Overall Script Result: Passed"));
		assertTrue(html.contains("reached by Go To"));
		assertFalse("Go To skips step 9", html.contains("Set Script Failure"));
		assertTrue(new File(results, "main-history.csv").exists());
		assertTrue(notified[0]);
		// The copy folder is gone, which shows Delete Files removed the folder itself and not just
		// its contents.
		assertFalse(copyFolder.exists());

		// The fail branch ran with the variable the sub script changed.
		final String[] text = new String[1];
		// The panel's control is read on the event thread, where Swing components are meant to be
		// accessed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				text[0] = ((JTextField) panel.getControl("Timestamp Format")).getText();
			}
		});
		assertEquals("branch 1", text[0]);
	}

	@Test
	public void malformedScriptFileIsRefused() throws Exception {
		hostFrame();
		File file = temp.newFile("broken.zsScr");
		Files.write(file.toPath(), "<Script name='broken'>\n<Action actionClass='com.Norlarel.Scripting.SAPause'>\n</Script>".getBytes("UTF-8"));
		try {
			new Script(new TimestampOptionsFrame(), TimestampOptionsFrame.class).loadFromFile(adapter(file));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("does not appear to be a valid file"));
			assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
		}
	}
}
