package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Util.HelpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;

import javax.help.HelpSet;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped application folder (app/), laid out as the build does: the default option set that
 * DuplicateHunter falls back to at start, and the help set the frame loads from help.jar.
 */
public class ApplicationFolderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Copies app/ into dir, packing app/help into dir/help.jar, and makes it application_dir. */
  static void layOutApplicationFolder(File dir) throws Exception {
    File options = new File(dir, "saved_options");
    options.mkdirs();
    for (File f : new File("app/saved_options").listFiles())
      Files.copy(f.toPath(), new File(options, f.getName()).toPath());
    Files.copy(new File("app/tips.dat").toPath(), new File(dir, "tips.dat").toPath());
    JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, "help.jar")));
    for (File f : new File("app/help").listFiles()) {
      out.putNextEntry(new JarEntry(f.getName()));
      out.write(Files.readAllBytes(f.toPath()));
    }
    out.close();
    System.setProperty("application_dir", dir.getAbsolutePath());
    SavedOptionManager.unload();
  }

  /** The program's main frame, not yet started; its log goes to application_dir. */
  static zsDuplicateHunterMain newFrame(final int frameEdition) throws Exception {
    final zsDuplicateHunterMain[] frame = new zsDuplicateHunterMain[1];
    PrintStream out = System.out;
    PrintStream err = System.err;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame[0] = new zsDuplicateHunterMain() {{ edition = frameEdition; }};
      }
    });
    System.setOut(out);
    System.setErr(err);
    return frame[0];
  }

  @After
  public void tearDown() {
    System.clearProperty("application_dir");
    SavedOptionManager.unload();
  }

  @Test
  public void frameLoadsHelpSetAndDefaultOptionSet() throws Exception {
    layOutApplicationFolder(tmp.getRoot());
    zsDuplicateHunterMain frame = newFrame(0);

    assertTrue(HelpUtils.isHelpEnabled());
    HelpSet set = HelpUtils.getHelpSet();
    assertNotNull(set.getHomeID());
    String[] ids = {"ui.options.overview", "memory_monitor", "adjusting_the_available_memory",
        "entering_a_registration_key", "take_snapshot", "scripting", "html_report_options",
        "searching_the_results", "tip_of_the_day", "checking_for_updates"};
    for (int i = 0; i < ids.length; i++)
      assertTrue(ids[i], set.getCombinedMap().isValidID(ids[i], set));

    // Without this option set the fallback in loadPreferences throws at start.
    DuplicateHunter hunter = new DuplicateHunter();
    hunter.loadPreferences(Preferences.userRoot().node("norlarel/zsduplicatehunter"));
    DuplicateHunterOptions options = hunter.getOptions();
    assertEquals("Exact Duplicates Using Checksum", options.getName());
    assertNotNull(options.sourceFile);
    assertTrue(options.getGroupByCRC() && options.getGroupBySize() && options.getProcessSubFolders());
    frame.dispose();
  }
}
