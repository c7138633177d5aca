/*
 * Drives File > Options the way a user does and checks that the settings reach the program. start
 * builds the frame and adds the search folder, and openOptions clicks the menu item later because
 * the dialog is modal, then polls for the window. tab, check and type change controls on the event
 * thread, while ok, okAnswering and answer press buttons and answer JOptionPane prompts. Results
 * are read from a real hunt (hunt), from the .zsOpt files under the application folder (savedSet)
 * and from the Preferences nodes. Because the dialog writes to the user Preferences, setUp exports
 * NODES and tearDown clears and reimports them after closing every window.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Norlarel.CommonDialogs.FileAdapterSelector;
import com.Norlarel.DuplicateHunter.DuplicateGroup;
import com.Norlarel.DuplicateHunter.DuplicateGroupList;
import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Options.SavedOptionPane;
import com.Norlarel.Scripting.Script;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Scripting.ScriptingOptions;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.zip.CRC32;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Options, opened from the main window's menu as the program opens it, on the frame built
 * at edition 0 (edition 2 where the Scripting tab is needed), with the settings made in its tabs.
 */
public class OptionsDialogTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** The nodes that closing the dialog saves to; put back after each test. */
  private static final String[] NODES = {"norlarel/zsduplicatehunter", "norlarel/deleteOptions", "norlarel/displayOptions"};
  /**
   * Holds each node's exported XML, at the same index as its name in NODES.
   */
  private final byte[][] savedNodes = new byte[NODES.length][];
  private File app, search;
  private zsDuplicateHunterMain frame;
  private DuplicateHunterPane pane;
  private OptionsDialog dialog;

  /**
   * A Runnable that may throw checked exceptions, so lambdas passed to edt can call methods
   * declared to throw.
   */
  interface Step { void run() throws Exception; }

  @Before
  public void setUp() throws Exception {
    // The nodes are exported before anything in the test can write to them.
    for (int i = 0; i < NODES.length; i++) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Preferences.userRoot().node(NODES[i]).exportNode(out);
      savedNodes[i] = out.toByteArray();
    }
    app = tmp.newFolder("app");
    ApplicationFolderTest.layOutApplicationFolder(app);
    search = tmp.newFolder("search");
  }

  @After
  public void tearDown() throws Exception {
    // Disposes every window, including a prompt or dialog left open by a failing test.
    SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    // The File Browsing test lowers the refresh speed, so it is put back to 60 whenever a frame
    // was started.
    if (frame != null) AbstractFileAdapterManager.setFileRefreshSpeed(60);
    for (int i = 0; i < NODES.length; i++) {
      // The node is cleared first, so keys the test added and the export lacks are gone before the
      // import restores the saved ones.
      Preferences.userRoot().node(NODES[i]).clear();
      Preferences.importPreferences(new ByteArrayInputStream(savedNodes[i]));
    }
    System.clearProperty("application_dir");
    // Drops the loaded option sets, so the next getInstance loads them again.
    SavedOptionManager.unload();
  }

  private File write(String path, String text) throws Exception {
    File file = new File(search, path);
    // Creates parent folders for nested paths such as one/same.txt.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  private static void edt(Step step) throws Exception {
    // A checked exception is wrapped in a RuntimeException; invokeAndWait then rethrows it in the
    // test thread, so the test fails there.
    SwingUtilities.invokeAndWait(() -> {
      try {
        step.run();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** The main window as main builds it, searching the test's folder. */
  private void start(int edition) throws Exception {
    frame = ApplicationFolderTest.newFrame(edition);
    edt(() -> {
      frame.setupInterface();
      pane = frame.duplicateHunterPane;
      pane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(search));
    });
  }

  /** File > Options; the dialog is modal, so the click runs later and the test waits for it. */
  private void openOptions() throws Exception {
    JMenu file = frame.getJMenuBar().getMenu(0);
    // doClick on an item that opens a modal dialog does not return until the dialog closes, so the
    // click is queued with invokeLater and the test thread polls for the window instead.
    SwingUtilities.invokeLater(() -> find(file.getPopupMenu(), AbstractButton.class, "Options").doClick());
    dialog = (OptionsDialog) waitFor(w -> w instanceof OptionsDialog);
  }

  /** Selects the tab, as a click on it does, and returns its panel. */
  private Scriptable tab(String title) throws Exception {
    // Takes the first JTabbedPane in the dialog, selects the titled tab on the event thread and
    // casts the tab's panel to Scriptable.
    JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
    edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
    return (Scriptable) tabs.getComponentAt(tabs.indexOfTab(title));
  }

  private static void check(Scriptable tab, String name, boolean on) throws Exception {
    AbstractButton box = (AbstractButton) tab.getControl(name);
    // Clicks only when the state differs, so the listeners fire as on a real click and asking for
    // the current state does nothing.
    edt(() -> { if (box.isSelected() != on) box.doClick(); });
  }

  private static void type(Scriptable tab, String name, String text) throws Exception {
    edt(() -> ((JTextField) tab.getControl(name)).setText(text));
  }

  /** Presses a button whose action may open a modal prompt. */
  private void pressLater(String label) {
    AbstractButton button = find(dialog, AbstractButton.class, label);
    // Queued rather than run with invokeAndWait, because a modal prompt opened by the action would
    // block that call until it was answered.
    SwingUtilities.invokeLater(button::doClick);
  }

  private void ok() throws Exception {
    edt(() -> find(dialog, AbstractButton.class, "OK").doClick());
    // OK must close the dialog with no prompt in between.
    assertFalse(dialog.isShowing());
  }

  /** OK after an unsaved change to the option set: the warning, answered with the button. */
  private void okAnswering(String button) throws Exception {
    pressLater("OK");
    assertTrue(answer(null, button).endsWith("not saved." + StringUtils.lineSeparator + "Do you wish to continue?"));
    // After No the dialog must still be showing; after Yes it must have closed.
    assertEquals(button.equals("No"), dialog.isShowing());
  }

  /** Answers the next message or prompt with the button, typing the input first; returns its message. */
  private static String answer(String input, String button) throws Exception {
    // Waits for any showing window that contains a JOptionPane, then takes that pane; the message
    // is read before the button closes it.
    JOptionPane prompt = find((Container) waitFor(w -> find(w, JOptionPane.class, null) != null), JOptionPane.class, null);
    String message = String.valueOf(prompt.getMessage());
    edt(() -> {
      // The prompt's text field is filled only when input is given; message boxes are just
      // clicked.
      if (input != null) find(prompt, JTextField.class, null).setText(input);
      find(prompt, AbstractButton.class, button).doClick();
    });
    edt(() -> {}); // the code that asked goes on first
    return message;
  }

  /** The groups of a hunt, each as its sorted file names, in sorted order. */
  private String hunt() throws Exception {
    // Runs a hunt and waits up to 30 s for it to end.
    edt(() -> pane.startDuplicateHunt());
    assertTrue(pane.waitForDuplicateHuntToFinish(30000));
    DuplicateGroupList groups = pane.hunter.getDuplicateGroups();
    ArrayList all = new ArrayList();
    for (int i = 0; i < groups.size(); i++) {
      ArrayList names = new ArrayList();
      for (int j = 0; j < groups.get(i).getNumFiles(); j++) names.add(groups.get(i).getFile(j).getName());
      // Names within a group and the groups themselves are sorted, so the string does not depend
      // on hunt order; two pairs give "x1.txt,x2.txt | y1.log,y2.log".
      Collections.sort(names);
      all.add(String.join(",", names));
    }
    Collections.sort(all);
    return String.join(" | ", all);
  }

  public static Window waitFor(Predicate<Window> wanted) throws InterruptedException {
    // Polls every 50 ms for up to 20 s; fail throws, so the null return is never reached.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows()) if (w.isShowing() && wanted.test(w)) return w;
      Thread.sleep(50);
    }
    fail("no such window");
    return null;
  }

  /** The first component of the type under c whose text or tool tip is label (any, when null). */
  public static <T> T find(Container c, Class<T> type, String label) {
    // Depth-first search: each child is tested before its descendants. Text comes only from
    // buttons and labels, while a tool tip can come from any JComponent.
    for (Component child : c.getComponents()) {
      String text = child instanceof AbstractButton ? ((AbstractButton) child).getText()
          : child instanceof JLabel ? ((JLabel) child).getText() : null;
      String tip = child instanceof JComponent ? ((JComponent) child).getToolTipText() : null;
      if (type.isInstance(child) && (label == null || label.equals(text) || label.equals(tip))) return type.cast(child);
      T found = child instanceof Container ? find((Container) child, type, label) : null;
      if (found != null) return found;
    }
    return null;
  }

  private Properties savedSet(String name) throws Exception {
    Properties props = new Properties();
    // A set is read from the file named after the set plus .zsOpt.
    FileInputStream in = new FileInputStream(new File(app, "saved_options/" + name + ".zsOpt"));
    props.load(in);
    in.close();
    return props;
  }

  // Duplicate Hunter tab: grouping and filters

  /** Two same-named files and a copied pair; File > Options with grouping by name alone ticked. */
  private Scriptable groupByNameOnly() throws Exception {
    // The two same.txt files differ in content and size, while copy1 and copy2 match. With
    // grouping by name alone, only the same.txt pair can form a group.
    write("one/same.txt", "first");
    write("two/same.txt", "second text");
    write("copy1.txt", "copied");
    write("copy2.txt", "copied");
    start(0);
    openOptions();
    Scriptable hunter = tab("Duplicate Hunter");
    check(hunter, "Group by Name", true);
    check(hunter, "Group by Checksum", false);
    check(hunter, "Group by Size", false);
    return hunter;
  }

  /** An unsaved change asks before OK: No keeps the dialog open with it, Yes applies it. */
  @Test(timeout = 120000)
  public void groupByNameAfterTheUnsavedWarningChangesTheGroupsOfAHunt() throws Exception {
    Scriptable hunter = groupByNameOnly();
    // No leaves the dialog open, and the change must still be in the tab before Yes applies it.
    okAnswering("No");
    assertEquals("true", hunter.getPropertyValue("Group by Name"));
    okAnswering("Yes");
    assertEquals("same.txt,same.txt", hunt());
  }

  @Test(timeout = 120000)
  public void filterOptionsLeaveExcludedNamesAndLargerFilesOut() throws Exception {
    // a1 and a2 should stay. The b pair is excluded by the "*.LOG" filter, which the test expects
    // to match the lower-case .log files. The c pair holds 300 × 7 = 2100 bytes each, so it fails
    // "less than 1 KB".
    write("a1.txt", "alpha");
    write("a2.txt", "alpha");
    write("b1.log", "bravo");
    write("b2.log", "bravo");
    String big = String.join("", Collections.nCopies(300, "charlie"));
    write("c1.txt", big);
    write("c2.txt", big);
    start(0);
    openOptions();
    Scriptable hunter = tab("Duplicate Hunter");
    edt(() -> {
      ((JComboBox) hunter.getControl("Filter Action")).setSelectedItem("Exclude Matches");
      ((JTextField) hunter.getControl("Filter Criteria")).setText("*.LOG");
      ((JComboBox) hunter.getControl("Size Filter Type")).setSelectedIndex(1); // Less than
      ((JTextField) hunter.getControl("Size Filter Criteria 1")).setText("1");
      ((JComboBox) hunter.getControl("Size Filter Criteria Units")).setSelectedIndex(1); // KB
    });
    ok();
    assertEquals("a1.txt,a2.txt", hunt());
  }

  // Saved option sets: the .zsOpt files in the application folder's saved_options

  @Test(timeout = 120000)
  public void saveAsRefusesAFileNameCharacterThenWritesTheNewSetThatTheHuntUses() throws Exception {
    Scriptable hunter = groupByNameOnly();
    // The first name contains a slash, which must be refused with a message; the second prompt
    // then accepts "By Name".
    pressLater("Save Options As");
    answer("By/Name", "OK");
    assertTrue(answer(null, "OK").contains("cannot contain"));
    answer("By Name", "OK");
    // The new set's file must carry grouping by name on and grouping by checksum off.
    assertEquals("true", savedSet("By Name").getProperty("groupByName"));
    assertEquals("false", savedSet("By Name").getProperty("groupByCRC"));
    ok();
    // After OK the new set must be the one selected in the main window's list.
    assertEquals("By Name", ((DuplicateHunterOptions) pane.optionsList.getSelectedItem()).getName());
    assertEquals("same.txt,same.txt", hunt());
  }

  @Test(timeout = 120000)
  public void saveWritesTheChangesToTheSelectedSet() throws Exception {
    start(0);
    openOptions();
    check(tab("Duplicate Hunter"), "Group by Name", true);
    // Save writes into the selected set, here the shipped "Exact Duplicates Using Checksum".
    edt(() -> find(dialog, AbstractButton.class, "Save Options").doClick());
    assertEquals("true", savedSet("Exact Duplicates Using Checksum").getProperty("groupByName"));
    edt(() -> find(dialog, AbstractButton.class, "Cancel").doClick());
    // Cancel closes the dialog, and the unload forces the set to be read back from its file, so
    // the change must have reached the disk.
    SavedOptionManager.unload();
    assertTrue(((DuplicateHunterOptions) SavedOptionManager.getInstance()
        .getSavedOption("DuplicateHunt", "Exact Duplicates Using Checksum")).getGroupByName());
  }

  /**
   * Reload reads the set back as saved, regular expressions (edition 1) included; the saved empty
   * pattern leaves name filtering off.
   */
  @Test(timeout = 120000)
  public void reloadBringsBackTheSavedSetWithItsEmptyPattern() throws Exception {
    write("x1.txt", "x-ray");
    write("x2.txt", "x-ray");
    write("y1.log", "yankee");
    write("y2.log", "yankee");
    start(1);
    openOptions();
    Scriptable hunter = tab("Duplicate Hunter");
    // The set is saved with Include Matches, an empty pattern and regular expressions switched on
    // by the first click.
    edt(() -> ((JComboBox) hunter.getControl("Filter Action")).setSelectedItem("Include Matches"));
    type(hunter, "Filter Criteria", "");
    AbstractButton regex = find(dialog, AbstractButton.class, "Use Regular Expressions");
    edt(() -> regex.doClick());
    pressLater("Save Options As");
    answer("Everything", "OK");
    assertEquals("", savedSet("Everything").getProperty("FilterText"));
    // OK keeps unsaved changes in the set the hunt uses.
    type(hunter, "Filter Criteria", "*.log");
    // The second click undoes the first, so the saved set keeps regular expressions on while the
    // set the hunt uses has them off.
    edt(() -> regex.doClick());
    ok();
    // Including "*.log" leaves only the y pair in the hunt.
    assertEquals("y1.log,y2.log", hunt());

    openOptions();
    Scriptable reopened = tab("Duplicate Hunter");
    assertEquals("*.log", reopened.getPropertyValue("Filter Criteria"));
    // Reload replaces the unsaved changes with the set as written by Save Options As, so both
    // pairs group again.
    edt(() -> find(dialog, AbstractButton.class, "Reload Current Option").doClick());
    assertEquals("", reopened.getPropertyValue("Filter Criteria"));
    assertEquals("Include Matches", reopened.getPropertyValue("Filter Action"));
    assertEquals("true", reopened.getPropertyValue("Use Regular Expressions"));
    ok();
    assertEquals("x1.txt,x2.txt | y1.log,y2.log", hunt());
  }

  @Test(timeout = 120000)
  public void deleteRemovesTheSetAndItsFileButNeverTheLastSet() throws Exception {
    File shipped = new File(app, "saved_options/Exact Duplicates Using Checksum.zsOpt");
    File second = new File(app, "saved_options/Second.zsOpt");
    // The shipped set is copied under a second name; decoding and encoding as ISO-8859-1 keeps
    // every byte of the file unchanged apart from the replaced name line.
    Files.write(second.toPath(), new String(Files.readAllBytes(shipped.toPath()), "ISO-8859-1")
        .replace("name=Exact Duplicates Using Checksum", "name=Second").getBytes("ISO-8859-1"));
    start(0);
    // Both sets must be loaded when the window starts.
    assertEquals(2, pane.optionsList.getItemCount());
    openOptions();
    tab("Duplicate Hunter");
    // The sets combo is the first JComboBox inside the SavedOptionPane.
    JComboBox sets = find(find(dialog, SavedOptionPane.class, null), JComboBox.class, null);
    edt(() -> sets.setSelectedItem(SavedOptionManager.getInstance().getSavedOption("DuplicateHunt", "Second")));
    pressLater("Delete Saved Options");
    // Deleting the second set must remove its file and leave one entry in the combo.
    answer(null, "Yes");
    assertFalse(second.exists());
    assertEquals(1, sets.getItemCount());
    pressLater("Delete Saved Options");
    // Deleting the last set is refused with a message, and the shipped file stays.
    assertTrue(answer(null, "OK").contains("last saved option"));
    assertTrue(shipped.exists());
    ok();
    // The main window's list must show the deletion after OK.
    assertEquals(1, pane.optionsList.getItemCount());
  }

  // The other tabs

  @Test(timeout = 120000)
  public void checksumAndDigestMethodsReachTheHunt() throws Exception {
    String text = "delta delta delta";
    write("d1.bin", text);
    write("d2.bin", text);
    start(0);
    openOptions();
    Scriptable checksums = tab("Checksums");
    edt(() -> {
      ((JComboBox) checksums.getControl("Checksum Calculation")).setSelectedIndex(0); // CRC32
      ((JComboBox) checksums.getControl("Digest Calculation")).setSelectedIndex(2); // SHA-256
    });
    check(tab("Duplicate Hunter"), "Group by Digest", true);
    okAnswering("Yes");
    assertEquals("d1.bin,d2.bin", hunt());
    DuplicateGroup group = pane.hunter.getDuplicateGroups().get(0);
    CRC32 crc = new CRC32();
    crc.update(text.getBytes("UTF-8"));
    // The expected CRC is computed with java.util.zip.CRC32 over the same UTF-8 bytes that were
    // written.
    assertEquals(crc.getValue(), group.getCRC());
    byte[] sha = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    // BigInteger(1, sha) reads the digest as unsigned, and %064x pads it to 64 hex digits, keeping
    // leading zeros that would otherwise drop; the group's digest is compared in lower case.
    assertEquals(String.format("%064x", new java.math.BigInteger(1, sha)), group.getDigest().toLowerCase());
  }

  @Test(timeout = 120000)
  public void fileRefreshPeriodIsSavedAndApplied() throws Exception {
    start(0);
    openOptions();
    JFormattedTextField period = find((Container) tab("File Browsing"), JFormattedTextField.class, null);
    edt(() -> {
      period.setText("1");
      // setText changes only the text; the value saved on OK is the one commitEdit stores.
      period.commitEdit(); // as leaving the field does
    });
    ok();
    // The period must be stored as "1" under fileRefreshSpeed in the deleteOptions node.
    assertEquals("1", Preferences.userRoot().node("norlarel/deleteOptions").get("fileRefreshSpeed", null));

    File watched = write("watched.txt", "watch");
    AbstractFileAdapter adapter = AbstractFileAdapterManager.getFileAdapter(watched);
    // The modification time is read through the adapter before the file changes; moving it back 60
    // s must then reach the listener within 10 s.
    adapter.getLastModifiedTime();
    boolean[] changed = {false};
    adapter.addFileChangeListener(e -> changed[0] = true);
    assertTrue(watched.setLastModified(watched.lastModified() - 60000));
    long end = System.currentTimeMillis() + 10000;
    while (!changed[0] && System.currentTimeMillis() < end) Thread.sleep(100);
    assertTrue("the change was not noticed within the period", changed[0]);
  }

  @Test(timeout = 120000)
  public void invalidTimestampPatternIsRefused() throws Exception {
    start(0);
    String before = StringUtils.getDateFormat();
    openOptions();
    Scriptable timestamps = tab("Timestamps");
    // "qq" makes the pattern invalid, and the sample field must say so before OK is pressed.
    type(timestamps, "Timestamp Format", "yyyy-MM-dd qq");
    assertTrue(timestamps.getPropertyValue("Sample Timestamp").startsWith("INVALID PATTERN"));
    pressLater("OK");
    assertTrue(answer(null, "OK").contains("Timestamp format is not valid"));
    assertTrue("the dialog stays open", dialog.isShowing());
    edt(() -> find(dialog, AbstractButton.class, "Cancel").doClick());
    // Cancel must leave the date format in use as it was before.
    assertEquals(before, StringUtils.getDateFormat());
  }

  /** Scripting is edition 2: the results folder, the date in the file name and the history. */
  @Test(timeout = 120000)
  public void scriptingOptionsDecideWhereAndHowResultsAreSaved() throws Exception {
    // The results folder has a space in its name.
    File results = tmp.newFolder("my results");
    start(2);
    openOptions();
    Scriptable scripting = tab("Scripting");
    type(scripting, "Results Folder", results.getPath());
    check(scripting, "Include Date In Report Filename", false);
    check(scripting, "Track History of Script Runs", true);
    check(scripting, "Show Script Monitor", false);
    ok();
    assertEquals(results.getPath(), Preferences.userRoot().node("norlarel/zsduplicatehunter").get("scripts.results_folder", null));

    AbstractFileAdapter saved = new Script(frame, zsDuplicateHunterMain.class).run();
    // With the date left out of the name, an unnamed script's report is "Untitled
    // Script-results.html" in the chosen folder; tracking history also writes the history file
    // beside it.
    assertEquals(new File(results, "Untitled Script-results.html").getPath(), saved.getFullPath());
    assertTrue(new File(saved.getFullPath()).exists());
    assertTrue(new File(results, "Untitled Script-history.csv").exists());
  }

  /** Each folder row lays out its label, path and Browse button when its folder exists. */
  @Test(timeout = 120000)
  public void deletionAndScriptingTabsShowTheirFolderRows() throws Exception {
    File trash = tmp.newFolder("trash");
    // The delete location is set before the frame starts, and the scripting folders after it.
    AbstractFileAdapterManager.setDeleteLocation(trash.getPath());
    start(2);
    ScriptingOptions.setScriptingFolder(AbstractFileAdapterManager.getFileAdapter(tmp.newFolder("scripts")));
    ScriptingOptions.setResultsFolder(AbstractFileAdapterManager.getFileAdapter(tmp.newFolder("results")));
    openOptions();
    // Each row holds the tab title, the selector's component name and the path its text field must
    // show.
    String[][] rows = {{"File Deletion", "Folder", trash.getPath()},
        {"Scripting", "Scripts Folder", tmp.getRoot() + "/scripts"}, {"Scripting", "Results Folder", tmp.getRoot() + "/results"}};
    for (int i = 0; i < rows.length; i++) {
      Container panel = (Container) tab(rows[i][0]);
      // The dialog is validated so the selected tab is laid out before sizes are read.
      edt(() -> dialog.validate());
      FileAdapterSelector row = null;
      for (Component c : panel.getComponents())
        if (c instanceof FileAdapterSelector && rows[i][1].equals(c.getName())) row = (FileAdapterSelector) c;
      assertNotNull(rows[i][1], row);
      assertEquals(rows[i][2], row.fileAdapterText.getText());
      // The label, the path field and the Browse button must each have a non-zero width and
      // height.
      Component[] parts = {find(row, JLabel.class, rows[i][1]), row.fileAdapterText, find(row, AbstractButton.class, "Browse")};
      for (int p = 0; p < parts.length; p++)
        assertTrue(rows[i][1] + " part " + p + " has no size", parts[p].getWidth() > 0 && parts[p].getHeight() > 0);
    }
  }
}
