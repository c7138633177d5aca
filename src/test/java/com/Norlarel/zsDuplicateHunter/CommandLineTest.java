package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.SAComment;
import com.Norlarel.Scripting.Script;
import com.Norlarel.Scripting.ScriptActionInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;

/**
 * A script named by /script: on the command line runs unattended and the program then exits
 * (edition 2, set in test code).
 */
public class CommandLineTest {
  @Rule public ProgramStartTest.Program program = new ProgramStartTest.Program();

  /** Saves a one-step script for the main window at the given path. */
  private static void saveScript(zsDuplicateHunterMain frame, File file) {
    Stack target = new Stack();
    target.push(zsDuplicateHunterMain.class);
    Script script = new Script(frame, zsDuplicateHunterMain.class);
    script.setStartAction(new ScriptActionInstance(target, new SAComment(), new ArrayList()));
    file.getParentFile().mkdirs();
    script.saveFile(AbstractFileAdapterManager.getFileAdapter(file));
  }

  /**
   * Starts the program with the arguments; returns the results the script run wrote. The exit
   * unloads the program's shared state for good, so each JVM (test class) runs this once.
   */
  static String runUnattended(ProgramStartTest.Program program, File script, String[] args) throws Exception {
    File results = program.newFolder("results");
    ProgramStartTest.PREFS.put("scripts.results_folder", results.getPath());
    ProgramStartTest.PREFS.putBoolean("scripts.include_date", false);
    ProgramStartTest.PREFS.putBoolean("scripts.showScriptMonitor", false);
    zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(2);
    saveScript(frame, script);
    final ProgramStartTest.ExitTrap trap = new ProgramStartTest.ExitTrap();
    ProgramStartTest.start(frame, args, trap);
    String seen = ProgramStartTest.pressDialogs(frame, new BooleanSupplier() {
      public boolean getAsBoolean() {
        return trap.status != null;
      }
    });
    File written = new File(results, script.getName().replace(".zsDHScr", "-results.html"));
    assertEquals(seen, Integer.valueOf(0), trap.status);
    assertTrue(seen, written.exists());
    return new String(Files.readAllBytes(written.toPath()), "UTF-8");
  }

  @Test(timeout = 120000)
  public void scriptOptionKeepsPathCaseRunsAndCloses() throws Exception {
    File script = new File(program.getRoot(), "Mixed/Case.zsDHScr");
    String html = runUnattended(program, script, new String[] {"/script:\"" + script.getPath() + "\"", "/close"});
    assertTrue(html.contains("Overall Script Result: Passed"));
  }
}
