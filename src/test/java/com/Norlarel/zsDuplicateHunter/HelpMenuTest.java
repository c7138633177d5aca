/*
 * Exercises each item of the Help menu on a main window built in setUp over a freshly laid-out
 * application folder. Modal dialogs are opened with clickLater so that the test thread stays free.
 * They are then found by polling Window.getWindows in showing and searched with the recursive
 * find, and their buttons are pressed on the event thread. The browser test runs this class's main
 * in a child JVM whose PATH puts a recording opener first, then reads the addresses it recorded.
 * tearDown disposes every window and restores the output streams, the application_dir property and
 * the tip preferences, which mainWindow and the tip test change.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.AdjustMemoryDialog;
import com.Norlarel.CommonDialogs.LicenseDialog;
import com.Norlarel.CommonDialogs.TipOfTheDayDialog;
import com.Norlarel.Util.HelpUtils;
import com.Norlarel.Util.License;
import com.Norlarel.Util.zsLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's Help menu, on the frame main builds (edition 0, trial), its log in the application folder. */
public class HelpMenuTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static final Preferences PREFS = Preferences.userRoot().node("norlarel/zsduplicatehunter");
  /**
   * Both streams are captured before any frame exists, because setupInterface sends them to the
   * log file; tearDown puts these originals back.
   */
  private final PrintStream out = System.out, err = System.err;
  private File app;
  private zsDuplicateHunterMain frame;

  @Before
  public void setUp() throws Exception {
    app = tmp.newFolder("app");
    ApplicationFolderTest.layOutApplicationFolder(app);
    frame = mainWindow();
  }

  @After
  public void tearDown() throws Exception {
    // Disposing every window, not only the frame, also closes dialogs a failed assertion left
    // open, so showing cannot pick them up in a later test.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
    System.setOut(out);
    System.setErr(err);
    System.clearProperty("application_dir");
    PREFS.remove("currentTip");
    PREFS.remove("showTipsAtStartup");
  }

  /** The main window with its menus, as start builds it; its output goes to its log from here on. */
  static zsDuplicateHunterMain mainWindow() throws Exception {
    // A one-element array carries the frame out of the event-thread lambda, where it is both built
    // and set up.
    final zsDuplicateHunterMain[] frame = new zsDuplicateHunterMain[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new zsDuplicateHunterMain();
      frame[0].setupInterface();
    });
    return frame[0];
  }

  static JMenuItem item(zsDuplicateHunterMain frame, String text) {
    // Menu index 3 is taken as Help; if the index is wrong, no item matches and the AssertionError
    // below reports the missing text.
    JMenu help = frame.getJMenuBar().getMenu(3);
    for (int i = 0; i < help.getItemCount(); i++)
      if (help.getItem(i) != null && help.getItem(i).getText().startsWith(text)) return help.getItem(i);
    throw new AssertionError("no Help item " + text);
  }

  /** Clicks later on the event thread, which the modal dialog it opens then holds. */
  private static void clickLater(AbstractButton button) {
    SwingUtilities.invokeLater(button::doClick);
  }

  /** The first showing window of the type holding a component of the other type, within 10 s. */
  private static <T extends Window> T showing(Class<T> type, Class<?> holding) throws Exception {
    // 200 passes with 50 ms sleeps give the 10 s limit; the sleep runs after each pass, so the
    // first check happens at once.
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing() && !find(w, holding, null).isEmpty()) return type.cast(w);
    throw new AssertionError("no " + type.getSimpleName() + " with a " + holding.getSimpleName() + " shown");
  }

  /** The components of the type inside c, in order; buttons only with the text, if given. */
  private static <T> List<T> find(Container c, Class<T> type, String text) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      // The cast to AbstractButton only happens when text is given, so callers pass null as text
      // for any type that is not a button.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
        found.add(type.cast(child));
      // Recurses into every container, including one that matched, so nested matches come after
      // their parent in depth-first order.
      if (child instanceof Container) found.addAll(find((Container) child, type, text));
    }
    return found;
  }

  private static AbstractButton button(Container c, String text) {
    // Throws IndexOutOfBoundsException when no button carries the text, which fails the test at
    // the point of the lookup.
    return find(c, AbstractButton.class, text).get(0);
  }

  @Test(timeout = 60000)
  public void helpManualShowsTheHelpSetFromTheApplicationFolder() throws Exception {
    SwingUtilities.invokeAndWait(() -> item(frame, "Help Manual...").doClick());
    HelpBroker broker = HelpUtils.getHelpBroker();
    assertTrue(broker.isDisplayed());
    // The help set is expected inside help.jar in the application folder, so the current page is a
    // jar: URL to its help.html entry.
    assertEquals("jar:" + new File(app, "help.jar").toURI() + "!/help.html", broker.getCurrentURL().toString());
    broker.setDisplayed(false);
  }

  @Test(timeout = 60000)
  public void tipsShowsTheNextTipAndSavesTheStartupChoice() throws Exception {
    Files.write(new File(app, "tips.dat").toPath(), "First tip\nSecond tip\nThird tip\n".getBytes());
    // Starting at tip 0 with tips at startup turned on makes both later checks depend only on this
    // test's own clicks.
    PREFS.putInt("currentTip", 0);
    PREFS.putBoolean("showTipsAtStartup", true);
    clickLater(item(frame, "Tips"));
    // Waiting for a dialog that already holds a button ensures its content is in place before
    // getPropertyValue is read.
    final TipOfTheDayDialog tips = showing(TipOfTheDayDialog.class, AbstractButton.class);
    assertEquals("First tip", tips.getPropertyValue("Current Tip"));
    SwingUtilities.invokeAndWait(() -> button(tips, "Next Tip").doClick());
    assertEquals("Second tip", tips.getPropertyValue("Current Tip"));

    SwingUtilities.invokeAndWait(() -> {
      button(tips, "Show tips at startup").doClick();
      button(tips, "Close").doClick();
    });
    // One click on the check box turns off the true stored above, and Close writes the new value.
    assertFalse(PREFS.getBoolean("showTipsAtStartup", true));
    // The tip after the one shown comes up next time.
    assertEquals(2, PREFS.getInt("currentTip", -1));
  }

  /** Run in a second JVM by the next test: clicks the Help items that open web pages, then exits. */
  public static void main(String[] args) throws Exception {
    // Runs as the child process's main class, not as a test; it builds its own frame, whose output
    // then goes to its log.
    final zsDuplicateHunterMain frame = mainWindow();
    SwingUtilities.invokeAndWait(() -> {
      item(frame, "Buy").doClick();
      item(frame, "Send Feedback").doClick();
      item(frame, "Report Problem").doClick();
    });
    // Exits explicitly so that the parent's waitFor sees code 0 even while Swing threads are still
    // alive.
    System.exit(0);
  }

  @Test(timeout = 120000)
  public void buyFeedbackAndReportProblemOpenTheirPagesInTheBrowser() throws Exception {
    File record = new File(tmp.getRoot(), "opened.txt");
    List<String> command = new ArrayList<>();
    // The child uses the same java binary and class path as this JVM, and gets the application
    // folder and any preference root properties, so it reads the same folders and stored
    // preferences.
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.add("-Dapplication_dir=" + app);
    for (String property : new String[] {"java.util.prefs.userRoot", "java.util.prefs.systemRoot"})
      if (System.getProperty(property) != null) command.add("-D" + property + "=" + System.getProperty(property));
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(HelpMenuTest.class.getName());
    ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
    // The desktop opener on the PATH is the stand-in that records each address (stubs/bin/xdg-open).
    builder.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    // XDG_OPEN_RECORD names the file to which the opener on the PATH appends each address it is
    // asked to open.
    builder.environment().put("XDG_OPEN_RECORD", record.getPath());
    Process program = builder.start();
    try {
      // 100 s is under the 120 s test timeout, so a child that hangs fails with this message
      // instead of the timeout.
      assertTrue("the second JVM did not finish", program.waitFor(100, TimeUnit.SECONDS));
      assertEquals(0, program.exitValue());
    } finally {
      // Ends the child in every case, including when it finished or when an assertion above
      // failed.
      program.destroyForcibly();
    }

    // The addresses carry the OS name with spaces written as %20, so the expected value is encoded
    // the same way.
    String os = System.getProperty("os.name").replaceAll(" ", "%20");
    List<String> opened = Files.readAllLines(record.toPath());
    assertEquals(opened.toString(), 3, opened.size());
    // The purchase address ends in a day count that changes from run to run, so only its shape is
    // matched.
    assertTrue(opened.get(0), opened.get(0).matches(
        "http://www\\.vendor\\.example/store/order\\.pl\\?prog=zsDuplicateHunterStd&src=help&days=\\d+"));
    assertEquals("http://www.vendor.example/support/feedback.shtml?prog=zsDuplicateHunterStd&os=" + os, opened.get(1));
    assertEquals("http://www.vendor.example/support/submitproblem.shtml?prog=zsDuplicateHunterStd&version=2.30&os=" + os
        + "&java=" + System.getProperty("java.version") + '-' + System.getProperty("java.vendor").replaceAll(" ", "%20"),
        opened.get(2));
  }

  @Test(timeout = 60000)
  public void enterRegistrationKeyRefusesAnInvalidKey() throws Exception {
    clickLater(item(frame, "Enter Registration Key"));
    // Waiting for a dialog that holds a text field tells the license dialog apart from any other
    // window.
    final LicenseDialog dialog = showing(LicenseDialog.class, JTextField.class);
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> fields = find(dialog, JTextField.class, null);
      // The first field takes the name and the next five take the key parts; 0123 in each part
      // makes a key that is refused.
      fields.get(0).setText("Test User");
      for (int i = 1; i <= 5; i++) fields.get(i).setText("0123");
    });
    // OK is clicked later because it opens a modal message that holds the event thread.
    clickLater(button(dialog, "OK"));

    // The error message is found as the window holding a JOptionPane.
    final Window message = showing(Window.class, JOptionPane.class);
    String text = find(message, JOptionPane.class, null).get(0).getMessage().toString();
    assertTrue(text, text.contains("The license key you entered is invalid."));
    SwingUtilities.invokeAndWait(() -> button(message, "OK").doClick());
    // The dialog stays open for another try, and the program stays unlicensed.
    assertTrue(dialog.isShowing());
    // The version passed in comes from the frame itself, so the check matches the edition and
    // version the dialog just tried to license.
    assertFalse(License.isLicensed("{78C98718-73A0-4e4b-ACC4-CA6B4B5E9F52}", frame.getVersion()));
  }

  @Test(timeout = 60000)
  public void adjustAvailableMemoryWritesTheMaximumToTheVmoptionsFile() throws Exception {
    // The memory dialog reads and writes zsDuplicateHunterStd.vmoptions in the application folder.
    File vmoptions = new File(app, "zsDuplicateHunterStd.vmoptions");
    Files.write(vmoptions.toPath(), "-Xms64m\n-Xmx512m\n".getBytes());
    clickLater(item(frame, "Adjust Available Memory..."));
    final AdjustMemoryDialog dialog = showing(AdjustMemoryDialog.class, JComboBox.class);
    final JComboBox memory = find(dialog, JComboBox.class, null).get(0);
    // The dialog starts at the maximum the file sets.
    assertEquals("512 MB (.5 GB)", memory.getSelectedItem().toString());
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < memory.getItemCount(); i++)
        if (memory.getItemAt(i).toString().equals("1024 MB (1 GB)")) memory.setSelectedIndex(i);
      button(dialog, "OK").doClick();
    });
    // Only the -Xmx line changes; the -Xms64m line is kept as it was.
    assertEquals("[-Xms64m, -Xmx1024m]", Files.readAllLines(vmoptions.toPath()).toString());
  }

  @Test(timeout = 60000)
  public void adjustAvailableMemoryKeepsAMaximumAboveTheLargestEntry() throws Exception {
    File vmoptions = new File(app, "zsDuplicateHunterStd.vmoptions");
    // 16384 MB is above the largest entry in the list; pressing OK without a change must leave it
    // as written and not replace it with an entry.
    Files.write(vmoptions.toPath(), "-Xms64m\n-Xmx16384m\n".getBytes());
    clickLater(item(frame, "Adjust Available Memory..."));
    final AdjustMemoryDialog dialog = showing(AdjustMemoryDialog.class, JComboBox.class);
    SwingUtilities.invokeAndWait(() -> button(dialog, "OK").doClick());
    assertEquals("[-Xms64m, -Xmx16384m]", Files.readAllLines(vmoptions.toPath()).toString());
  }

  @Test(timeout = 60000)
  public void theLogFileReceivesTheProgramsOutput() throws Exception {
    // The frame from setUp already sends System.out, System.err and zsLogger to
    // zsDuplicateHunterStd.log, so all three lines must appear there; logger output is followed by
    // a tab, not a newline.
    System.out.println("console output");
    zsLogger.write("logger output");
    System.err.println("error output");
    String log = new String(Files.readAllBytes(new File(app, "zsDuplicateHunterStd.log").toPath()));
    assertTrue(log, log.contains("console output\n") && log.contains("logger output\t") && log.contains("error output\n"));
  }
}
