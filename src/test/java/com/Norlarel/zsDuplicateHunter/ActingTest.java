/*
 * Builds a real application folder and an edition 2 main frame, then fills a search folder with
 * three duplicate groups. Alpha has three copies, bravo has two, and charlie has three copies that
 * are 10, 20 and 30 minutes old. Each test runs a hunt, selects result rows, runs one results
 * action and checks which files are left on disk. Actions start on the event thread and return a
 * DeleteIgnoreThread, which the test thread joins before it reads the disk or the table. Warning
 * dialogs are answered by a background thread that polls for the window and clicks a button by its
 * text.
 */
package com.Norlarel.zsDuplicateHunter;

import static com.Norlarel.zsDuplicateHunter.HuntTest.flush;
import static com.Norlarel.zsDuplicateHunter.HuntTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.FileGroupWarningDialog;
import com.Norlarel.DuplicateHunter.DuplicateGroup;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.ScriptingActionsTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's deletion and link methods (Results menu and Start Deletion), run on the
 * selected rows of a real hunt. The frame is built at edition 2 so its scripts can drive it.
 */
public class ActingTest {
  /**
   * A fresh folder for each test holds app/ and search/, and both are removed when the test ends,
   * so no files carry over from one test to the next.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Built at edition 2 in setUp and disposed in tearDown.
   */
  private zsDuplicateHunterMain frame;
  /**
   * The frame's hunter pane, read only after setupInterface has built it.
   */
  private DuplicateHunterPane pane;
  /**
   * The single folder given to the hunt; every path passed to write, file and assertLeft is
   * relative to it.
   */
  private File search;

  /** keep/ and other/ share two files (keep/ has a second copy of one); other/ holds three copies of a third, of different ages. */
  @Before
  public void setUp() throws Exception {
    // This also sets the application_dir property, which tearDown clears again.
    ApplicationFolderTest.layOutApplicationFolder(tmp.newFolder("app"));
    search = tmp.newFolder("search");
    // Ages matter only for the charlie copies: c2 (10 minutes) is the newest, c3 (30) the oldest
    // and c1 (20) lies between them.
    write("keep/a.txt", "alpha alpha", 40);
    write("keep/a3.txt", "alpha alpha", 40);
    write("keep/b.txt", "bravo bravo bravo", 40);
    write("other/a2.txt", "alpha alpha", 40);
    write("other/b2.txt", "bravo bravo bravo", 40);
    write("other/c1.txt", "charlie", 20);
    write("other/c2.txt", "charlie", 10);
    write("other/c3.txt", "charlie", 30);
    frame = ApplicationFolderTest.newFrame(2);
    // Building the interface and adding the folder touch Swing components, so both run on the
    // event thread.
    onEdt(new Runnable() {
      public void run() {
        frame.setupInterface();
        pane = frame.duplicateHunterPane;
        pane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(search));
      }
    });
  }

  @After
  public void tearDown() {
    // These settings are changed through static calls, so they would outlive the test; they go
    // back to delete option 0 with warnings on before the next test builds its frame.
    AbstractFileAdapterManager.setDeleteOption(0);
    AbstractFileAdapterManager.setWarnWhenPermanentlyDeletingFile(true);
    frame.dispose();
    System.clearProperty("application_dir");
  }

  private void write(String path, String text, int minutesAgo) throws Exception {
    File file = file(path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    // The product is computed as a long (60000L) so large ages can't overflow an int; 40 minutes
    // gives a modification time 2,400,000 ms before now.
    Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(System.currentTimeMillis() - minutesAgo * 60000L));
  }

  private File file(String path) {
    return new File(search, path);
  }

  /** Hunts, shows the results by group or by path, all rows expanded. */
  private void hunt(final boolean byPath) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        pane.startDuplicateHunt();
      }
    });
    // The wait runs on the test thread, not the event thread, and a hunt that takes longer than 30
    // seconds fails the test.
    assertTrue(pane.waitForDuplicateHuntToFinish(30000));
    onEdt(new Runnable() {
      public void run() {
        (byPath ? pane.viewDuplicatesByPathAction : pane.viewDuplicatesByGroupAction).doAction(true);
        // Sorting by name fixes the order inside each group, so c1.txt comes before c2.txt and
        // c3.txt, which the delete-all-but-first test relies on.
        pane.sortFilesNameAction.doAction(true);
        // row only searches the table's current rows, so every group is expanded to make each file
        // row present.
        pane.expandAllAction.doAction(true);
      }
    });
    flush();
  }

  /** The row of a file, of a folder or file shown by path ("keep"), or "group of <file>". */
  private int row(String name) {
    DuplicateResultsTable results = pane.duplicateResults;
    // The first matching row wins, and -1 means the name matches no row.
    for (int i = 0; i < results.getRowCount(); i++) {
      AbstractFileAdapter f = results.getFileForRow(i);
      DuplicateGroup g = results.getGroupForRow(i);
      if (f != null && f.getName().equals(name)) {
        return i;
      } else if (f != null && ("group of " + f.getName()).equals(name)) {
        return results.getRowForGroup(results.getGroupForFileAtRow(i));
      } else if (g != null && g.getPath() != null && g.getPath().endsWith(File.separator + name)) {
        return i;
      }
    }
    return -1;
  }

  /** Selects the rows and runs the action as the Results menu offers it to scripts; waits for it. */
  private DeleteIgnoreThread act(final DuplicateHunterPane.ResultsAction action, final String... rows) throws Exception {
    // A one-element array carries the thread out of the anonymous Runnable, which can only capture
    // final locals.
    final DeleteIgnoreThread[] thread = new DeleteIgnoreThread[1];
    onEdt(new Runnable() {
      public void run() {
        // Clearing first makes the selection exactly the named rows; each row is added as its own
        // interval, so the rows need not be next to each other.
        pane.resultsTable.clearSelection();
        for (int i = 0; i < rows.length; i++) {
          int r = row(rows[i]);
          // A name that matches no row fails here, with the name as the message, instead of
          // selecting row -1.
          assertTrue(rows[i], r >= 0);
          pane.resultsTable.addRowSelectionInterval(r, r);
        }
        assertTrue(action.isEnabled());
        thread[0] = (DeleteIgnoreThread) action.doAction(true);
      }
    });
    // The join runs on the test thread, so the event thread stays free while the deletion runs.
    thread[0].joinThread(30000);
    // Any status other than STATUS_FINISHED fails the test.
    assertEquals(DeleteIgnoreThread.STATUS_FINISHED, thread[0].getStatus());
    flush();
    return thread[0];
  }

  /** Asserts which of the named files are left on disk. */
  private void assertLeft(String kept, String gone) {
    for (String path : kept.split(" ")) {
      assertTrue(path + " kept", file(path).exists());
    }
    for (String path : gone.split(" ")) {
      // "".split(" ") gives one empty string, so an empty gone list checks nothing.
      if (!path.isEmpty()) assertFalse(path + " deleted", file(path).exists());
    }
  }

  @Test(timeout = 60000)
  public void keepFilesInFolderDeletesTheirCopiesElsewhere() throws Exception {
    hunt(true);
    // In the by-path view "keep" is a folder row: its files stay, their copies elsewhere (a2, b2)
    // go, and the charlie group, which has no copy in keep, stays whole.
    act(pane.deleteDuplicatesOfFilesInFolderAction, "keep");
    assertLeft("keep/a.txt keep/a3.txt keep/b.txt other/c1.txt other/c2.txt other/c3.txt", "other/a2.txt other/b2.txt");
  }

  /** A sibling folder whose name begins with the kept folder's name is not inside it. */
  @Test(timeout = 60000)
  public void keepFilesInFolderDeletesCopiesInAFolderNamedLikeIt() throws Exception {
    // a4.txt is a fourth alpha copy, and because keepx counts as outside keep it must be deleted.
    write("keepx/a4.txt", "alpha alpha", 40);
    hunt(true);
    act(pane.deleteDuplicatesOfFilesInFolderAction, "keep");
    assertLeft("keep/a.txt keep/a3.txt", "keepx/a4.txt other/a2.txt");
  }

  @Test(timeout = 60000)
  public void deleteFilesInFolderWhichHaveDuplicates() throws Exception {
    hunt(true);
    // This is the reverse case: keep's files that have a copy outside it are deleted, including
    // both a.txt and a3.txt, while other/a2.txt stays.
    act(pane.deleteDuplicatedFilesInFolderAction, "keep");
    assertLeft("other/a2.txt other/b2.txt other/c1.txt", "keep/a.txt keep/a3.txt keep/b.txt");
  }

  @Test(timeout = 60000)
  public void deleteAllDuplicatesOfFileKeepsTheFile() throws Exception {
    hunt(true);
    // c1.txt stays and its two copies go; the alpha and bravo groups are not touched.
    act(pane.deleteAllDuplicatesAction, "c1.txt");
    assertLeft("other/c1.txt keep/a.txt other/a2.txt", "other/c2.txt other/c3.txt");
  }

  @Test(timeout = 60000)
  public void deleteAllExceptNewest() throws Exception {
    hunt(false);
    // Acting on charlie's group row keeps c2.txt, written 10 minutes ago.
    act(pane.deleteAllButNewestAction, "group of c1.txt");
    assertLeft("other/c2.txt other/a2.txt keep/a.txt", "other/c1.txt other/c3.txt");
  }

  @Test(timeout = 60000)
  public void deleteAllExceptOldest() throws Exception {
    hunt(false);
    // c3.txt, at 30 minutes, is the oldest copy and is the one kept.
    act(pane.deleteAllButOldestAction, "group of c1.txt");
    assertLeft("other/c3.txt other/a2.txt keep/a.txt", "other/c1.txt other/c2.txt");
  }

  @Test(timeout = 60000)
  public void deleteAllExceptFirst() throws Exception {
    hunt(false);
    // With the group sorted by name, c1.txt comes first and stays.
    act(pane.deleteAllButFirstAction, "group of c1.txt");
    assertLeft("other/c1.txt other/a2.txt keep/a.txt", "other/c2.txt other/c3.txt");
  }

  /** Both folders kept at once would delete every copy: the warning's Cancel deletes nothing. */
  @Test(timeout = 60000)
  public void keepingBothFoldersWarnsAndCancelKeepsAll() throws Exception {
    hunt(true);
    // The presser starts before act, because act blocks until the deletion thread ends and the
    // warning appears while that thread runs.
    Thread presser = press(FileGroupWarningDialog.class, "Cancel");
    // Keeping both keep and other would leave no copy of alpha or bravo outside the kept folders.
    act(pane.deleteDuplicatesOfFilesInFolderAction, "keep", "other");
    presser.join(30000);
    // The presser returns as soon as it clicks; the assertion fails if it is still polling after
    // the join.
    assertFalse("the warning was answered", presser.isAlive());
    assertLeft("keep/a.txt keep/b.txt other/a2.txt other/b2.txt", "");
  }

  /** Every copy of the last group selected by the user warns too: No deletes nothing. */
  @Test(timeout = 60000)
  public void deletingAllCopiesOfTheLastGroupWarnsAndNoKeepsAll() throws Exception {
    // Turned off so the permanent-deletion warning does not show; tearDown turns it back on.
    AbstractFileAdapterManager.setWarnWhenPermanentlyDeletingFile(false);
    hunt(false);
    Thread presser = press(JDialog.class, "No");
    final DeleteIgnoreThread[] thread = new DeleteIgnoreThread[1];
    onEdt(new Runnable() {
      public void run() {
        // In the group view sorted by name, the two bravo rows are next to each other, so one
        // interval selects both copies.
        pane.resultsTable.setRowSelectionInterval(row("b.txt"), row("b2.txt"));
        // act is not used here: after No the thread's status is not checked, only that both files
        // are still on disk.
        thread[0] = (DeleteIgnoreThread) pane.deleteAction.doAction(false);
      }
    });
    thread[0].joinThread(30000);
    presser.join(30000);
    assertFalse("the warning was answered", presser.isAlive());
    assertLeft("keep/b.txt other/b2.txt", "");
  }

  @Test(timeout = 60000)
  public void replaceDuplicatesWithLinkToSelected() throws Exception {
    hunt(false);
    act(pane.replaceDuplicatesWithLinkToSelectedAction, "a.txt");
    // a2.txt is a copy of the selected a.txt, so it is replaced by a symbolic link.
    Path link = file("other/a2.txt").toPath();
    assertTrue(Files.isSymbolicLink(link));
    // The link holds the absolute path of keep/a.txt, and reading through the link still gives the
    // original text.
    assertEquals(file("keep/a.txt").toPath(), Files.readSymbolicLink(link));
    assertEquals("alpha alpha", new String(Files.readAllBytes(link), "UTF-8"));
    assertFalse(Files.isSymbolicLink(file("keep/a.txt").toPath()));
    // The replaced copy leaves the table, while the bravo group is still listed.
    assertEquals(-1, row("a2.txt"));
    assertTrue("other groups untouched", row("b2.txt") >= 0);
  }

  /** Delete To Folder moves the file under the chosen folder, keeping its path; a name taken gets a number. */
  @Test(timeout = 60000)
  public void deleteToFolderMovesTheFileThere() throws Exception {
    File trash = tmp.newFolder("trash");
    // As the File Deletion options hand them over.
    AbstractFileAdapterManager.setDeleteOption(1);
    AbstractFileAdapterManager.setDeleteLocation(trash.getPath());
    AbstractFileAdapterManager.setRememberPathWhenDeletingFiles(true);
    // With the path remembered, a deleted file goes under trash followed by its own absolute path;
    // this target for b2.txt is filled beforehand, so b2.txt must go somewhere else.
    File taken = new File(trash, file("other/b2.txt").getPath());
    taken.getParentFile().mkdirs();
    Files.write(taken.toPath(), "older".getBytes("UTF-8"));
    hunt(false);
    act(pane.deleteAction, "a2.txt", "b2.txt");
    assertLeft("keep/a.txt keep/b.txt", "other/a2.txt other/b2.txt");
    assertEquals("alpha alpha", new String(Files.readAllBytes(new File(trash, file("other/a2.txt").getPath()).toPath()), "UTF-8"));
    assertEquals("older", new String(Files.readAllBytes(taken.toPath()), "UTF-8"));
    // The taken name gets "1" appended after the extension, so b2.txt lands at b2.txt1, and the
    // file already there keeps its "older" text.
    assertEquals("bravo bravo bravo", new String(Files.readAllBytes(new File(taken.getPath() + "1").toPath()), "UTF-8"));
  }

  /** Start Deletion as a script runs it: on the event thread, waiting for the deletion to end. */
  private ScriptResult startDeletionScript(String row, final String... values) throws Exception {
    hunt(false);
    final ScriptResult[] result = new ScriptResult[1];
    // The row is looked up before the Runnable so it can be captured as a final int.
    final int r = row(row);
    onEdt(new Runnable() {
      public void run() {
        pane.deleteActions.setSelectedItem(pane.deleteAction);
        pane.resultsTable.setRowSelectionInterval(r, r);
        // values alternate parameter name and value, for example "Maximum Time to wait", "20000";
        // the step runs inside this Runnable, so it runs on the event thread.
        result[0] = ScriptingActionsTest.runAction(new SAStartDeletion(), frame, new ArrayList(), values);
      }
    });
    return result[0];
  }

  @Test(timeout = 60000)
  public void startDeletionScriptWaitsOnTheEventThread() throws Exception {
    long start = System.currentTimeMillis();
    ScriptResult result = startDeletionScript("a2.txt", "Maximum Time to wait", "20000",
        "Validate Files to Delete", "true", "Expected Files to Delete", file("other/a2.txt").getPath());
    assertEquals(result.notes, ScriptResult.RESULT_PASSED, result.resultState);
    // Finishing well under the 20000 ms limit shows the step returned when the deletion ended
    // rather than waiting out its time.
    assertTrue(System.currentTimeMillis() - start < 20000);
    assertLeft("keep/a.txt", "other/a2.txt");
    assertEquals(-1, row("a2.txt"));
  }

  @Test(timeout = 60000)
  public void startDeletionScriptFailsWhenOtherFilesWouldGo() throws Exception {
    ScriptResult result = startDeletionScript("a2.txt", "Maximum Time to wait", "20000",
        "Validate Files to Delete", "true", "Expected Files to Delete", file("keep/a.txt").getPath());
    assertEquals(ScriptResult.RESULT_FAILED, result.resultState);
    assertTrue(result.notes, result.notes.contains("Checking files which will be deleted"));
    assertLeft("keep/a.txt other/a2.txt", "");
  }

  /**
   * Depth-first search of the component tree: each child is tested and then searched before its
   * next sibling, and null is returned when no button's text matches.
   */
  private static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
      AbstractButton b = child instanceof Container ? button((Container) child, text) : null;
      if (b != null) {
        return b;
      }
    }
    return null;
  }

  /** Presses the button of the first window of the given class that shows. */
  private static Thread press(final Class windowClass, final String text) {
    // Polls all windows every 50 ms for up to 30 s; the first showing window of the class that has
    // a matching button gets that button clicked, and the thread then ends.
    Thread thread = new Thread() {
      public void run() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
          for (Window w : Window.getWindows()) {
            final AbstractButton b = w.isShowing() && windowClass.isInstance(w) ? button(w, text) : null;
            if (b != null) {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  // The click is posted to the event thread, since Swing components are touched
                  // only there.
                  b.doClick();
                }
              });
              return;
            }
          }
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            // An interrupt ends the polling without clicking anything.
            return;
          }
        }
      }
    };
    thread.start();
    return thread;
  }
}
