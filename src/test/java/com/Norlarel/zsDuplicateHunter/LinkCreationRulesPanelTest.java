/*
 * Checks link creation rules from end to end: rules entered in the options panel, what is stored
 * in the link_creation preferences node, and what happens to files when duplicates are replaced
 * with links. replaceWithLinks runs a hunt directly with DuplicateHunter, loads the groups into a
 * DuplicateResultsTable, finds the named file's row and calls construct on a DeleteIgnoreThread.
 * LinkCreationRuleOptions is a single instance read by every test. For that reason tearDown clears
 * its rules, turns link creation off, puts back PRESERVE_FILE and removes the stored node.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ProgressModel;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The "Link Creation Rules" options tab (edition 2): a rule added there is saved when the Options
 * dialog closes with OK, and is the rule applied when a duplicate is replaced with a link.
 */
public class LinkCreationRulesPanelTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() throws Exception {
    // The rules are shared by every deletion in this JVM.
    LinkCreationRuleOptions.getInstance().clearLinkCreationRules();
    LinkCreationRuleOptions.getInstance().setEnableLinkCreation(false);
    LinkCreationRuleOptions.getInstance().setUnmatchedFileOption(LinkCreationRuleOptions.PRESERVE_FILE);
    Preferences.userRoot().node("norlarel/zsduplicatehunter/link_creation").removeNode();
    System.clearProperty("application_dir");
    SavedOptionManager.unload();
  }

  @Test
  public void ruleAddedInPanelIsSavedAndAppliedWhenReplacingWithLink() throws Exception {
    final File src = tmp.newFolder("src");
    final File dest = tmp.newFolder("dest");
    final File other = tmp.newFolder("other");
    // Two identical files in src make one duplicate group.
    Files.write(new File(src, "a.txt").toPath(), "same".getBytes());
    Files.write(new File(src, "b.txt").toPath(), "same".getBytes());
    ApplicationFolderTest.layOutApplicationFolder(tmp.newFolder("app"));
    final zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(2);
    final LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
    // Emptying the single instance first means only the rows added in the panel can be saved.
    options.clearLinkCreationRules();

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setupInterface();
        OptionsDialog dialog = frame.showOptions(false);
        LinkCreationRulesPanel panel = (LinkCreationRulesPanel)dialog.getFocusChangeComponent("Link Creation Rules", null);
        // Row 0 has an empty source; doOK drops it, leaving two rules.
        panel.addRule("", true, dest.getPath(), true, "Use Latest Version");
        panel.addRule(src.getPath(), true, dest.getPath(), true, "Use Latest Version");
        panel.addRule(src.getPath(), true, other.getPath(), true, "Use Latest Version");
        ((JCheckBox)panel.getControl("Enable Link Creation")).setSelected(true);
        // The first matching rule is applied: moving the last rule up makes it the one used.
        ((JTable)panel.getControl("Link Creation Rules")).setRowSelectionInterval(2, 2);
        // Row 2 becomes row 1, and once the empty row is dropped it is saved as rule 0, with other
        // as its destination.
        panel.moveUp();
        dialog.doOK(); // the row without a source is dropped; the main window saves the rules
      }
    });

    // The instance is emptied and reloaded from the stored node, so the assertions read what doOK
    // saved and not what was left in memory.
    options.clearLinkCreationRules();
    options.setEnableLinkCreation(false);
    options.loadPreferences(Preferences.userRoot().node("norlarel/zsduplicatehunter/link_creation"));
    assertTrue(options.isEnableLinkCreation());
    assertEquals(2, options.getLinkCreationRulesCount());
    assertEquals(other.getPath(), options.getLinkCreationRule(0).getDestinationDirectory().getFullPath());

    replaceWithLinks(frame, src, "a.txt");

    // a.txt was moved into other, the destination of the first matching rule, and a symbolic link
    // to it was left in src; b.txt, the other file of the group, stays a plain file.
    File moved = new File(other, "a.txt");
    assertEquals("same", new String(Files.readAllBytes(moved.toPath())));
    assertEquals(moved.toPath(), Files.readSymbolicLink(new File(src, "a.txt").toPath()));
    assertFalse(Files.isSymbolicLink(new File(src, "b.txt").toPath()));
    frame.dispose();
  }

  /** Hunts the folder and replaces the named file and its duplicates with links, as the results menu does. */
  private static void replaceWithLinks(zsDuplicateHunterMain frame, File folder, String name) {
    DuplicateHunter hunter = new DuplicateHunter();
    AbstractFileAdapterList folders = new AbstractFileAdapterList();
    folders.add(AbstractFileAdapterManager.getFileAdapter(folder.getPath()));
    hunter.setDirectoriesToSearch(folders);
    hunter.findDuplicates(DuplicateHunter.PROGRESS_NO_PROGRESS, Thread.NORM_PRIORITY);
    DuplicateResultsTable results = new DuplicateResultsTable();
    results.setDuplicateGroups(hunter.getDuplicateGroups(), hunter.getDuplicateGroupsByPath());
    results.expandAll();
    // Keeps the last row whose file has the name; rows that are not files are skipped.
    int row = -1;
    for (int i = 0; i < results.getRowCount(); i++) {
      Object o = results.getRowObject(i);
      if ((o instanceof AbstractFileAdapter) && ((AbstractFileAdapter)o).getName().equals(name)) row = i;
    }
    assertTrue(row >= 0);

    // The assertions that follow the call run straight after construct returns, so by then the
    // files have already been changed on this thread.
    new DeleteIgnoreThread(DeleteIgnoreThread.REPLACE_SELECTED_AND_DUPLICATES_WITH_LINKS,
        frame, new int[] {row}, new ProgressModel(1000), results, true, "", false,
        AbstractFileAdapterManager.getDeleteOption() == 0, "", false, "", false).construct();
  }

  @Test
  public void replacingWithLinksKeepsFilesNoRuleMatchesThoughUnmatchedFilesAreDeleted() throws Exception {
    final File src = tmp.newFolder("src");
    Files.write(new File(src, "a.txt").toPath(), "same".getBytes());
    Files.write(new File(src, "b.txt").toPath(), "same".getBytes());
    ApplicationFolderTest.layOutApplicationFolder(tmp.newFolder("app"));
    zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(2);
    LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
    options.clearLinkCreationRules();
    // The only rule's source is the empty folder other, so neither file in src matches it.
    options.addLinkCreationRule(new LinkCreationRule(AbstractFileAdapterManager.getFileAdapter(tmp.newFolder("other").getPath()), true,
        AbstractFileAdapterManager.getFileAdapter(tmp.newFolder("dest").getPath()), true, LinkCreationRule.USE_LATEST_VERSION));
    options.setEnableLinkCreation(true);
    // Unmatched files are set to be deleted, yet both files in src must still exist afterwards.
    options.setUnmatchedFileOption(LinkCreationRuleOptions.DELETE_FILE);
    replaceWithLinks(frame, src, "a.txt");

    assertTrue(new File(src, "a.txt").isFile());
    assertTrue(new File(src, "b.txt").isFile());
    frame.dispose();
  }

  @Test
  public void ruleWithAnUnknownConflictActionIsSavedAlongWithTheOtherRules() throws Exception {
    final File src = tmp.newFolder("src");
    final File dest = tmp.newFolder("dest");
    ApplicationFolderTest.layOutApplicationFolder(tmp.newFolder("app"));
    final zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(2);
    final LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
    options.clearLinkCreationRules();
    ErrorDialog.ignoreAllErrors = true; // a failed save is logged rather than shown
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.setupInterface();
          OptionsDialog dialog = frame.showOptions(false);
          LinkCreationRulesPanel panel = (LinkCreationRulesPanel)dialog.getFocusChangeComponent("Link Creation Rules", null);
          // The first row carries a conflict action the panel does not list; both rows must still
          // be saved in the order entered.
          panel.addRule(dest.getPath(), true, src.getPath(), true, "Unknown Action");
          panel.addRule(src.getPath(), true, dest.getPath(), true, "Use Latest Version");
          dialog.doOK();
        }
      });
    } finally {
      ErrorDialog.ignoreAllErrors = false;
    }

    // The first rule's destination is src and the second's is dest, the same order the rows were
    // added in.
    assertEquals(2, options.getLinkCreationRulesCount());
    assertEquals(src.getPath(), options.getLinkCreationRule(0).getDestinationDirectory().getFullPath());
    assertEquals(dest.getPath(), options.getLinkCreationRule(1).getDestinationDirectory().getFullPath());
    frame.dispose();
  }

  @Test
  public void ruleWithoutSubFoldersDoesNotMatchASubfolderFileNamedLikeATopLevelFile() throws Exception {
    final File src = tmp.newFolder("src");
    final File dest = tmp.newFolder("dest");
    File top = new File(src, "a.txt");
    File nested = new File(tmp.newFolder("src", "sub"), "a.txt");
    Files.write(top.toPath(), "same".getBytes());
    Files.write(nested.toPath(), "same".getBytes());
    ApplicationFolderTest.layOutApplicationFolder(tmp.newFolder("app"));
    final zsDuplicateHunterMain frame = ApplicationFolderTest.newFrame(2);
    // With false as the second argument, only the top-level a.txt matches, although the nested
    // file has the same name and content.
    LinkCreationRule rule = new LinkCreationRule(AbstractFileAdapterManager.getFileAdapter(src.getPath()), false,
        AbstractFileAdapterManager.getFileAdapter(dest.getPath()), true, LinkCreationRule.USE_LATEST_VERSION);

    assertFalse(rule.checkRule(AbstractFileAdapterManager.getFileAdapter(nested.getPath())));
    assertTrue(rule.checkRule(AbstractFileAdapterManager.getFileAdapter(top.getPath())));
    frame.dispose();
  }
}
