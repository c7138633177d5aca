package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

/** A bare script file argument runs unattended, as /script: does (own JVM: the exit unloads). */
public class CommandLineScriptFileTest {
  @Rule public ProgramStartTest.Program program = new ProgramStartTest.Program();

  @Test(timeout = 120000)
  public void bareScriptFileArgumentRunsAndCloses() throws Exception {
    File script = new File(program.getRoot(), "Bare Dir/Bare.zsDHScr");
    String html = CommandLineTest.runUnattended(program, script, new String[] {"/close", script.getPath()});
    assertTrue(html.contains("Overall Script Result: Passed"));
  }
}
