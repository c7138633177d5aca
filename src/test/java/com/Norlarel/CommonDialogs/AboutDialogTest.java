/*
 * Drives the About dialog through the application frame and checks its visible text and its link
 * to the diagnostics dialog.
 */
package com.Norlarel.CommonDialogs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.FileIOHostFrame;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

public class AboutDialogTest {
  private AboutDialog about;

  /**
   * Disposes the dialog so its window does not outlive the test; the field stays null if the test
   * failed before showAbout.
   */
  @After
  public void tearDown() {
    if (about != null) {
      about.dispose();
    }
  }

  /**
   * Depth first over the component tree, one JLabel text per line; labels inside nested panels are
   * reached by recursion, and a JLabel is not searched further.
   */
  private static String allLabels(Container container) {
    StringBuffer text = new StringBuffer();
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof JLabel) {
        text.append(((JLabel) components[i]).getText()).append('\n');
      } else if (components[i] instanceof Container) {
        text.append(allLabels((Container) components[i]));
      }
    }
    return text.toString();
  }

  /**
   * The script's Show Dialog "About" path: the dialog opens without blocking, shows the version and
   * the trial state, and opens the diagnostics as its child.
   */
  @Test
  public void aboutShowsVersionAndOpensDiagnostics() throws Exception {
    FileIOHostFrame.install();
    ApplicationFrame application = ApplicationFrame.getApplicationInstance();
    about = application.showAbout(false);
    assertTrue(about.isVisible());

    String labels = allLabels(about.getContentPane());
    // The collected label text is the failure message, so a miss shows what the dialog actually
    // displayed.
    assertTrue(labels, labels.indexOf("Version " + application.getVersion()) != -1);
    assertTrue(labels, labels.indexOf("evaluation period") != -1);

    DiagnosticsDialog diagnostics = (DiagnosticsDialog) about.showDialog("System Diagnostics", null);
    assertTrue(diagnostics.isVisible());
    assertSame(about, diagnostics.getOwner());
  }
}
