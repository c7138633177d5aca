package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.TimestampOptionsFrame;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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

	private TimestampOptionsFrame panel;

	@Before
	public void setUp() throws Exception {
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
			parameters.add(new ScriptActionParameter(p.getName(), p.getValue()));
		}
		for (int i = 0; i < values.length; i += 2) {
			ScriptUtil.getParameter(parameters, values[i]).setValue(values[i + 1]);
		}
		ScriptResult result = action.run(target, parameters, vars, new StringBuffer());
		assertTrue(result.notes != null);
		return result;
	}

	@Test
	public void variableActionsReportMissingAndResetExisting() {
		ArrayList vars = new ArrayList();
		ScriptResult missing = run(new SACheckVariable(), vars, new String[] {"Variable Name", "x", "Expected Value", "1"});
		assertEquals(ScriptResult.RESULT_FAILED, missing.resultState);
		assertTrue(missing.notes.contains("has not been created"));

		assertEquals(ScriptResult.RESULT_FAILED, run(new SACreateVariable(), vars, new String[0]).resultState);
		run(new SACreateVariable(), vars, new String[] {"Variable Name", "x", "Value", "a"});
		ScriptResult again = run(new SACreateVariable(), vars, new String[] {"Variable Name", "X", "Value", "2", "Is String", "false"});
		assertEquals(ScriptResult.RESULT_PASSED, again.resultState);
		assertEquals(1, vars.size());

		// Numbers compare as numbers once the variable is reset to a number.
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACheckVariable(), vars,
				new String[] {"Variable Name", "x", "Operation", "equal to", "Expected Value", "2.0"}).resultState);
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

		assertEquals(ScriptResult.RESULT_FAILED, run(new SACompareFiles(), vars,
				new String[] {"First File", a.getPath(), "Second File", b.getPath()}).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACompareFiles(), vars,
				new String[] {"First File", a.getPath(), "Second File", missing.getPath()}).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACopyFiles(), vars,
				new String[] {"Source", missing.getPath(), "Destination", b.getPath()}).resultState);
		assertFalse(missing.exists());

		// A file copied onto a file path replaces that file.
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACopyFiles(), vars,
				new String[] {"Source", a.getPath(), "Destination", b.getPath()}).resultState);
		assertEquals("one", new String(Files.readAllBytes(b.toPath()), "UTF-8"));
		assertEquals(ScriptResult.RESULT_PASSED, run(new SADeleteFiles(), vars, new String[] {"Files to Delete", missing.getPath()}).resultState);
	}

	@Test
	public void checksOfClipboardNameActionsAndText() {
		ArrayList vars = new ArrayList();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("copied text"), null);
		ScriptResult clipboard = run(new SACheckClipboardContents(), vars,
				new String[] {"Operation", "starts with", "Expected Value", "copied", "Variable To Set", "clip"});
		assertEquals(ScriptResult.RESULT_PASSED, clipboard.resultState);
		assertEquals("copied text", ScriptUtil.getVariableValue(vars, "clip"));

		panel.setName("Timestamps");
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACheckCurrentObjectName(), vars,
				new String[] {"Expected Value", "Other"}).resultState);
		assertEquals(ScriptResult.RESULT_PASSED, run(new SACheckCurrentObjectName(), vars,
				new String[] {"Expected Value", "Timestamps"}).resultState);

		assertEquals(ScriptResult.RESULT_PASSED, run(new SACheckAvailableScriptActions(), vars,
				new String[] {"Action Name", "Enter Text for Timestamp Format"}).resultState);
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACheckAvailableScriptActions(), vars,
				new String[] {"Action Name", "Close Dialog"}).resultState);

		// The panel reports every action as enabled.
		assertEquals(ScriptResult.RESULT_FAILED, run(new SACheckActionEnabled(new String[] {"Any"}), vars,
				new String[] {"Expected Value", "false"}).resultState);

		ScriptResult unknown = run(new SAEnterText("No Such Control"), vars, new String[] {"New Value", "x"});
		assertEquals(ScriptResult.RESULT_FAILED, unknown.resultState);
		assertTrue(unknown.notes.contains("could not be found"));
	}
}
