package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.Options.SavedOptionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program starts as main starts it, through the trial splash and startup warning; the start
 * options that act in edition 0.
 */
public class ProgramStartTest {
  @Rule public Program program = new Program();
  static final Preferences PREFS = Preferences.userRoot().node("norlarel/zsduplicatehunter");
  static volatile boolean launched;

  /** Stands in for the end of the JVM: records System.exit and throws instead. */
  static class ExitTrap extends SecurityManager {
    volatile Integer status;
    public void checkPermission(Permission p) {}
    public void checkPermission(Permission p, Object context) {}
    public void checkExit(int code) {
      StackTraceElement[] stack = new Throwable().getStackTrace();
      for (int i = 0; i < stack.length; i++) {
        if (stack[i].getClassName().equals("java.lang.Runtime") && stack[i].getMethodName().equals("exit")) {
          status = code; // not a frame's EXIT_ON_CLOSE check
          throw new SecurityException("exit " + code);
        }
      }
    }
  }

  /** The first button with that text inside c, or null. */
  public static AbstractButton button(Container c, String text) {
    Component[] all = c.getComponents();
    AbstractButton b = null;
    for (int i = 0; i < all.length && b == null; i++)
      b = all[i] instanceof AbstractButton && text.equals(((AbstractButton) all[i]).getText())
          ? (AbstractButton) all[i] : all[i] instanceof Container ? button((Container) all[i], text) : null;
    return b;
  }

  /**
   * A temporary application folder for a program started in the test; afterwards its windows are
   * closed and the globals the start changed are put back.
   */
  static class Program extends TemporaryFolder {
    private PrintStream out, err;
    private Thread.UncaughtExceptionHandler handler;

    protected void before() throws Throwable {
      super.before();
      out = System.out;
      err = System.err;
      handler = Thread.getDefaultUncaughtExceptionHandler();
      launched = false;
      ApplicationFolderTest.layOutApplicationFolder(newFolder("app"));
      System.setProperty("vendor.server", "http://127.0.0.1:1");
      ApplicationFrame.initLookAndFeel();
    }

    protected void after() {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
              windows[i].dispose();
          }
        });
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      if (System.getSecurityManager() instanceof ExitTrap) System.setSecurityManager(null);
      System.setOut(out);
      System.setErr(err);
      Thread.setDefaultUncaughtExceptionHandler(handler);
      System.clearProperty("sun.awt.exception.handler");
      System.clearProperty("vendor.server");
      System.clearProperty("application_dir");
      SavedOptionManager.unload();
      super.after();
    }
  }

  /**
   * Starts the frame as main does; with a trap, the program's System.exit throws into it and ends
   * only the thread that called it. The exit also unloads shared state for good: one exit a JVM.
   */
  static zsDuplicateHunterMain start(zsDuplicateHunterMain frame, String[] args, ExitTrap trap) {
    if (trap != null) System.setSecurityManager(trap);
    frame.start(args);
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread t, Throwable e) {
        if (!(e instanceof SecurityException)) e.printStackTrace();
      }
    });
    return frame;
  }

  /**
   * Presses Launch, Ok or Close once on each window other than main until done holds; returns
   * the class names of the windows pressed. Launch sets launched once the whole start has run.
   */
  static String pressDialogs(Window main, BooleanSupplier done) throws InterruptedException {
    ArrayList pressed = new ArrayList();
    String seen = "";
    long end = System.currentTimeMillis() + 60000;
    while (!done.getAsBoolean()) {
      assertTrue("stuck after " + seen, System.currentTimeMillis() < end);
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++) {
        Window w = windows[i];
        if (w == main || !w.isShowing() || pressed.contains(w)) continue;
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
    return seen;
  }

  private static final BooleanSupplier LAUNCHED = new BooleanSupplier() {
    public boolean getAsBoolean() {
      return launched;
    }
  };

  /** /nosplash is honoured only when licensed: the trial splash still shows. */
  @Test
  public void startsAsTrialEditionZeroWithSplashDespiteNoSplash() throws Exception {
    PREFS.remove("WarningAccepted");
    zsDuplicateHunterMain frame = start(ApplicationFolderTest.newFrame(0), new String[] {"/NoSplash"}, null);
    String seen = pressDialogs(frame, LAUNCHED);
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
  }

  /** /clearprefs clears the program node's own keys before they load; child and licence nodes stay. */
  @Test
  public void clearPrefsClearsOnlyTheProgramKeys() throws Exception {
    PREFS.putInt("Main Width", 321);
    PREFS.node("link_creation").putInt("numLinkCreationRules", 0);
    final zsDuplicateHunterMain frame = start(ApplicationFolderTest.newFrame(0), new String[] {"/clearprefs"}, null);
    String seen = pressDialogs(frame, new BooleanSupplier() {
      public boolean getAsBoolean() {
        return frame.isShowing() && launched;
      }
    });
    assertNull(PREFS.get("Main Width", null));
    assertTrue(frame.getWidth() != 321);
    assertNotNull(PREFS.node("link_creation").get("numLinkCreationRules", null));
    // The licence node (norlarel/<licence id>/<program id>) keeps its trial record.
    Preferences root = Preferences.userRoot().node("norlarel");
    String[] children = root.childrenNames();
    String programID = "{78C98718-73A0-4e4b-ACC4-CA6B4B5E9F52}";
    Preferences licence = null;
    for (int i = 0; i < children.length; i++)
      if (root.node(children[i]).nodeExists(programID)) licence = root.node(children[i]).node(programID);
    assertNotNull(seen, licence);
    assertTrue(licence.keys().length > 0);
  }
}
