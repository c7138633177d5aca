package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckTableValue;
import com.Norlarel.Scripting.SACheckTreeNodeExpanded;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SASelectItemInTree;
import com.Norlarel.Scripting.SASelectTab;
import com.Norlarel.Scripting.SASelectTableRow;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

/**
 * <p>The program's own file and folder picker: a folder tree, the favorites of the selector that
 * opened it and, when allowed, an FTP site.</p>
 **/
public class FileBrowseDialog extends GenericDialog implements Scriptable, Closeable {

  static final int TAB_FAVORITES = 1;
  static final int TAB_FTP = 2;

  private FileFavoriteTable favorites;
  private boolean showFiles;
  private boolean showFTP;

  private JTabbedPane browseTabs;
  private FileAdapterTree tree;
  private FileInfoPane infoPane;
  private JTable favoritesTable;
  private FTPSiteFrame ftpSiteFrame;
  /** The adapter chosen when the dialog was closed with OK. */
  private AbstractFileAdapter chosenAdapter = null;

  private TreeSelectionListener treeSelectionListener;

  FileBrowseAction newFolderAction;
  FileBrowseAction newFileAction;
  FileBrowseAction newZipFileAction;
  FileBrowseAction newJarFileAction;
  FileBrowseAction deleteSelectedAction;
  FileBrowseAction refreshAction;
  FileBrowseAction refreshAllAction;
  FileBrowseAction deleteFavoriteAction;
  FileBrowseAction snapshotAction;
  private FileBrowseAction[] allActions;

  /**
   * <P>Creates a new FileBrowseDialog owned by a frame.</P>
   *
   * @param owner the parent frame
   * @param name the name of the selector that opened the dialog
   * @param favorites the favorites of that selector, shared with other selectors
   * @param showFiles if files may be shown and selected, otherwise only folders
   * @param showFTP if an FTP site may be chosen
   */
  public FileBrowseDialog(JFrame owner, String name, FileFavoriteTable favorites, boolean showFiles, boolean showFTP) {
    super(owner, "Select " + name, STYLE_OK_CANCEL);
    ObjectAllocationMonitor.objectAllocated(getClass());
    init(favorites, showFiles, showFTP);
  }

  /**
   * <P>Creates a new FileBrowseDialog owned by a dialog.</P>
   */
  public FileBrowseDialog(JDialog owner, String name, FileFavoriteTable favorites, boolean showFiles, boolean showFTP) {
    super(owner, "Select " + name, STYLE_OK_CANCEL);
    ObjectAllocationMonitor.objectAllocated(getClass());
    init(favorites, showFiles, showFTP);
  }

  private void init(FileFavoriteTable favorites, boolean showFiles, boolean showFTP) {
    this.favorites = favorites;
    this.showFiles = showFiles;
    this.showFTP = showFTP && AbstractFileAdapterManager.getAllowFTPSites();

    // The actions must exist before setupInterface, which builds the buttons from them.
    newFolderAction = new FileBrowseAction(FileBrowseAction.TYPE_NEW_FOLDER, "Create New Folder", "Folder-New.gif");
    newFileAction = new FileBrowseAction(FileBrowseAction.TYPE_NEW_FILE, "Create New File", "New.gif");
    newZipFileAction = new FileBrowseAction(FileBrowseAction.TYPE_NEW_ZIP, "Create New Zip File", null);
    newJarFileAction = new FileBrowseAction(FileBrowseAction.TYPE_NEW_JAR, "Create New Jar", null);
    deleteSelectedAction = new FileBrowseAction(FileBrowseAction.TYPE_DELETE, "Delete", "Delete.gif");
    refreshAction = new FileBrowseAction(FileBrowseAction.TYPE_REFRESH, "Refresh", "Refresh.gif");
    refreshAllAction = new FileBrowseAction(FileBrowseAction.TYPE_REFRESH_ALL, "Refresh All", "Refresh-All.gif");
    deleteFavoriteAction = new FileBrowseAction(FileBrowseAction.TYPE_DELETE_FAVORITE, "Delete Favorite", "Delete.gif");
    snapshotAction = new FileBrowseAction(FileBrowseAction.TYPE_SNAPSHOT, "Take Snapshot", "Camera.gif");
    allActions = new FileBrowseAction[] {newFolderAction, newFileAction, newZipFileAction, newJarFileAction,
        deleteSelectedAction, refreshAction, refreshAllAction, deleteFavoriteAction, snapshotAction};

    setupInterface();
    updateActions();
  }

  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }

  /**
   * <p>Remove references to objects held by this object.</p>
   */
  public void unload() {
    super.unload();
    // The tree renderer is static and shared, so only the model is unloaded, not the tree.
    tree.removeTreeSelectionListener(treeSelectionListener);
    ((FolderTree) tree.getModel()).unload();
    // The favorites table is shared by every selector of the same location, so only this
    // dialog's listener is taken off it.
    favoritesTable.setModel(new DefaultTableModel());
    tree = null;
    infoPane = null;
    favoritesTable = null;
    favorites = null;
    ftpSiteFrame = null;
  }

  protected String getHelpName() {
    // No help topic is known for this dialog, so no Help button is shown.
    return null;
  }

  protected JComponent getContentComponent() {
    browseTabs = new JTabbedPane();

    // Browse tab: the actions above a folder tree, with the selection's details beside it
    JPanel browsePanel = new JPanel(new GridBagLayout());
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(newFolderAction);
    if (showFiles) {
      toolBar.add(newFileAction);
    }
    toolBar.add(deleteSelectedAction);
    toolBar.add(refreshAction);
    toolBar.add(refreshAllAction);
    if (AbstractFileAdapterManager.getReadSnapshots()) {
      toolBar.add(snapshotAction);
    }
    // These have no icon, so their text buttons go last, where a narrow dialog cuts them off first.
    toolBar.add(newZipFileAction);
    toolBar.add(newJarFileAction);
    GUIUtil.addToGridBag(browsePanel, toolBar, 0, 0, GUIUtil.getResizeHorizontalConstraints());

    tree = new FileAdapterTree(new FolderTree(showFiles));
    // FileAdapterTree handles drops itself but nothing registers it as a drop target.
    new DropTarget(tree, tree);
    infoPane = new FileInfoPane();
    infoPane.setFileAdapter(null, "No File Selected");
    treeSelectionListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        FolderNode selectedNode = getSelectedNode();
        infoPane.setFileAdapter(selectedNode == null ? null : selectedNode.getFileAdapter(), "No File Selected");
        updateActions();
      }
    };
    tree.addTreeSelectionListener(treeSelectionListener);
    JScrollPane treeScroll = new JScrollPane(tree);
    // Small minimum sizes, because the selector opens this dialog only 300 pixels high.
    treeScroll.setMinimumSize(new Dimension(50, 50));
    infoPane.setMinimumSize(new Dimension(50, 50));
    JSplitPane browseSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, infoPane);
    browseSplit.setResizeWeight(.7);
    GUIUtil.addToGridBag(browsePanel, browseSplit, 0, 1, GUIUtil.getResizeBothConstraints());
    browseTabs.addTab("Browse", browsePanel);

    // Favorites tab: the shared favorites, sorted by the column whose header is clicked
    JPanel favoritesPanel = new JPanel(new GridBagLayout());
    favoritesTable = new JTable(favorites);
    favoritesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    favoritesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateActions();
      }
    });
    favoritesTable.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Column indexes match the FileFavoriteComparator sort types.
        int column = favoritesTable.columnAtPoint(e.getPoint());
        if (column != -1) {
          favorites.setSort(favoritesTable.convertColumnIndexToModel(column));
        }
      }
    });
    GUIUtil.addToGridBagInScrollPane(favoritesPanel, favoritesTable, 0, 0, GUIUtil.getResizeBothConstraints());
    GUIUtil.addToGridBag(favoritesPanel, new JButton(deleteFavoriteAction), 0, 1, GUIUtil.getResizeNoneConstraints());
    browseTabs.addTab("Favorites", favoritesPanel);

    // FTP tab: the site to connect to
    if (showFTP) {
      ftpSiteFrame = new FTPSiteFrame();
      browseTabs.addTab("FTP", ftpSiteFrame);
    }

    browseTabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        updateActions();
      }
    });
    return browseTabs;
  }

  /**
   * Selects the given file in the folder tree and shows its details.
   *
   * @return false if the file could not be selected
   */
  public boolean setSelectedFileAdapter(AbstractFileAdapter adapter) {
    boolean selected = tree.selectFile(adapter);
    FolderNode selectedNode = getSelectedNode();
    infoPane.setFileAdapter(selectedNode == null ? null : selectedNode.getFileAdapter(), "No File Selected");
    return selected;
  }

  /**
   * Shows the given tab: 0 browse, 1 favorites, 2 FTP. Tabs that are not there are ignored.
   */
  public void setDefaultTab(int tab) {
    if (tab >= 0 && tab < browseTabs.getTabCount()) {
      browseTabs.setSelectedIndex(tab);
    }
  }

  /**
   * @return the adapter chosen on the tab that is showing, or null if nothing is chosen there
   */
  public AbstractFileAdapter getSelectedFileAdapter() {
    if (chosenAdapter != null) {
      return chosenAdapter;
    }
    int tab = browseTabs.getSelectedIndex();
    if (tab == TAB_FAVORITES) {
      int row = favoritesTable.getSelectedRow();
      if (row == -1) {
        return null;
      }
      return favorites.getFavoriteAt(row).path;
    } else if (tab == TAB_FTP) {
      return ftpSiteFrame.getFileAdapter();
    } else {
      FolderNode selectedNode = getSelectedNode();
      if (selectedNode == null) {
        return null;
      }
      return selectedNode.getFileAdapter();
    }
  }

  /**
   * @return the node selected in the folder tree, or null
   */
  private FolderNode getSelectedNode() {
    TreePath selectedPath = tree.getSelectionPath();
    if (selectedPath != null && selectedPath.getLastPathComponent() instanceof FolderNode) {
      return (FolderNode) selectedPath.getLastPathComponent();
    }
    return null;
  }

  /**
   * Enables each action for the current tree and favorites selection.
   */
  private void updateActions() {
    FolderNode selectedNode = getSelectedNode();
    boolean canCreate = selectedNode != null && selectedNode.canCreateSubFileAdapter();
    boolean isFolder = selectedNode != null && selectedNode.isDirectory();
    newFolderAction.setEnabled(canCreate);
    newFileAction.setEnabled(canCreate && showFiles);
    newZipFileAction.setEnabled(canCreate);
    newJarFileAction.setEnabled(canCreate);
    deleteSelectedAction.setEnabled(selectedNode != null && selectedNode.canDelete());
    refreshAction.setEnabled(isFolder);
    refreshAllAction.setEnabled(true);
    deleteFavoriteAction.setEnabled(favoritesTable.getSelectedRow() != -1);
    snapshotAction.setEnabled(isFolder && AbstractFileAdapterManager.getReadSnapshots());
  }

  /**
   * A selection is required: a file when files are shown, otherwise a folder.
   */
  protected boolean validateControls(StringBuffer errors) {
    AbstractFileAdapter selected = getSelectedFileAdapter();
    if (selected == null) {
      errors.append(showFiles ? "Please select a file." : "Please select a folder.");
      return false;
    }
    boolean isFile = selected.isFile(false) || selected.isFile(true);
    boolean isDir = selected.isDirectory(false) || selected.isDirectory(true);
    if (!(((showFiles && isFile) || (!showFiles && isDir)) && selected.exists())) {
      errors.append(selected.getFullPath()).append(showFiles ? " is not a file." : " is not a folder.");
      return false;
    }
    return true;
  }

  /**
   * The chosen file becomes a favorite, as it does when chosen with the system file chooser.
   */
  protected void updateObjects() {
    // Kept before addFavorite, whose re-sort clears the favorites table's selection.
    chosenAdapter = getSelectedFileAdapter();
    if (chosenAdapter != null) {
      favorites.addFavorite(chosenAdapter);
    }
  }

  //*****************************************************/
  // Scripting
  //*****************************************************/

  private static WeakReference scriptActionsRef = null;

  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();
    ScriptActionFactory.getInstance();

    scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));
    scriptActions.add(new SACloseDialog(true));
    scriptActions.add(new SACheckActionEnabled(new String[] {"Create New Folder", "Create New File",
        "Create New Zip File", "Create New Jar", "Delete", "Refresh", "Refresh All", "Delete Favorite", "Take Snapshot"}));
    scriptActions.add(new SACheckTableValue(new String[] {"Favorites"}));
    scriptActions.add(new SACheckTreeNodeExpanded(new String[] {"Folder Tree"}));
    scriptActions.add(new SACreateNew());
    scriptActions.add(new SADeleteFavorite());
    scriptActions.add(new SADeleteSelected());
    scriptActions.add(new SARefresh());
    scriptActions.add(new SASelectFileInTree());
    scriptActions.add(new SASelectItemInTree(new String[] {"Folder Tree"}));
    scriptActions.add(new SASelectTab(new String[] {"Browse Tabs"}));
    scriptActions.add(new SASelectTableRow(new String[] {"Favorites"}));
    scriptActions.add(new SATakeSnapshotBrowse());

    scriptActionsRef = new WeakReference(scriptActions);
  }

  public static ArrayList getStaticScriptActions() {
    ArrayList scriptActions = scriptActionsRef == null ? null : (ArrayList) scriptActionsRef.get();
    while (scriptActions == null) {
      initActions();
      scriptActions = (ArrayList) scriptActionsRef.get();
    }
    return scriptActions;
  }

  public static String getScriptableName() {
    return "File Browse Dialog";
  }

  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    return this;
  }

  public Scriptable showDialog(String dialogName, Class changeClass) {
    return this;
  }

  public Component getControl(String controlName) {
    if (controlName.equals("Folder Tree")) {
      return tree;
    } else if (controlName.equals("Favorites")) {
      return favoritesTable;
    } else if (controlName.equals("Browse Tabs")) {
      return browseTabs;
    } else {
      return null;
    }
  }

  public String getPropertyValue(String propertyName) {
    return null;
  }

  public boolean isPropertyAString(String propertyName) {
    return true;
  }

  public boolean isActionEnabled(String actionName) {
    for (int i = 0; i < allActions.length; i++) {
      if (actionName.equals(allActions[i].getValue(AbstractAction.NAME))) {
        return allActions[i].isEnabled();
      }
    }
    // Unknown action names are reported as enabled.
    return true;
  }

  //*****************************************************/
  // Actions on the selected node or favorite
  //*****************************************************/

  /**
   * One of the dialog's actions. Scripts call doAction or doSnapshot with fromScript set, which
   * skips the prompts and error messages.
   */
  public class FileBrowseAction extends AbstractAction {
    static final int TYPE_NEW_FOLDER = 0;
    static final int TYPE_NEW_FILE = 1;
    static final int TYPE_NEW_ZIP = 2;
    static final int TYPE_NEW_JAR = 3;
    static final int TYPE_DELETE = 4;
    static final int TYPE_REFRESH = 5;
    static final int TYPE_REFRESH_ALL = 6;
    static final int TYPE_DELETE_FAVORITE = 7;
    static final int TYPE_SNAPSHOT = 8;

    private int type;

    FileBrowseAction(int type, String name, String iconName) {
      this.type = type;
      putValue(NAME, name);
      putValue(SHORT_DESCRIPTION, name);
      if (iconName != null) {
        putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon(iconName));
      }
    }

    public void actionPerformed(ActionEvent e) {
      if (type == TYPE_SNAPSHOT) {
        doSnapshot(false);
      } else {
        doAction(false, null);
      }
    }

    /**
     * Runs the action.
     *
     * @param fromScript if true, nothing is asked or shown
     * @param newName the name to create, used only from a script; empty takes the default name
     * @return true if it succeeded
     */
    public boolean doAction(boolean fromScript, String newName) {
      try {
        if (type == TYPE_REFRESH_ALL) {
          tree.refreshAll();
          return true;
        } else if (type == TYPE_DELETE_FAVORITE) {
          int row = favoritesTable.getSelectedRow();
          if (row == -1) {
            return false;
          }
          favorites.remove(row);
          return true;
        }

        FolderNode selectedNode = getSelectedNode();
        if (selectedNode == null) {
          return false;
        }
        FolderTree model = (FolderTree) tree.getModel();
        if (type == TYPE_REFRESH) {
          model.refresh(selectedNode);
          // The refreshed folder gets a new node, which takes over the selection.
          tree.selectFile(selectedNode.getFileAdapter());
          return true;
        } else if (type == TYPE_DELETE) {
          if (!fromScript) {
            int doDelete = JOptionPane.showConfirmDialog(FileBrowseDialog.this, "Are you sure you want to delete " + selectedNode.toString(),
                ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (doDelete != JOptionPane.YES_OPTION) {
              return false;
            }
          }
          FolderNode parentNode = model.delete(selectedNode);
          // delete returns the parent even when the file stays; the node leaves its parent only
          // when the file is gone.
          if (parentNode == null || selectedNode.getParent() != null) {
            if (!fromScript) {
              ErrorUtils.showMessage("Unable to delete " + selectedNode);
            }
            return false;
          }
          tree.setSelectionPath(new TreePath(parentNode.getPath()));
          return true;
        } else {
          return create(selectedNode, fromScript, newName);
        }
      } catch (Exception ex) {
        ErrorDialog.showException("FileBrowseDialog:FileBrowseAction:doAction", ex);
        return false;
      }
    }

    private boolean create(FolderNode parent, boolean fromScript, String newName) {
      String[] extensions = null;
      String prompt, defaultName;
      boolean createAsFile = true;
      if (type == TYPE_NEW_FOLDER) {
        prompt = "Please enter the name of the folder to create";
        defaultName = "New Folder";
        createAsFile = false;
      } else if (type == TYPE_NEW_ZIP) {
        prompt = "Please enter the name of the zip file to create";
        defaultName = "New Zip.zip";
        extensions = new String[] {".zip"};
      } else if (type == TYPE_NEW_JAR) {
        prompt = "Please enter the name of the jar to create";
        defaultName = "New Jar.jar";
        extensions = new String[] {".jar", ".ear", ".war", ".ejb"};
      } else {
        prompt = "Please enter the name of the file to create";
        defaultName = "New File.txt";
      }

      String name = newName;
      if (!fromScript) {
        name = (String) JOptionPane.showInputDialog(FileBrowseDialog.this, prompt, ErrorUtils.getTitle(),
            JOptionPane.QUESTION_MESSAGE, null, null, defaultName);
        if (name == null) {
          return false;
        }
      } else if (name == null || name.length() == 0) {
        name = defaultName;
      }

      // The first listed extension is added unless the name already ends in a listed one.
      if (extensions != null) {
        String extension = "";
        int extensionStart = name.lastIndexOf(".");
        if (extensionStart != -1) {
          extension = name.substring(extensionStart).toLowerCase();
        }
        boolean extensionFound = false;
        for (int i = 0; i < extensions.length; i++) {
          if (extensions[i].equals(extension)) {
            extensionFound = true;
          }
        }
        if (!extensionFound) {
          name += extensions[0];
        }
      }

      String newPath = IOUtil.appendFileToPath(parent.getFullPath(), name);
      AbstractFileAdapter newFile = AbstractFileAdapterManager.getFileAdapter(newPath);
      if (newFile.exists()) {
        if (!fromScript) {
          ErrorUtils.showMessage(name + " already exists.");
        }
        return false;
      }
      FolderNode newNode = ((FolderTree) tree.getModel()).create(parent, newFile, createAsFile);
      if (newNode == null) {
        if (!fromScript) {
          ErrorUtils.showMessage("Unable to create " + newPath + "." + StringUtils.lineSeparator + "Please recheck the path and try again.");
        }
        return false;
      }
      TreePath newPathInTree = new TreePath(newNode.getPath());
      tree.setSelectionPath(newPathInTree);
      tree.scrollToPath(newPathInTree);
      return true;
    }

    /**
     * Opens a snapshot dialog for the selected folder. From a script it is shown without blocking,
     * so the script can go on with it.
     *
     * @return the snapshot dialog, or null if no folder is selected
     */
    public SnapshotDialog doSnapshot(boolean fromScript) {
      FolderNode selectedNode = getSelectedNode();
      if (selectedNode == null) {
        return null;
      }
      SnapshotDialog snapshotDialog = new SnapshotDialog(FileBrowseDialog.this, selectedNode.getFileAdapter());
      if (fromScript) {
        snapshotDialog.setModal(false);
      }
      snapshotDialog.setVisible(true);
      return snapshotDialog;
    }
  }
}
