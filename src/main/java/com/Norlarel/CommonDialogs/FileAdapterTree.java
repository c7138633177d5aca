/*
 * Shows a FolderTree model as a Swing tree with its root hidden, and lets the user act on folders
 * through a right-click menu and select files by dropping them onto the tree. Mouse press and
 * release build a context menu whose entries depend on what the clicked FolderNode allows. Each
 * entry is a small action that calls back into the model (create, delete, refresh, refreshAll) or
 * opens a snapshot dialog. Selection requests go through getPathForFile, which asks the model for
 * the node chain of a file and turns it into a TreePath; scrollToPath then expands and scrolls to
 * that path. The expansion listeners show a wait cursor while a node opens or closes.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree that works with the folder treemodel and delete, create etc
 */
public class FileAdapterTree extends JTree implements TreeWillExpandListener, TreeExpansionListener, MouseListener, DropTargetListener {

    //We use a static cell renderer because they are shared by all fileadaptertrees.
    private static FolderTreeCellRenderer treeRenderer = new FolderTreeCellRenderer();

    //Whether or not the user can save snapshots of the folder
    private boolean allowSnapshots = false;

    public FileAdapterTree(FolderTree model) {
	super();

	ObjectAllocationMonitor.objectAllocated(getClass());
	try {
	    // Read once here. Menus built later use this stored value, so changing the manager setting
	    // afterward does not affect an existing tree.
	    allowSnapshots = AbstractFileAdapterManager.getReadSnapshots();
	    setModel(model);

	    //We never want to show the topmost node
	    setRootVisible(false);
	    setShowsRootHandles(true);

	    setExpandsSelectedPaths(true);

	    if (treeRenderer == null)
		treeRenderer = new FolderTreeCellRenderer();
	    setCellRenderer(treeRenderer);

	    // The tree registers itself for its own mouse and expansion events, and unload removes the
	    // same three listeners.
	    addMouseListener(this);
	    addTreeExpansionListener(this);
	    addTreeWillExpandListener(this);
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:FileAdapterTree", ex);
	}
    }

    public void unload() {
	// The renderer is static and shared. A FileAdapterTree constructed afterwards creates a new
	// one.
	treeRenderer = null;

	removeTreeExpansionListener(this);
	removeMouseListener(this);
	removeTreeWillExpandListener(this);

	// Besides detaching this tree, unload also calls the model's own unload.
	FolderTree model = (FolderTree) getModel();
	if (model != null)
	    model.unload();
    }
    
    public void finalize() throws Throwable {
	super.finalize();
	ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    /**
     * Replaces the current selection with the file's node. A partial path is allowed, so the
     * deepest ancestor the model can reach is selected when the file itself has no node. Returns
     * false for a null file or after an exception, which is shown in an error dialog. Returns true
     * when no path is found or when selection succeeds.
     */
    public boolean selectFile(AbstractFileAdapter file) throws NullPointerException {
	try {
	    if (file == null) {
		zsLogger.write("file was null in selectFile");
		return false;
	    }
	    TreePath treePath = getPathForFile(file, true);
	    
	    //A file without a tree path is not treated as a failure
	    if (treePath == null)
		return true;
	    
	    try {
		setSelectionPath(treePath);
		scrollToPath(treePath);

		return true;
	    }
	    catch (NullPointerException e) {
	    }
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:selectFile", ex);
	}
	
	return false;
    }

    /**
     * Works like selectFile but adds to the existing selection, and asks only for a complete path.
     * A file whose node the model cannot reach is skipped while the method still returns true.
     * drop calls this once for each dropped file.
     */
    public boolean addFileToSelection(AbstractFileAdapter file) throws NullPointerException {
	try {
	    TreePath treePath = getPathForFile(file, false);
	    
	    //A file without a tree path is not treated as a failure
	    if (treePath == null)
		return true;
	    
	    try {
		addSelectionPath(treePath);
		scrollToPath(treePath);

		return true;
	    }
	    catch (NullPointerException e) {
	    }
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:selectFile", ex);
	}
	
	return false;
    }
    
    /**
     * Returns null for a null file, for a file reporting an empty path, for a file that does not
     * exist, or when the model finds no node chain. Any exception is shown in a dialog and also
     * gives null.
     */
    protected TreePath getPathForFile(AbstractFileAdapter file, boolean allowPartialResult) {
	try {
	    String path = "";
	    if (file != null)
		path = file.getFullPath();
	    if (path.length() == 0) {
		return null;
	    }
	    
	    if (!file.exists()) {
		return null;
	    }

	    FolderTree model = (FolderTree) getModel();
	    TreeNode[] nodePath = model.getPathToFile(file, allowPartialResult);
	    if (nodePath == null)
		return null;
	    // A partial result ends in nulls, which TreePath refuses; keep the nodes that were found.
	    int found = nodePath.length;
	    // Example: the chain root, A, B, null, null trims to found = 3 and yields the path
	    // root/A/B. The found > 1 bound always keeps the first element.
	    while (found > 1 && nodePath[found - 1] == null)
		found--;
	    TreeNode[] foundPath = new TreeNode[found];
	    System.arraycopy(nodePath, 0, foundPath, 0, found);
	    return new TreePath(foundPath);
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:getPathForFile(" + file + ")", ex);
	    return null;
	}
    }

    public void scrollToRow(int row) {
	scrollRowToVisible(row);
    }

    /**
     * makeVisible expands every ancestor first, because getRowForPath returns -1 for a path under
     * a collapsed node and there would then be no row to scroll to.
     */
    public void scrollToPath(TreePath treePath) {
	try {
	    makeVisible(treePath);

	    scrollToRow(getRowForPath(treePath));
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:scrollToPath", ex);
	}
    }

    public void refreshAll() {
	try {
	    ((FolderTree) getModel()).refreshAll();
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:refreshAll", ex);
	}
    }

    public void treeExpanded(TreeExpansionEvent e) {
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void treeCollapsed(TreeExpansionEvent e) {
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * The wait cursor is set before a node opens or closes, and treeExpanded and treeCollapsed
     * restore the default cursor once that work is done.
     */
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Both press and release are checked because Swing reports the popup trigger on press on some
     * platforms and on release on others.
     */
    public void mousePressed(MouseEvent e) {
	if (e.isPopupTrigger())
	    doContextMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
	if (e.isPopupTrigger())
	    doContextMenu(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    private void doContextMenu(MouseEvent e) {
	try {
	    //Get the row at the mouse location
	    int selRow = getRowForLocation(e.getX(), e.getY());
	    // A value of -1 means the click was not on any row, so no menu appears. A node that is not
	    // a FolderNode also gets no menu.
	    if (selRow != -1) {
		TreePath selPath = getPathForLocation(e.getX(), e.getY());
		Object lastComponent = selPath.getLastPathComponent();
		if (lastComponent instanceof FolderNode) {
		    FolderNode curFolder = (FolderNode) lastComponent;
		    JPopupMenu folderContextMenu = new JPopupMenu("Folder Popup");
		    if (curFolder.isDirectory()) {
			JMenuItem refreshFolderMenu = new JMenuItem(new RefreshAction(this, curFolder));
			folderContextMenu.add(refreshFolderMenu);

			JMenuItem refreshAllFolderMenu = new JMenuItem(new RefreshAllAction(this));
			folderContextMenu.add(refreshAllFolderMenu);
		    }
		    // The folder, zip and jar entries need only canCreateSubFileAdapter. The plain-file
		    // entry also requires the model to be showing files.
		    if (curFolder.canCreateSubFileAdapter()) {
			JMenuItem createSubFolderMenu = new JMenuItem(new CreateNewAction(this, curFolder, CreateNewAction.TYPE_FOLDER));
			folderContextMenu.add(createSubFolderMenu);
			if (((FolderTree) getModel()).getShowFiles()) {
			    JMenuItem createFileMenu = new JMenuItem(new CreateNewAction(this, curFolder, CreateNewAction.TYPE_FILE));
			    folderContextMenu.add(createFileMenu);
			}
			JMenuItem createZipMenu = new JMenuItem(new CreateNewAction(this, curFolder, CreateNewAction.TYPE_ZIP));
			folderContextMenu.add(createZipMenu);
			JMenuItem createJarMenu = new JMenuItem(new CreateNewAction(this, curFolder, CreateNewAction.TYPE_JAR));
			folderContextMenu.add(createJarMenu);
		    }
		    if (curFolder.canDelete()) {
			JMenuItem deleteFolderMenu = new JMenuItem(new DeleteAction(this, curFolder));
			folderContextMenu.add(deleteFolderMenu);
		    }
		    // Uses the flag captured in the constructor.
		    if (allowSnapshots) {
			JMenuItem snapshotFolderMenu = new JMenuItem(new SnapshotAction(this, curFolder));
			folderContextMenu.add(snapshotFolderMenu);
		    }
		    folderContextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	    }
	}
	catch (Exception ex) {
	    ErrorDialog.showException("FileAdapterTree:doContextMenu", ex);
	}
    }

    /**
     * One action class covers four kinds of creation, chosen by the TYPE_ constant passed to the
     * constructor. The type sets the menu label and icon there, and sets the prompt, default name
     * and allowed extensions in actionPerformed.
     */
    private static class CreateNewAction extends AbstractAction {

	private FolderNode parent;
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_ZIP = 1;
	public static final int TYPE_JAR = 2;
	public static final int TYPE_FILE = 3;
	private int type = TYPE_FOLDER;
	
	private final FileAdapterTree tree;

	CreateNewAction(FileAdapterTree tree, FolderNode parent, int type) {
	    this.tree = tree;
	    
	    try {
		this.parent = parent;
		this.type = type;

		// Only the folder and plain-file entries get an icon. An unknown type throws, and the
		// catch reports it, leaving the action without a name.
		if (this.type == TYPE_FOLDER) {
		    putValue(NAME, "Create New Folder");
		    putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Folder-New.gif"));
		}
		else if (this.type == TYPE_ZIP) {
		    putValue(NAME, "Create New Zip File");
		}
		else if (this.type == TYPE_JAR) {
		    putValue(NAME, "Create New Jar");
		}
		else if (this.type == TYPE_FILE) {
		    putValue(NAME, "Create New File");
		    putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("New.gif"));
		}
		else
		    throw new IllegalArgumentException("Unknown type");
	    }
	    catch (Exception ex) {
		ErrorDialog.showException("FileAdapterTree:CreateNewAction:CreateNewAction", ex);
	    }
	}

	public void actionPerformed(ActionEvent e) {
	    try {
		String[] extensions = null;
		String s, s1;
		// Everything except a folder is created as a file, including zip and jar archives.
		boolean createAsFile = true;
		if (type == TYPE_FOLDER) {
		    s = "Please enter the name of the folder to create";
		    s1 = "New Folder";
		    createAsFile = false;
		}
		else if (type == TYPE_ZIP) {
		    s = "Please enter the name of the zip file to create";
		    s1 = "New Zip.zip";
		    extensions = new String[] { ".zip" };
		}
		else if (type == TYPE_JAR) {
		    s = "Please enter the name of the jar to create";
		    s1 = "New Jar.jar";
		    extensions = new String[] { ".jar", ".ear", ".war", ".ejb" };
		}
		else if (type == TYPE_FILE) {
		    s = "Please enter the name of the file to create";
		    s1 = "New File.txt";
		}
		else
		    throw new IllegalArgumentException("Unknown type");

		String folderName = (String) JOptionPane.showInputDialog(tree, s, ErrorUtils.getTitle(), JOptionPane.QUESTION_MESSAGE, null, null, s1);
		// null means the user cancelled the input dialog, so nothing is created.
		if (folderName != null) {
		    if (extensions != null) {
			String folderExtension = "";
			// The text from the last dot onward, lowercased, must match one of the allowed
			// extensions; otherwise the first allowed extension is appended. Examples for a jar:
			// 'app.WAR' keeps its name, 'app' becomes 'app.jar', and 'app.tar' becomes
			// 'app.tar.jar'.
			int extensionStart = folderName.lastIndexOf(".");
			if (extensionStart != -1) {
			    folderExtension = folderName.substring(extensionStart, folderName.length()).toLowerCase();
			}
			if (folderExtension.length() != 0) {
			    boolean extensionFound = false;
			    for (int i = 0; i < extensions.length; i++) {
				if (extensions[i].equals(folderExtension)) {
				    extensionFound = true;
				    break;
				}
			    }
			    if (!extensionFound)
				folderName += extensions[0];
			}
			else
			    folderName += extensions[0];
		    }
		    //We've got a folder name
		    String parentPath = parent.getFullPath();
		    String newPath = IOUtil.appendFileToPath(parentPath, folderName);
		    AbstractFileAdapter newFile = AbstractFileAdapterManager.getFileAdapter(newPath);
		    // A target that already exists is reported and never passed to the model.
		    if (newFile.exists()) {
			ErrorUtils.showMessage(folderName + " already exists.");
		    }
		    else {
			// The model performs the creation and returns null when it fails.
			FolderNode newNode = ((FolderTree) tree.getModel()).create(parent, newFile, createAsFile);

			if (newNode == null)
			    ErrorUtils.showMessage("Unable to create " + newPath + "." + StringUtils.lineSeparator + "Please recheck the path and try again.");
		    }
		}
	    }
	    catch (Exception ex) {
		ErrorDialog.showException("FileAdapterTree:CreateNewAction:actionPerformed", ex);
	    }
	}

    }

    private static class DeleteAction extends AbstractAction {

	private FolderNode folder;
	
	private final FileAdapterTree tree;

	DeleteAction(FileAdapterTree tree, FolderNode folder) {
	    this.tree = tree;
	    
	    this.folder = folder;
	    putValue(NAME, "Delete");
	    putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Delete.gif"));
	}

	public void actionPerformed(ActionEvent e) {
	    try {
		// Deletion runs only on an explicit Yes. Choosing No or closing the dialog does nothing.
		int doDelete = JOptionPane.showConfirmDialog(tree, "Are you sure you want to delete " + folder.toString(), ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (doDelete == JOptionPane.YES_OPTION) { // YES
		    // The model returns the deleted node's parent, or null when deletion failed.
		    FolderNode parentNode = ((FolderTree) tree.getModel()).delete(folder);

		    if (parentNode == null)
			ErrorUtils.showMessage("Unable to delete " + folder);
		}
	    }
	    catch (Exception ex) {
		ErrorDialog.showException("FileAdapterTree:DeleteAction:actionPerformed", ex);
	    }
	}

    }

    private static class SnapshotAction extends AbstractAction {

	private FolderNode folder;
	
	private final FileAdapterTree tree;

	SnapshotAction(FileAdapterTree tree, FolderNode folder) {
	    this.tree = tree;
	    
	    this.folder = folder;
	    putValue(NAME, "Take Snapshot");
	    putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Camera.gif"));
	}

	public void actionPerformed(ActionEvent e) {
	    // The cast holds only when the tree's top-level ancestor is a JDialog.
	    SnapshotDialog snapshotDialog = new SnapshotDialog((JDialog) tree.getTopLevelAncestor(), folder.getFileAdapter());
	    snapshotDialog.setVisible(true);
	}

    }

    private static class RefreshAction extends AbstractAction {

	private FolderNode folder;
	
	private final FileAdapterTree tree;
	
	RefreshAction(FileAdapterTree tree, FolderNode folder) {
	    this.tree = tree;
	    
	    this.folder = folder;
	    putValue(NAME, "Refresh");
	    putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Refresh.gif"));
	}

	public void actionPerformed(ActionEvent e) {
	    ((FolderTree) tree.getModel()).refresh(folder);
	}

    }

    private static class RefreshAllAction extends AbstractAction {

	private final FileAdapterTree tree;
	
	RefreshAllAction(FileAdapterTree tree) {
	    this.tree = tree;
	    
	    putValue(NAME, "Refresh All");
	    putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Refresh-All.gif"));
	}

	public void actionPerformed(ActionEvent e) {
	    ((FolderTree) tree.getModel()).refreshAll();
	}

    }

    /**
     * Only drags carrying a Java file list are accepted, and only as copies. dragOver repeats the
     * same check and also logs the flavor map when it rejects.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
	if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	    dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}
	else {
	    dtde.rejectDrag();
	}
    }

    public void dragExit(DropTargetEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
	if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	    dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}
	else {
	    zsLogger.write("Rejecting drag " + dtde.getDropTargetContext().getDropTarget().getFlavorMap().toString());
	    dtde.rejectDrag();
	}
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Uses the first file-list flavor offered, then returns without looking at the rest. A
     * transferable without such a flavor, or any exception while reading it, rejects the drop.
     */
    public void drop(DropTargetDropEvent dtde) {
	try {
	    //Select the dropped files in the tree
	    Transferable tr = dtde.getTransferable();
	    DataFlavor[] flavors = tr.getTransferDataFlavors();
	    for (int i = 0; i < flavors.length; i++) {
		if (flavors[i].isFlavorJavaFileListType()) {
		    // Accept and copy the drop
		    dtde.acceptDrop(DnDConstants.ACTION_COPY);
		    List fileList = (List) tr.getTransferData(flavors[i]);

		    boolean firstSelection = true;
		    int fileListSize = fileList.size();
		    for (int j = 0; j < fileListSize; j++) {
			File curFile = (File) fileList.get(j);
			
			// Anything that is not a plain file is always selected. Plain files are selected only
			// when the model shows files.
			boolean selectFile = true;
			if (curFile.isFile()) {
			    if (!((FolderTree) getModel()).getShowFiles())
				selectFile = false;
			}

			if (selectFile) {
			    // The old selection is cleared only when the first selectable file appears. A drop
			    // made up only of plain files that the model hides keeps the current selection.
			    if (firstSelection) {
				clearSelection();
				firstSelection = false;
			    }
			    
			    addFileToSelection(AbstractFileAdapterManager.getFileAdapter(curFile));
			}
		    }

		    dtde.dropComplete(true);
		    return;
		}
	    }

	    // Reject the drop
	    dtde.rejectDrop();
	}
	catch (Exception e) {
	    dtde.rejectDrop();
	}
    }
}
