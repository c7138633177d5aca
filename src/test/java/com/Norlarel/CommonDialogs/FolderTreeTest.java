package com.Norlarel.CommonDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileIOHostFrame;
import com.Norlarel.Util.ErrorDialog;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The browse dialog's folder tree and the menu it opens on a folder. */
public class FolderTreeTest {
  // Under target/, where nothing else comes and goes while the tree watches it.
  @Rule public TemporaryFolder temp = new TemporaryFolder(new File("target").getAbsoluteFile());

  private final JFrame frame = new JFrame();
  private File parent;
  private FileAdapterTree tree;

  @Before
  public void setUp() throws Exception {
    FileIOHostFrame.install();
    ErrorDialog.ignoreAllErrors = true;
    parent = temp.newFolder("parent");
    final File existing = temp.newFolder("parent", "existing");
    SwingUtilities.invokeAndWait(() -> {
      FileBrowseDialog dialog = new FileBrowseDialog(frame, "Folder", new FileFavoriteTable("norlarel/test/tree"), false, false);
      dialog.setModal(false);
      dialog.setVisible(true);
      // Opens the parent folder in the tree.
      dialog.setSelectedFileAdapter(AbstractFileAdapterManager.getFileAdapter(existing));
      tree = (FileAdapterTree) dialog.getControl("Folder Tree");
    });
  }

  @After
  public void tearDown() throws Exception {
    ErrorDialog.ignoreAllErrors = false;
    AbstractFileAdapterManager.setFileRefreshSpeed(60);
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /** Right-clicks the folder's row and gives the item of that name in the menu that opens. */
  private JMenuItem menuItem(final File folder, String name) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Rectangle row = tree.getPathBounds(tree.getPathForFile(AbstractFileAdapterManager.getFileAdapter(folder), false));
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
          row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
    });
    JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    SwingUtilities.invokeAndWait(MenuSelectionManager.defaultManager()::clearSelectedPath);
    for (Component item : menu.getComponents())
      if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(name)) return (JMenuItem) item;
    throw new AssertionError("no menu item " + name);
  }

  /** Whether the tree shows a row for the child folder under the parent folder. */
  private boolean showsRow(String parentName, String childName) {
    for (int i = 0; i < tree.getRowCount(); i++) {
      TreePath path = tree.getPathForRow(i);
      if (path.getLastPathComponent().toString().equals(childName) && path.getParentPath().getLastPathComponent().toString().equals(parentName))
        return true;
    }
    return false;
  }

  @Test(timeout = 60000)
  public void createNewFolderShowsTheFolderUnderItsParentAtOnce() throws Exception {
    final JMenuItem create = menuItem(parent, "Create New Folder");
    // The name is asked in a modal input box, which holds the event thread until it is answered.
    SwingUtilities.invokeLater(create::doClick);
    JOptionPane ask = null;
    for (int i = 0; i < 200 && ask == null; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
          ask = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
    final JOptionPane pane = ask;
    SwingUtilities.invokeAndWait(() -> {
      pane.setInputValue("made");
      pane.setValue(JOptionPane.OK_OPTION);
    });

    // Waits for the action to finish on the event thread.
    SwingUtilities.invokeAndWait(() -> {});
    assertTrue(new File(parent, "made").isDirectory());
    assertTrue(showsRow("parent", "made"));
  }

  /** The names the tree lists under the folder. */
  private List<String> listing(File folder) throws Exception {
    final List<String> names = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      TreeNode node = ((FolderTree) tree.getModel()).getNodeForAdapter(AbstractFileAdapterManager.getFileAdapter(folder));
      for (int i = 0; i < node.getChildCount(); i++)
        names.add(node.getChildAt(i).toString());
    });
    return names;
  }

  @Test(timeout = 60000)
  public void refreshAfterTheChangeCheckListsAFolderMadeOutside() throws Exception {
    AbstractFileAdapterManager.setFileRefreshSpeed(1);
    // A folder's first listing reports its children as a change, after which the tree lists it again.
    Thread.sleep(500);
    assertEquals("[existing]", listing(parent).toString());

    new File(parent, "outside").mkdir();
    Thread.sleep(2500);
    SwingUtilities.invokeAndWait(menuItem(parent, "Refresh")::doClick);
    assertEquals("[existing, outside]", listing(parent).toString());
  }
}
