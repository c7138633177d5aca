package com.Norlarel.CommonDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileIOHostFrame;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.zsDuplicateHunter.OptionsDialogTest;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBrowseDialogTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private JFrame frame;

  @BeforeClass
  public static void installHost() throws Exception {
    // The file layer asks the application frame for the snapshot extension.
    FileIOHostFrame.install();
  }

  @Before
  public void setUp() {
    // An unexpected error is logged instead of blocking the test with a modal dialog.
    ErrorDialog.ignoreAllErrors = true;
    frame = new JFrame();
  }

  @After
  public void tearDown() {
    ErrorDialog.ignoreAllErrors = false;
    // Disposes the dialogs it owns too.
    frame.dispose();
  }

  private static AbstractFileAdapter adapter(File file) {
    return AbstractFileAdapterManager.getFileAdapter(file);
  }

  private FileBrowseDialog folderDialog() {
    return new FileBrowseDialog(frame, "Folder", FileFavoriteTableManager.getInstance().getFavoritesTable("norlarel/test/browse"), false, false);
  }

  private static ScriptResult createNew(FileBrowseDialog dialog, String type, String name) {
    SACreateNew createNew = new SACreateNew();
    ArrayList parameters = createNew.getParameters();
    ((ScriptActionParameter) parameters.get(0)).setValue(type);
    ((ScriptActionParameter) parameters.get(1)).setValue(name);
    return createNew.run(dialog, parameters, new ArrayList(), new StringBuffer());
  }

  @Test
  public void pickedFolderReturnsToSelectorAndSharedObjectsSurvive() throws Exception {
    File folder = temp.newFolder("picked");
    FileAdapterSelector selector = new FileAdapterSelector("Folder", false, "norlarel/test/picked");
    frame.getContentPane().add(selector);
    FileFavoriteTable favorites = selector.getFavorites();
    JTable otherView = new JTable(favorites);

    // The selector's "Browse Dialog" opens the dialog without blocking, as a script does.
    FileBrowseDialog dialog = (FileBrowseDialog) selector.showDialog("Browse Dialog", null);
    assertTrue(dialog.isVisible());
    assertTrue(dialog.setSelectedFileAdapter(adapter(folder)));
    assertEquals(adapter(folder), dialog.getSelectedFileAdapter());
    dialog.okButton.doClick();

    assertFalse(dialog.isVisible());
    assertEquals(adapter(folder), selector.getFileAdapter(false, "test"));
    // Unloading the dialog leaves the shared favorites listeners and the shared tree renderer.
    assertTrue(Arrays.asList(favorites.getTableModelListeners()).contains(otherView));
    assertTrue(new FileAdapterTree(new FolderTree(false)).getCellRenderer() instanceof FolderTreeCellRenderer);
  }

  @Test
  public void closingTheBrowseDialogWindowCancelsIt() throws Exception {
    File folder = temp.newFolder("closed");
    FileAdapterSelector selector = new FileAdapterSelector("Folder", false, "norlarel/test/closed");
    frame.getContentPane().add(selector);
    FileBrowseDialog dialog = (FileBrowseDialog) selector.showDialog("Browse Dialog", null);
    assertTrue(dialog.setSelectedFileAdapter(adapter(folder)));

    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    assertTrue(dialog.isCancelled());
    // The selector heard of the close: it unloaded and disposed the dialog, and kept its own value.
    assertFalse(dialog.isDisplayable());
    assertFalse(adapter(folder).equals(selector.getFileAdapter(false, "test")));
  }

  @Test
  public void ftpButtonOpensTheBrowseDialogOnTheFtpTab() throws Exception {
    AbstractFileAdapterManager.setAllowFTPSites(true);
    try {
      FileAdapterSelector selector = new FileAdapterSelector("Folder", false, "norlarel/test/ftp", false, true);
      frame.getContentPane().add(selector);
      final JButton ftpButton = OptionsDialogTest.find(selector, JButton.class, "FTP Server");
      // The button opens the dialog modally, so it is pressed from the event queue.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          ftpButton.doClick();
        }
      });
      FileBrowseDialog dialog = (FileBrowseDialog) OptionsDialogTest.waitFor(w -> w instanceof FileBrowseDialog);
      JTabbedPane tabs = (JTabbedPane) dialog.getControl("Browse Tabs");
      assertEquals("FTP", tabs.getTitleAt(tabs.getSelectedIndex()));
      dialog.cancelButton.doClick();
    } finally {
      AbstractFileAdapterManager.setAllowFTPSites(false);
    }
  }

  @Test
  public void scriptedCreateAndDeleteChangeTheDisk() throws Exception {
    File parent = temp.newFolder("parent");
    FileBrowseDialog dialog = folderDialog();
    assertTrue(dialog.setSelectedFileAdapter(adapter(parent)));

    assertEquals(ScriptResult.RESULT_PASSED, createNew(dialog, "Folder", "made").resultState);
    File made = new File(parent, "made");
    assertTrue(made.isDirectory());
    // The new folder is selected, so Delete Selected removes it and selects the parent again.
    assertEquals(ScriptResult.RESULT_PASSED, new SADeleteSelected().run(dialog, new ArrayList(), new ArrayList(), new StringBuffer()).resultState);
    assertFalse(made.exists());
    assertEquals(adapter(parent), dialog.getSelectedFileAdapter());

    // A zip name gets its extension; an existing name is refused.
    assertEquals(ScriptResult.RESULT_PASSED, createNew(dialog, "Zip File", "archive").resultState);
    assertTrue(new File(parent, "archive.zip").isFile());
    assertTrue(dialog.setSelectedFileAdapter(adapter(parent)));
    assertEquals(ScriptResult.RESULT_FAILED, createNew(dialog, "Zip File", "archive.zip").resultState);
  }

  @Test
  public void okNeedsAFolderOnTheShowingTab() throws Exception {
    File plain = temp.newFile("plain.txt");
    FileFavoriteTable favorites = new FileFavoriteTable("norlarel/test/kinds");
    favorites.addFavorite(adapter(plain));
    FileBrowseDialog dialog = new FileBrowseDialog(frame, "Folder", favorites, false, false);
    // A folder tree has no node for a file, so the file's folder is selected.
    assertTrue(dialog.setSelectedFileAdapter(adapter(plain)));
    assertEquals(adapter(temp.getRoot()), dialog.getSelectedFileAdapter());
    assertTrue(dialog.validateControls(new StringBuffer()));

    // On the favorites tab only a selected row counts, and it must be a folder.
    dialog.setDefaultTab(FileBrowseDialog.TAB_FAVORITES);
    assertNull(dialog.getSelectedFileAdapter());
    StringBuffer errors = new StringBuffer();
    assertFalse(dialog.validateControls(errors));
    assertEquals("Please select a folder.", errors.toString());
    assertFalse(dialog.deleteFavoriteAction.isEnabled());

    JTable favoritesTable = (JTable) dialog.getControl("Favorites");
    favoritesTable.setRowSelectionInterval(0, 0);
    assertFalse(dialog.validateControls(new StringBuffer()));
    assertTrue(dialog.deleteFavoriteAction.isEnabled());
    assertTrue(dialog.deleteFavoriteAction.doAction(true, ""));
    assertEquals(0, favorites.getRowCount());

    // A favorite folder chosen with OK is the answer, though OK's re-sort clears the table's selection.
    favorites.addFavorite(adapter(temp.getRoot()));
    favoritesTable.setRowSelectionInterval(0, 0);
    dialog.okButton.doClick();
    assertEquals(adapter(temp.getRoot()), dialog.getSelectedFileAdapter());
  }
}
