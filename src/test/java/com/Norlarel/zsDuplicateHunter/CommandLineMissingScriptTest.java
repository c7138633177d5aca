/*
 * Starts the program with /script: naming a file that doesn't exist, plus /close. The test waits
 * for the "Unable to load script" message, checks that it names the missing path, presses OK, and
 * then expects the program to exit with status 0.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/** /script: naming a missing file, with /close: the message, then the exit (own JVM: the exit unloads). */
public class CommandLineMissingScriptTest {
  @Rule public ProgramStartTest.Program program = new ProgramStartTest.Program();

  /**
   * Scans the showing windows for an option pane whose message text contains "Unable to load
   * script", and returns null until one appears.
   */
  private static JOptionPane unableToLoad() {
    for (Window w : Window.getWindows()) {
      JOptionPane pane = w.isShowing() ? OptionsDialogTest.find(w, JOptionPane.class, null) : null;
      if (pane != null && String.valueOf(pane.getMessage()).contains("Unable to load script")) return pane;
    }
    return null;
  }

  @Test(timeout = 120000)
  public void missingScriptIsReportedThenTheProgramCloses() throws Exception {
    File missing = new File(program.getRoot(), "missing.zsDHScr");
    ProgramStartTest.ExitTrap trap = new ProgramStartTest.ExitTrap();
    zsDuplicateHunterMain frame = ProgramStartTest.start(ApplicationFolderTest.newFrame(2),
        new String[] {"/script:" + missing.getPath(), "/close"}, trap);
    String seen = ProgramStartTest.pressDialogs(frame, () -> unableToLoad() != null);
    JOptionPane message = unableToLoad();
    assertTrue(seen, String.valueOf(message.getMessage()).contains(missing.getPath()));
    // OK is pressed on the event thread through invokeLater.
    SwingUtilities.invokeLater(() -> ProgramStartTest.button(message, "OK").doClick());
    seen += ProgramStartTest.pressDialogs(frame, () -> trap.status != null); // the exit's own dialogs
    // The exit status is held as an Integer, so the expected value is boxed; the text of the
    // dialogs seen serves as the failure message.
    assertEquals(seen, Integer.valueOf(0), trap.status);
  }
}
