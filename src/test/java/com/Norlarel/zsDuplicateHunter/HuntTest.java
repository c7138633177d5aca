/*
 * Runs duplicate hunts through the main window's own buttons and menus over a temporary folder
 * holding two identical files and one unique file. Package-level static helpers build the frame,
 * click on the event thread, find components and menu items, run a hunt and locate result rows. A
 * hunt is started with startHuntButton and awaited with waitForDuplicateHuntToFinish. A few empty
 * event-thread tasks follow, so the table catches up before its rows are read. Tests then compare
 * the Number of Files Scanned property, the duplicate groups and the rows found.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.BrowseOptionsFrame;
import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.CancellableProgressBar;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The hunt on the main window, built at edition 1 as setupInterface builds it: the folder list,
 * Cancel, the check for files changed since the last hunt and Search Zip Files.
 */
public class HuntTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private zsDuplicateHunterMain frame;
  private DuplicateHunterPane pane;
  private File search;

  @Before
  public void setUp() throws Exception {
    // a1.txt and a2.txt form the only duplicate pair; unique.txt is only paired by the zipped copy
    // in the zip tests.
    search = tmp.newFolder("search");
    write(search, "a1.txt", "alpha alpha");
    write(search, "a2.txt", "alpha alpha");
    write(search, "unique.txt", "no duplicate");
    frame = newFrame(tmp.newFolder("app"), search);
    pane = frame.duplicateHunterPane;
  }

  @After
  public void tearDown() {
    // Some tests shorten the refresh interval; 60 is put back and saved so that the short value
    // does not carry into later tests through the preferences.
    AbstractFileAdapterManager.setFileRefreshSpeed(60);
    AbstractFileAdapterManager.savePreferences();
    frame.dispose();
    System.clearProperty("application_dir");
  }

  // Shared with ResultsViewTest.

  /** The frame at edition 1, set up and given its preferences as at start, searching folder. */
  static zsDuplicateHunterMain newFrame(File app, final File folder) throws Exception {
    ApplicationFolderTest.layOutApplicationFolder(app);
    final zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(1);
    // Setup, loading the stored preferences and adding the search folder all run in one
    // event-thread task, in that order.
    onEdt(() -> {
      frame.setupInterface();
      frame.loadPreferences(Preferences.userRoot().node(frame.getProgramPreferencesString()));
      frame.duplicateHunterPane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(folder));
    });
    return frame;
  }

  static File write(File dir, String name, String text) throws Exception {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  static void onEdt(Runnable runnable) throws Exception {
    SwingUtilities.invokeAndWait(runnable);
  }

  static void click(final AbstractButton button) throws Exception {
    // doClick(0) presses with no visible delay, inside invokeAndWait, so the action has run when
    // click returns.
    onEdt(() -> button.doClick(0));
  }

  /** The first component of the type, and if text is given, a button with that text. */
  static <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component c : container.getComponents()) {
      // text is only read from buttons, so it must be null for other types; the search is
      // depth-first and returns null when nothing matches.
      if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
      T found = c instanceof Container ? find((Container) c, type, text) : null;
      if (found != null) return found;
    }
    return null;
  }

  static JMenuItem menuItem(zsDuplicateHunterMain frame, String menu, String item) {
    JMenuBar bar = frame.getJMenuBar();
    for (int m = 0; m < bar.getMenuCount(); m++) {
      JMenu curMenu = bar.getMenu(m);
      // The menu's text is part of the loop condition, so menus with other names are passed over
      // without reading their items; null items are separators.
      for (int i = 0; curMenu.getText().equals(menu) && i < curMenu.getItemCount(); i++)
        if (curMenu.getItem(i) != null && curMenu.getItem(i).getText().equals(item)) return curMenu.getItem(i);
    }
    throw new AssertionError(menu + " > " + item);
  }

  /** Lets the table notifications the model queued reach the table. */
  static void flush() throws Exception {
    // Each invokeAndWait returns only after everything queued before it has run, and three rounds
    // also drain events that those events queued.
    for (int i = 0; i < 3; i++) onEdt(() -> { });
  }

  /** Views by group, presses Find Duplicates, waits for the hunt and then View > Expand All. */
  static void hunt(zsDuplicateHunterMain frame) throws Exception {
    click(menuItem(frame, "View", "View Duplicates by Group"));
    click(frame.duplicateHunterPane.startHuntButton);
    // False means the hunt was still running after 30 s.
    assertTrue(frame.duplicateHunterPane.waitForDuplicateHuntToFinish(30000));
    flush();
    click(menuItem(frame, "View", "Expand All"));
    flush();
  }

  static int rowOf(DuplicateHunterPane pane, String fileName) {
    for (int i = 0; i < pane.resultsTable.getRowCount(); i++) {
      AbstractFileAdapter file = pane.duplicateResults.getFileForRow(i);
      // Rows without a file give null here, hence the check; the result is the first matching row
      // or -1.
      if (file != null && file.getName().equals(fileName)) return i;
    }
    return -1;
  }

  /** Opens File > Options as scripts do, ticks the check box and presses OK. */
  static void tickOption(final zsDuplicateHunterMain frame, final String checkBox) throws Exception {
    onEdt(() -> {
      // The dialog is opened, changed and confirmed within one event-thread task, so the new
      // option is saved when tickOption returns.
      OptionsDialog dialog = frame.showOptions(false);
      find(dialog, AbstractButton.class, checkBox).doClick(0);
      dialog.doOK();
    });
  }

  private String filesScanned() {
    return frame.getPropertyValue("Number of Files Scanned");
  }

  @Test(timeout = 60000)
  public void removeSelectedAndClearEmptyTheFolderList() throws Exception {
    final File second = tmp.newFolder("second");
    final File third = tmp.newFolder("third");
    onEdt(() -> {
      pane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(second));
      pane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(third));
      // Selecting indices 0 and 2 out of search, second and third leaves only second after Remove
      // Selected.
      pane.foldersToSearch.setSelectedIndices(new int[] {0, 2});
    });
    click(find(pane, AbstractButton.class, "Remove Selected"));
    ListModel folders = pane.foldersToSearch.getModel();
    assertEquals(1, folders.getSize());
    assertEquals(AbstractFileAdapterManager.getFileAdapter(second), folders.getElementAt(0));
    AbstractButton clear = find(pane, AbstractButton.class, "Clear");
    click(clear);
    assertEquals(0, folders.getSize());
    // Clear disables itself once the list is empty.
    assertFalse(clear.isEnabled());
  }

  @Test(timeout = 60000)
  public void cancelEndsTheHuntWithWhatItFoundSoFar() throws Exception {
    File secondFolder = tmp.newFolder("second");
    write(secondFolder, "b1.txt", "bravo bravo");
    write(secondFolder, "b2.txt", "bravo bravo");
    final AbstractFileAdapter second = AbstractFileAdapterManager.getFileAdapter(secondFolder);
    pane.progressCalculationMethod = DuplicateHunter.PROGRESS_NO_PROGRESS;
    onEdt(() -> pane.addFolderToSearch(second));
    // Cancel is the first button inside the hunt's progress bar.
    AbstractButton cancel = find(find(pane, CancellableProgressBar.class, null), AbstractButton.class, null);
    assertFalse(frame.isActionEnabled("Cancel Duplicate Hunt"));
    // The hunt lists a folder while holding its lock, so it stops at the second folder until the
    // test lets go.
    synchronized (second) {
      click(pane.startHuntButton);
      long end = System.currentTimeMillis() + 20000;
      while (!(huntBlocked() && cancel.isEnabled()) && System.currentTimeMillis() < end) Thread.sleep(50);
      assertTrue(frame.isActionEnabled("Cancel Duplicate Hunt"));
      click(cancel);
    }
    // Leaving the synchronized block frees the lock, so the hunt can act on the cancel and finish.
    assertTrue(pane.waitForDuplicateHuntToFinish(30000));
    assertFalse(frame.isActionEnabled("Cancel Duplicate Hunt"));
    // The first folder's pair and one file of the second folder; its pair is never completed.
    assertEquals(1, pane.hunter.getDuplicateGroups().size());
    // The three files of the first folder plus one file of the second.
    assertEquals("4", filesScanned());
    assertTrue(pane.startHuntButton.isEnabled());
  }

  private static boolean huntBlocked() {
    // Finds the hunt thread by its name among all live threads and reports whether it is waiting
    // for a monitor.
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (thread.getName().equals("Duplicate Hunt") && thread.getState() == Thread.State.BLOCKED) return true;
    return false;
  }

  @Test(timeout = 60000)
  public void secondHuntCountsAFileAddedAfterTheFirst() throws Exception {
    // File > Options > File Browsing: check files for changes every second.
    onEdt(() -> {
      OptionsDialog dialog = frame.showOptions(false);
      find(find(dialog, BrowseOptionsFrame.class, null), JFormattedTextField.class, null).setValue(1);
      dialog.doOK();
    });
    // The first hunt sees a1.txt, a2.txt and unique.txt.
    hunt(frame);
    assertEquals("3", filesScanned());
    write(search, "a3.txt", "alpha alpha");
    long end = System.currentTimeMillis() + 10000;
    // Hunts again every 300 ms for up to 10 s until the count reaches 4, because the new file is
    // only seen after a change check has run.
    do {
      Thread.sleep(300);
      hunt(frame);
    } while (!"4".equals(filesScanned()) && System.currentTimeMillis() < end);
    assertEquals("4", filesScanned());
    assertTrue(rowOf(pane, "a3.txt") >= 0);
  }

  /** The hunt's listing of the parent reads the subfolder's new time before the check does. */
  @Test(timeout = 60000)
  public void copyIntoASubfolderIsFoundAfterTheCheckEvenWhenAHuntListedItFirst() throws Exception {
    File sub = tmp.newFolder("search", "sub");
    // b1.txt has no twin yet, so it is counted but not grouped.
    write(sub, "b1.txt", "bravo");
    hunt(frame);
    assertEquals("4", filesScanned());
    AbstractFileAdapterManager.setFileRefreshSpeed(2); // the first check is 2 s from now
    write(sub, "b2.txt", "bravo");
    // Before the first check runs, the file copied into sub is not counted yet, so the count stays
    // 4.
    hunt(frame);
    assertEquals("4", filesScanned());
    // 3 s passes the 2 s check; after it, b2.txt is counted and listed.
    Thread.sleep(3000);
    hunt(frame);
    assertEquals("5", filesScanned());
    assertTrue(rowOf(pane, "b2.txt") >= 0);
  }

  @Test(timeout = 60000)
  public void searchZipFilesGroupsAZippedCopyWithTheLooseFile() throws Exception {
    huntGroupsTheZippedCopy("copies.zip");
  }

  @Test(timeout = 60000)
  public void searchZipFilesSearchesAnArchiveWithAnUpperCaseExtension() throws Exception {
    huntGroupsTheZippedCopy("COPIES.ZIP");
  }

  private void huntGroupsTheZippedCopy(String archiveName) throws Exception {
    // The zipped entry has the same text as unique.txt, so it should join that file in a second
    // group next to the a1/a2 pair.
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(search, archiveName)));
    zip.putNextEntry(new ZipEntry("copy.txt"));
    zip.write("no duplicate".getBytes());
    zip.close();
    tickOption(frame, "Search Zip Files");
    hunt(frame);
    // Two groups: a1.txt with a2.txt, and unique.txt with copy.txt.
    assertEquals(2, pane.hunter.getDuplicateGroups().size());
    int copy = rowOf(pane, "copy.txt");
    assertTrue(copy >= 0);
    assertEquals(pane.duplicateResults.getGroupForFileAtRow(rowOf(pane, "unique.txt")),
        pane.duplicateResults.getGroupForFileAtRow(copy));
  }
}
