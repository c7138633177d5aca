/*
 * Drives File > Exit on a running main window and checks what ends up in the user preferences
 * afterwards. The test seeds one older session and clears the stored option set name and link
 * rules. It then starts the program through ProgramStartTest with an ExitTrap in place of the real
 * exit, and saves and reloads a second session so that it becomes the latest. After adding one
 * link rule, it clicks Exit on the event thread. pressDialogs answers each dialog until the trap
 * records an exit status, and then the stored window bounds, session order, option set name and
 * rule fields are compared.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;

import com.Norlarel.FileIO.AbstractFileAdapterManager;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/** File > Exit saves the program's state to its preferences before it ends the program. */
public class ExitTest {
  @Rule public ProgramStartTest.Program program = new ProgramStartTest.Program();

  @Test(timeout = 120000)
  public void exitSavesGeometrySessionsOptionSetAndLinkRules() throws Exception {
    Preferences prefs = ProgramStartTest.PREFS;
    final File older = program.newFile("older.zsDH");
    final File session = new File(program.getRoot(), "newer.zsDH");
    // Putting the older session in slot 0 lets the test check that, on exit, the newer session
    // takes slot 0 and pushes this one down to slot 1.
    prefs.put("LastSession0", older.getPath());
    prefs.remove("LastSession1");
    prefs.remove("duplicatehunter-optionsName");
    prefs.node("link_creation").clear();

    final zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(2);
    final ProgramStartTest.ExitTrap trap = new ProgramStartTest.ExitTrap();
    ProgramStartTest.start(frame, new String[0], trap);
    // Answers any dialogs shown at startup until ProgramStartTest reports that the program has
    // launched, so the frame is fully set up before it is changed.
    ProgramStartTest.pressDialogs(frame, new BooleanSupplier() {
      public boolean getAsBoolean() {
        return ProgramStartTest.launched;
      }
    });

    // The bounds are set on the event thread so that the exit handler reads exactly 40, 30, 700
    // and 500 for Main Left, Top, Width and Height.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setBounds(40, 30, 700, 500);
        frame.duplicateHunterPane.saveSession(session);
      }
    });
    final boolean[] loaded = new boolean[1];
    // Polls every 100 ms until the saved file exists and loads without error; loading it is what
    // makes it the session expected in LastSession0 after exit.
    while (!loaded[0]) { // the session is written on its own thread
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          loaded[0] = session.exists() && frame.loadSession(session, false, new StringBuffer());
        }
      });
    }
    // One rule whose source is the test root and whose fourth argument is false; after exit the
    // source path and that false are read back as rules.linkSourceDirectory.0 and
    // rules.linkPreserveDirectoryStructure.0.
    LinkCreationRuleOptions.getInstance().addLinkCreationRule(new LinkCreationRule(
        AbstractFileAdapterManager.getFileAdapter(program.getRoot()), true,
        AbstractFileAdapterManager.getFileAdapter(program.newFolder("links")), false, 0));

    JMenu file = frame.getJMenuBar().getMenu(0);
    // Exit is taken as the last item of the first menu and checked by its text, so a reordered
    // File menu fails here instead of clicking another item.
    final JMenuItem exit = file.getItem(file.getItemCount() - 1);
    assertEquals("Exit", exit.getText());
    // invokeLater instead of invokeAndWait, because the click holds the event thread inside a
    // modal dialog until pressDialogs answers it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        exit.doClick(); // modal early-purchase offer; ends in System.exit
      }
    });
    String seen = ProgramStartTest.pressDialogs(frame, new BooleanSupplier() {
      public boolean getAsBoolean() {
        return trap.status != null;
      }
    });
    // The text of the dialogs pressDialogs answered is the failure message; status 0 is the normal
    // exit code passed to System.exit.
    assertEquals(seen, Integer.valueOf(0), trap.status);

    assertEquals(40, prefs.getInt("Main Left", -1));
    assertEquals(30, prefs.getInt("Main Top", -1));
    assertEquals(700, prefs.getInt("Main Width", -1));
    assertEquals(500, prefs.getInt("Main Height", -1));
    assertEquals(session.getPath(), prefs.get("LastSession0", null));
    assertEquals(older.getPath(), prefs.get("LastSession1", null));
    // No option set name was stored before the run, so this value can only have been written at
    // exit for the set in use.
    assertEquals("Exact Duplicates Using Checksum", prefs.get("duplicatehunter-optionsName", null));
    Preferences links = prefs.node("link_creation");
    assertEquals(1, links.getInt("numLinkCreationRules", 0));
    assertEquals(program.getRoot().getPath(), links.get("rules.linkSourceDirectory.0", null));
    assertEquals(false, links.getBoolean("rules.linkPreserveDirectoryStructure.0", true));
  }
}
