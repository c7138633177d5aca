/*
 * Tests the main window's results display after a hunt over six files: a pair (a), a group of
 * three with distinct modification times (b) and one unique file. Each test gets a fresh frame
 * from huntIn through setUp, and tearDown disposes it and clears application_dir. Menu items are
 * clicked through HuntTest helpers, and the event queue is flushed before rows are read; rowOf
 * gives -1 for a file the table does not show. The open test runs main in a second JVM with a
 * changed PATH and then reads the file the opener commands wrote. The drag test drives
 * DHResultsTransferHandler directly with a hand-built DragSource and gesture.
 */
package com.Norlarel.zsDuplicateHunter;

import static com.Norlarel.zsDuplicateHunter.HuntTest.click;
import static com.Norlarel.zsDuplicateHunter.HuntTest.find;
import static com.Norlarel.zsDuplicateHunter.HuntTest.flush;
import static com.Norlarel.zsDuplicateHunter.HuntTest.onEdt;
import static com.Norlarel.zsDuplicateHunter.HuntTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.FindDialog;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.ScriptingActionsTest;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The results of a hunt on the main window, built at edition 1: the View and Results menus, Find,
 * Clear Results and dragging rows out. The hunt finds a pair (a), a group of three (b) and, with
 * Include Unique Files In Results ticked, one unique file.
 */
public class ResultsViewTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private zsDuplicateHunterMain frame;
  private DuplicateHunterPane pane;

  /** Lays out the files in dir/search and hunts them on a new frame. */
  static zsDuplicateHunterMain huntIn(File dir) throws Exception {
    // setUp and the second JVM's main both build the same files here. The b files are spread 100
    // seconds apart: b2 at now-200000 ms, b1 at now-100000 and b3 at now, so each time sort gives
    // one fixed order.
    File search = new File(dir, "search");
    search.mkdirs();
    write(search, "a1.txt", "alpha alpha");
    write(search, "a2.txt", "alpha alpha");
    long now = System.currentTimeMillis();
    write(search, "b1.txt", "bravo bravo bravo").setLastModified(now - 100000);
    write(search, "b2.txt", "bravo bravo bravo").setLastModified(now - 200000);
    write(search, "b3.txt", "bravo bravo bravo").setLastModified(now);
    write(search, "unique.txt", "no duplicate");
    zsDuplicateHunterMain frame = HuntTest.newFrame(new File(dir, "app"), search);
    // Without this option unique.txt would not be listed, and the filter and sort tests count on
    // it as the third group.
    HuntTest.tickOption(frame, "Include Unique Files In Results");
    HuntTest.hunt(frame);
    return frame;
  }

  @Before
  public void setUp() throws Exception {
    // The temporary root is new for each test, so each hunt starts from an empty folder.
    frame = huntIn(tmp.getRoot());
    pane = frame.duplicateHunterPane;
  }

  @After
  public void tearDown() {
    frame.dispose();
    // It is a JVM-wide system property, so clearing it keeps it from carrying over to the next
    // test's frame.
    System.clearProperty("application_dir");
  }

  private void menu(String menu, String item) throws Exception {
    click(HuntTest.menuItem(frame, menu, item));
    // The flush lets the work the menu action queued finish before the caller reads the table.
    flush();
  }

  private int rowOf(String fileName) {
    return HuntTest.rowOf(pane, fileName);
  }

  private void select(final String fileName) throws Exception {
    // addRowSelectionInterval adds to the selection rather than replacing it, so successive calls
    // build a multi-row selection. rowOf also runs here, on the event thread.
    onEdt(() -> pane.resultsTable.addRowSelectionInterval(rowOf(fileName), rowOf(fileName)));
  }

  /** The names of the selected files, sorted. */
  private String selected() {
    // The TreeSet sorts the names, so the string does not depend on row order; selected rows b3
    // and b1 give "[b1.txt, b3.txt]".
    TreeSet names = new TreeSet();
    int[] rows = pane.resultsTable.getSelectedRows();
    for (int i = 0; i < rows.length; i++) names.add(pane.duplicateResults.getFileForRow(rows[i]).getName());
    return names.toString();
  }

  @Test(timeout = 60000)
  public void viewMenuShowsTheResultsByPathOrByGroup() throws Exception {
    menu("View", "View Duplicates by Path");
    // All six files lie in search, so the by-path view has one row, whose path must equal that
    // folder's full path as the file adapter reports it.
    assertEquals(1, pane.resultsTable.getRowCount());
    assertEquals(AbstractFileAdapterManager.getFileAdapter(new File(tmp.getRoot(), "search")).getFullPath(),
        pane.duplicateResults.getGroupForRow(0).getPath());
    assertTrue(HuntTest.menuItem(frame, "View", "View Duplicates by Path").isSelected());
    menu("View", "View Duplicates by Group");
    // Groups start collapsed, so a, b and unique give exactly three rows.
    assertEquals("three collapsed groups", 3, pane.resultsTable.getRowCount());
  }

  @Test(timeout = 60000)
  public void viewMenuFiltersShowDuplicateOrUniqueFiles() throws Exception {
    menu("View", "Show Duplicates Only");
    assertEquals(-1, rowOf("unique.txt"));
    assertTrue(rowOf("a1.txt") >= 0);
    menu("View", "Show Unique Only");
    assertTrue(rowOf("unique.txt") >= 0);
    assertEquals(-1, rowOf("a1.txt"));
    menu("View", "Show All Files");
    assertTrue(rowOf("unique.txt") >= 0 && rowOf("a1.txt") >= 0);
  }

  @Test(timeout = 60000)
  public void viewMenuSortsGroupsAndFiles() throws Exception {
    // By number of files at first: b (3), a (2), unique (1); by grouping information, size first.
    assertEquals(3, pane.duplicateResults.getGroupForRow(0).getTotalNumFiles());
    // Size decides here: "alpha alpha" is 11 bytes and "bravo bravo bravo" is 17, so the two-file
    // group comes first.
    menu("View", "Sort Results by Grouping Information");
    assertEquals(2, pane.duplicateResults.getGroupForRow(0).getTotalNumFiles());
    menu("View", "Sort Results by Number of Duplicates");
    assertEquals(3, pane.duplicateResults.getGroupForRow(0).getTotalNumFiles());
    // b2 is the oldest and b3 the newest; files start newest first.
    assertTrue(rowOf("b3.txt") < rowOf("b1.txt") && rowOf("b1.txt") < rowOf("b2.txt"));
    menu("View", "Sort Files by Time Ascending");
    assertTrue(rowOf("b2.txt") < rowOf("b1.txt") && rowOf("b1.txt") < rowOf("b3.txt"));
    menu("View", "Sort Files by Name");
    assertTrue(rowOf("b1.txt") < rowOf("b2.txt") && rowOf("b2.txt") < rowOf("b3.txt"));
    menu("View", "Sort Files by Time Descending");
    assertTrue(rowOf("b3.txt") < rowOf("b1.txt") && rowOf("b1.txt") < rowOf("b2.txt"));
  }

  @Test(timeout = 60000)
  public void findSelectsTheMatchingRow() throws Exception {
    menu("View", "Find");
    final FindDialog find = FindDialog.getInstance(false);
    assertTrue(find.isShowing());
    onEdt(() -> ((JComboBox) find.getControl("Find")).setSelectedItem("b2.txt"));
    click(find(find, AbstractButton.class, "Find Next"));
    assertEquals("[b2.txt]", selected());
    onEdt(() -> find.doClose());
  }

  @Test(timeout = 60000)
  public void resultsMenuSelectsAndDeselectsFilesOfAGroup() throws Exception {
    select("b1.txt");
    // b1 belongs to the b group, so all three b files become selected.
    menu("Results", "Select All Files in Group");
    assertEquals("[b1.txt, b2.txt, b3.txt]", selected());
    menu("Results", "Deselect All Files in Group");
    assertEquals("[]", selected());
    select("b1.txt");
    // b1 is the current row, so only its two partners stay selected.
    menu("Results", "Select All Files in Group Except Current");
    assertEquals("[b2.txt, b3.txt]", selected());
    // This adds a1 to the b2 and b3 selection, so Deselect All Files is checked on a selection
    // that spans two groups.
    select("a1.txt");
    menu("Results", "Deselect All Files");
    assertEquals("[]", selected());
  }

  /** Run in a second JVM by openInViewerAndOpenContainingFolder, whose PATH it inherits. */
  public static void main(String[] args) {
    // status stays 1 unless both menu clicks return, so any failure ends the child with a nonzero
    // exit, which the parent test asserts against.
    int status = 1;
    try {
      final zsDuplicateHunterMain frame = huntIn(new File(args[0]));
      final DuplicateHunterPane pane = frame.duplicateHunterPane;
      onEdt(() -> pane.resultsTable.addRowSelectionInterval(HuntTest.rowOf(pane, "a1.txt"), HuntTest.rowOf(pane, "a1.txt")));
      click(HuntTest.menuItem(frame, "Results", "Open in Viewer"));
      click(HuntTest.menuItem(frame, "Results", "Open Containing Folder"));
      status = 0;
    } catch (Throwable t) {
      t.printStackTrace();
    }
    // The frame's event thread would otherwise keep this JVM alive, and the parent would wait
    // until its timeout.
    System.exit(status);
  }

  @Test(timeout = 120000)
  public void openInViewerAndOpenContainingFolder() throws Exception {
    File dir = tmp.newFolder("opening");
    File record = new File(dir, "opened.txt");
    // The child uses the same java binary, class path and preferences root, so it runs this
    // class's main against the same settings.
    ProcessBuilder builder = new ProcessBuilder(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
        "-cp", System.getProperty("java.class.path"), ResultsViewTest.class.getName(), dir.getPath());
    // stubs/bin under the working folder goes first on the PATH, so its commands are found before
    // the system's when the program opens a file or folder.
    String stubs = new File(System.getProperty("user.dir"), "stubs/bin").getPath();
    builder.environment().put("PATH", stubs + File.pathSeparator + System.getenv("PATH"));
    // The test expects the opener commands to append each URI they are given to this file.
    builder.environment().put("XDG_OPEN_RECORD", record.getPath());
    builder.inheritIO();
    Process process = builder.start();
    try {
      // A child that hangs fails this assertion, and the finally block kills it either way.
      assertTrue("the second JVM finished", process.waitFor(90, TimeUnit.SECONDS));
    } finally {
      process.destroyForcibly();
    }
    assertEquals(0, process.exitValue());
    // getRawPath of a folder URI ends in a slash. So the expected record is the viewer opening
    // a1.txt's URI, followed by the containing folder's URI.
    String search = new File(dir, "search").toURI().getRawPath();
    assertEquals("file://" + search + "a1.txt\nfile://" + search + "\n",
        new String(Files.readAllBytes(record.toPath()), "UTF-8"));
  }

  @Test(timeout = 60000)
  public void clearResultsScriptEmptiesTheResults() throws Exception {
    final ScriptResult[] result = new ScriptResult[1];
    // The array carries the result out of the lambda. The action gets an empty list and no
    // arguments.
    onEdt(() -> result[0] = ScriptingActionsTest.runAction(new SAClearResults(), frame, new ArrayList(), new String[0]));
    assertEquals(result[0].notes, ScriptResult.RESULT_PASSED, result[0].resultState);
    flush();
    assertEquals(0, pane.resultsTable.getRowCount());
    // The emptied results still take a change of view.
    menu("View", "View Duplicates by Path");
    menu("View", "Expand All");
    assertEquals(0, pane.resultsTable.getRowCount());
  }

  @Test(timeout = 60000)
  public void dragOutCarriesTheSelectedFilesAndDropsRowsOfMovedFiles() throws Exception {
    select("a1.txt");
    select("b2.txt");
    final DragSourceContext[] drag = new DragSourceContext[1];
    // This DragSource only builds and keeps the context instead of starting a platform drag, so
    // the test can read the transferable.
    DragSource source = new DragSource() {
      public void startDrag(DragGestureEvent trigger, Cursor cursor, Transferable t, DragSourceListener l) {
        drag[0] = createDragSourceContext(trigger, cursor, null, null, t, l);
      }
    };
    // The listener hooks are empty, so no real mouse events reach this recognizer; it exists only
    // so a gesture can be built.
    DragGestureRecognizer recognizer = new DragGestureRecognizer(source, pane.resultsTable, DnDConstants.ACTION_MOVE) {
      protected void registerListeners() { }
      protected void unregisterListeners() { }
    };
    // The gesture carries one synthetic drag event on the results table.
    final DragGestureEvent gesture = new DragGestureEvent(recognizer, DnDConstants.ACTION_MOVE, new Point(),
        Arrays.asList(new MouseEvent(pane.resultsTable, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 0, 0, false)));
    // The handler the pane sets on its table, over the same results.
    final DHResultsTransferHandler handler = new DHResultsTransferHandler(pane.duplicateResults);
    onEdt(() -> handler.dragGestureRecognized(gesture));
    File search = new File(tmp.getRoot(), "search");
    // javaFileListFlavor gives a List of File. It is compared as a set because selection order is
    // not asserted.
    List files = (List) drag[0].getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
    assertEquals(new HashSet(Arrays.asList(new File(search, "a1.txt"), new File(search, "b2.txt"))), new HashSet(files));

    // The drop target moves b2 away.
    Files.move(new File(search, "b2.txt").toPath(), new File(tmp.getRoot(), "b2.txt").toPath());
    // Ending the drag must drop the row whose file no longer exists and keep the rows for a1 and
    // b1.
    onEdt(() -> handler.dragDropEnd(new DragSourceDropEvent(drag[0])));
    flush();
    assertEquals(-1, rowOf("b2.txt"));
    assertTrue(rowOf("a1.txt") >= 0 && rowOf("b1.txt") >= 0);
  }
}
