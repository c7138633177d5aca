package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.Options.SavedOptionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program starts as main starts it: edition 0, through the trial splash and startup warning. */
public class ProgramStartTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private volatile boolean launched;

  private static AbstractButton button(Container c, String text) {
    Component[] all = c.getComponents();
    AbstractButton b = null;
    for (int i = 0; i < all.length && b == null; i++)
      b = all[i] instanceof AbstractButton && text.equals(((AbstractButton) all[i]).getText())
          ? (AbstractButton) all[i] : all[i] instanceof Container ? button((Container) all[i], text) : null;
    return b;
  }

  @Test
  public void startsAsTrialEditionZero() throws Exception {
    PrintStream out = System.out, err = System.err;
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    String awtHandler = System.getProperty("sun.awt.exception.handler");
    ApplicationFolderTest.layOutApplicationFolder(tmp.getRoot());
    System.setProperty("vendor.server", "http://127.0.0.1:1");
    Preferences.userRoot().node("norlarel/zsduplicatehunter").remove("WarningAccepted");
    ArrayList pressed = new ArrayList();
    String seen = "";
    try {
      ApplicationFrame.initLookAndFeel();
      zsDuplicateHunterMain frame = new zsDuplicateHunterMain(); // its log takes System.out/err
      frame.start(new String[0]);
      // Launch returns only once the whole start has run, its modal dialogs included.
      long end = System.currentTimeMillis() + 60000;
      while (!launched) {
        assertTrue("start stuck after " + seen, System.currentTimeMillis() < end);
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
          Window w = windows[i];
          if (w == frame || !w.isShowing() || pressed.contains(w)) continue;
          AbstractButton b = button(w, "Launch");
          final boolean launch = b != null;
          if (b == null) b = button(w, "Ok");
          if (b == null) b = button(w, "Close");
          if (b == null) continue;
          pressed.add(w);
          seen += w.getClass().getSimpleName() + " ";
          final AbstractButton click = b;
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              click.doClick();
              if (launch) launched = true;
            }
          });
        }
        Thread.sleep(50);
      }
      assertTrue(seen, seen.matches("SplashWindow StartupWarningDialog .*DontShowAgainDialog "));
      assertTrue(frame.isShowing());
      DuplicateHunterPane pane = (DuplicateHunterPane) frame.getContentPane();
      assertEquals("Exact Duplicates Using Checksum",
          ((DuplicateHunterOptions) pane.optionsList.getSelectedItem()).getName());
      JMenuBar bar = frame.getJMenuBar();
      String menus = "";
      for (int i = 0; i < bar.getMenuCount(); i++)
        menus += bar.getMenu(i).getText() + " ";
      assertEquals("File View Results Help ", menus);
    } finally {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++)
            windows[i].dispose();
        }
      });
      System.setOut(out);
      System.setErr(err);
      Thread.setDefaultUncaughtExceptionHandler(handler);
      if (awtHandler == null) System.clearProperty("sun.awt.exception.handler");
      else System.setProperty("sun.awt.exception.handler", awtHandler);
      System.clearProperty("vendor.server");
      System.clearProperty("application_dir");
      SavedOptionManager.unload();
    }
  }
}
