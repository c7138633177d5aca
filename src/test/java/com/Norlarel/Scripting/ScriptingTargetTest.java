/*
 * Runs Close Dialog and Change Focus actions directly through ScriptActionInstance.run on
 * hand-built stacks. Each test checks both the class stack that decides which class the following
 * action targets and the object stack that the run pops. Close Dialog disposes the top window and
 * returns to the object below it, and fails without popping when the top is not a window. Change
 * Focus keeps its component map through an XML save and reload, and its "Previous" entry pops back
 * to the object below.
 */
package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.CommonDialogs.DiagnosticsDialog;
import com.Norlarel.CommonDialogs.FileAdapterSelector;
import com.Norlarel.CommonDialogs.TimestampOptionsFrame;
import com.Norlarel.Util.DOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.JDialog;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Close Dialog and Change Focus move the run-time object stack and the design-time class stack in
 * step, as Script and ScriptActionInstance expect.
 */
public class ScriptingTargetTest {

	/**
	 * first is the bottom of the stack and second the top, that is, the current target.
	 */
	private static Stack classes(Class first, Class second) {
		Stack stack = new Stack();
		stack.push(first);
		stack.push(second);
		return stack;
	}

	private static ScriptResult runOn(ScriptActionInstance instance, Stack objects) {
		ArrayList vars = new ArrayList();
		// Seeds a Script Passes variable as a script run would; the top object is the Scriptable
		// the action runs on.
		vars.add(new ScriptActionVariable("Script Passes", "true", true));
		return instance.run((Scriptable) objects.peek(), vars, objects, new StringBuffer());
	}

	@Test
	public void closeDialogDisposesAndReturnsToPreviousObject() throws Exception {
		ScriptingRunTest.hostFrame();
		TimestampOptionsFrame panel = new TimestampOptionsFrame();
		DiagnosticsDialog dialog = new DiagnosticsDialog((JDialog) null);
		assertTrue(dialog.isDisplayable());

		ScriptActionInstance close = new ScriptActionInstance(classes(TimestampOptionsFrame.class, DiagnosticsDialog.class),
				new SACloseDialog(false), new ArrayList());
		// At design time Close Dialog makes the following action target the class under the
		// dialog, leaving a one-entry class stack.
		assertEquals(TimestampOptionsFrame.class, close.getNextTargetStack(false).peek());
		assertEquals(1, close.getOnPassAction().getTargetClasses().size());

		Stack objects = new Stack();
		objects.push(panel);
		objects.push(dialog);
		ScriptResult result = runOn(close, objects);
		assertEquals(ScriptResult.RESULT_PASSED, result.resultState);
		assertFalse(dialog.isDisplayable());
		// The run popped the dialog, leaving only the panel.
		assertEquals(1, objects.size());
		assertSame(close.getOnPassAction(), result.nextAction);

		// A panel is no window: the action fails and the object stays.
		ScriptResult notAWindow = runOn(new ScriptActionInstance(classes(TimestampOptionsFrame.class, TimestampOptionsFrame.class),
				new SACloseDialog(true), new ArrayList()), objects);
		// On failure the object stack is left as it was, so the panel is still on top.
		assertEquals(ScriptResult.RESULT_FAILED, notAWindow.resultState);
		assertSame(panel, objects.peek());
	}

	@Test
	public void changeFocusPreviousPopsAndKeepsItsMapAfterReload() throws Exception {
		ScriptingRunTest.hostFrame();
		HashMap map = new HashMap();
		// Previous maps to null, meaning no new class; Folder maps to the selector class.
		map.put("Previous", null);
		map.put("Folder", FileAdapterSelector.class);
		SAChangeFocus saved = new SAChangeFocus(map);
		StringBuffer xml = new StringBuffer();
		// Save and reload through XML, so every assertion below holds for the loaded copy rather
		// than the original map.
		saved.saveXML(xml, 0);
		SAChangeFocus loaded = new SAChangeFocus();
		loaded.loadXML(DOMUtil.parseFile(xml.toString()).getDocumentElement());

		// The first sorted name is the default; a mapped component moves the following action onto
		// its class, and "Previous" back to the class below.
		ScriptActionInstance focus = new ScriptActionInstance(classes(TimestampOptionsFrame.class, FileAdapterSelector.class),
				loaded, new ArrayList());
		assertEquals("Folder", focus.getParameterValue("Component to Focus", new ArrayList()));
		// Focusing Folder pushes its class, so the following action sees two classes; switching to
		// Previous drops back to the panel class alone.
		assertEquals(2, focus.getOnPassAction().getTargetClasses().size());
		focus.setParameterValue("Component to Focus", "Previous");
		assertEquals(TimestampOptionsFrame.class, focus.getOnPassAction().getTargetClass());
		assertEquals(1, focus.getOnPassAction().getTargetClasses().size());

		TimestampOptionsFrame panel = new TimestampOptionsFrame();
		FileAdapterSelector selector = new FileAdapterSelector("Folder", false,
				ApplicationFrame.getApplicationInstance().getProgramPreferencesString() + "/favorites");
		Stack objects = new Stack();
		objects.push(panel);
		objects.push(selector);
		// At run time Previous pops the selector, leaving the panel as the current object.
		assertEquals(ScriptResult.RESULT_PASSED, runOn(focus, objects).resultState);
		assertEquals(1, objects.size());
		assertSame(panel, objects.peek());
	}
}
