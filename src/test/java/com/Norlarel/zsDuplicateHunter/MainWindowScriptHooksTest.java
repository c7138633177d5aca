/*
 * Checks that the main window's scripting hooks reach the live Swing pane. setUp builds the frame
 * at edition 2 over a temporary application folder and a search folder holding one duplicated pair
 * and one unique file. Each test then runs script actions on the event thread through run and
 * checks the ScriptResult and the state the action left behind. setUp must finish before any test
 * touches pane, and tearDown disposes the frame and clears application_dir so the next test starts
 * without it.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.Norlarel.CommonDialogs.AdjustMemoryDialog;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.ScriptingActionsTest;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's scripting hooks and the script actions that go through them, on the frame
 * built at edition 2 (scripting) in test code.
 */
public class MainWindowScriptHooksTest {
  /**
   * JUnit creates a fresh folder tree for each test and deletes it afterwards, so the app and
   * search folders never carry over between tests.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private zsDuplicateHunterMain frame;
  private DuplicateHunterPane pane;
  private File search;

  @Before
  public void setUp() throws Exception {
    ApplicationFolderTest.layOutApplicationFolder(tmp.newFolder("app"));
    search = tmp.newFolder("search");
    // a1.txt and a2.txt share their content, so they form the only duplicate group; unique.txt
    // differs. Byte counts: "alpha alpha" is 11 bytes twice and "no duplicate" is 12, which makes
    // 34.
    Files.write(new File(search, "a1.txt").toPath(), "alpha alpha".getBytes());
    Files.write(new File(search, "a2.txt").toPath(), "alpha alpha".getBytes());
    Files.write(new File(search, "unique.txt").toPath(), "no duplicate".getBytes());
    frame = ApplicationFolderTest.newFrame(2);
    // The interface is built and the folder added inside invokeAndWait, so the Swing work runs on
    // the event thread and pane is assigned before any test body reads it.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setupInterface();
        pane = frame.duplicateHunterPane;
        pane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(search));
      }
    });
  }

  @After
  public void tearDown() {
    frame.dispose();
    System.clearProperty("application_dir");
  }

  /**
   * Runs a script action on the event thread and hands back its result.
   */
  private static ScriptResult run(final ScriptAction action, final Scriptable target, final String[] values) throws Exception {
    // A one-element array carries the result out of the anonymous Runnable, which cannot assign a
    // captured local; invokeAndWait blocks until the action has run, so result[0] is filled on
    // return.
    final ScriptResult[] result = new ScriptResult[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        result[0] = ScriptingActionsTest.runAction(action, target, new ArrayList(), values);
      }
    });
    return result[0];
  }

  @Test(timeout = 120000)
  public void huntPropertiesControlsAndIgnoreFilesScript() throws Exception {
    HuntTest.hunt(frame);
    assertEquals("3", frame.getPropertyValue("Number of Files Scanned"));
    assertEquals("34", frame.getPropertyValue("Number of Bytes Scanned"));
    // assertSame requires getControl to return the very list component the pane holds.
    assertSame(pane.foldersToSearch, frame.getControl("Folders To Search"));

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        int row = HuntTest.rowOf(pane, "a1.txt");
        pane.resultsTable.setRowSelectionInterval(row, row);
      }
    });
    // What the ignore does is DuplicateHunterPaneTest's; here the script reaches it.
    ScriptResult ignored = run(new SAIgnoreFiles(), frame, new String[] {"Ignore Command", "Ignore Selected"});
    // The action's notes serve as the failure message when the state is not RESULT_PASSED.
    assertEquals(ignored.notes, ScriptResult.RESULT_PASSED, ignored.resultState);
    // The ignore can land after the action returns, so the row is polled every 100 ms for up to 30
    // s; rowOf gives a negative index once a1.txt is gone.
    long end = System.currentTimeMillis() + 30000;
    while (HuntTest.rowOf(pane, "a1.txt") >= 0 && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    assertEquals(-1, HuntTest.rowOf(pane, "a1.txt"));
  }

  @Test(timeout = 60000)
  public void saveSessionScriptWritesTheSession() throws Exception {
    File session = new File(tmp.getRoot(), "saved.zsDH");
    ScriptResult saved = run(new SASaveSession(), frame, new String[] {"Session Name", session.getPath()});
    assertEquals(saved.notes, ScriptResult.RESULT_PASSED, saved.resultState);
    // No deadline of its own: if the session file never appears or never names the search folder,
    // the 60-second test timeout fails the test.
    while (!session.exists() || !IOUtil.readFile(session).contains(search.getName())) {
      Thread.sleep(100);
    }
  }

  @Test
  public void memoryChoicesOfferedToScriptsMatchTheCombo() throws Exception {
    AdjustMemoryDialog dialog = new AdjustMemoryDialog(frame);
    ArrayList actions = AdjustMemoryDialog.getStaticScriptActions();
    // Only the SASetDropDownList actions are driven; each valid value of the first parameter is
    // set through the script and must then read back as the dialog's property.
    for (int i = 0; i < actions.size(); i++) {
      if (actions.get(i) instanceof SASetDropDownList) {
        SASetDropDownList action = (SASetDropDownList) actions.get(i);
        String[] values = ((ScriptActionParameter) action.getParameters().get(0)).getValidValues();
        for (int v = 0; v < values.length; v++) {
          ScriptResult result = run(action, dialog, new String[] {"New Value", values[v]});
          assertEquals(result.notes, ScriptResult.RESULT_PASSED, result.resultState);
          assertEquals(values[v], dialog.getPropertyValue("Maximum Memory to Allocate"));
        }
      }
    }
    dialog.dispose();
  }
}
