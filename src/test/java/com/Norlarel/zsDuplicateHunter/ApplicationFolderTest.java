package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Options.SavedOptionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.SwingUtilities;

/**
 * The application folder (app/) laid out as the build lays it out, and the program's main frame on
 * it, for the main-window tests. Holds no tests of its own: the help set it packs is opened by
 * HelpMenuTest, the default option set is checked by ProgramStartTest.
 */
public class ApplicationFolderTest {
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
}
