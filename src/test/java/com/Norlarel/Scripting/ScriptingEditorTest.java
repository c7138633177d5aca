/*
 * Opens a script editor on the event dispatch thread over the shared host frame and makes one
 * Create Variable step the script's start. It then checks that the parameter table lists that
 * step's parameters and offers a combo box for a parameter with fixed values. It also checks that
 * the action instance keeps its old values until updateCurrentActionInstance copies the table into
 * it. Any throwable caught on the event thread is carried back through a one-slot array and
 * rethrown on the test thread, and the editor is disposed either way.
 */
package com.Norlarel.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.TimestampOptionsFrame;

import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The script editor's parameter table shows the action's parameters and commits an edited value
 * only on Update.
 */
public class ScriptingEditorTest {

	@Test
	public void parameterTableShowsAndCommitsValues() throws Exception {
		final JFrame host = ScriptingRunTest.hostFrame();
		// Assertions run inside invokeAndWait, so their failures are caught on the event thread;
		// this slot carries the throwable back to the test thread.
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
					// Three rows: row 0 is the Variable Name and row 2 is the Is String flag,
					// whose shown default is true.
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
					// The table already shows the new choice while the instance still holds its
					// empty default name, so the table is only a working copy until it is
					// committed.
					assertEquals("false", table.getValueAt(2, 1));
					assertEquals("", instance.getParameterValue("Variable Name", new ArrayList()));

					// Only this call copies the table into the instance; without it both
					// assertions below would still see the old values.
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
		// Errors such as assertion failures are rethrown unchanged so JUnit reports them as
		// failures; any other throwable is wrapped.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
	}
}
