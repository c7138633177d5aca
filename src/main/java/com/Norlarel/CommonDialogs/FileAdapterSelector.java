package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileAdapterLocalFile;
import com.Norlarel.FileIO.FileChangeEvent;
import com.Norlarel.FileIO.FileChangeListener;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.DialogCloseListener;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SystemUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The <code>FileAdapterSelector</code> is a control which allows the user to type in a path or select
 * a file/directory using a file browser.
 * 
 */
public class FileAdapterSelector extends JComponent implements DropTargetListener, FileChangeListener, Scriptable,
        DialogCloseListener {
    private AbstractFileAdapter curFileAdapter;
    public JTextField fileAdapterText;

    private BrowseAction browseAction;
    private JButton browseButton;

    private BrowseAction favoritesAction;
    private JButton favoritesButton;

    private BrowseAction ftpAction;
    private JButton ftpButton;

    private static int browseHeight = 300;

    private FileFavoriteTable favorites;
    private String favoritesLocation = null;
    private boolean ignoreEvents = false;
    private boolean showFiles;
    private boolean showFTP = false;
    private static boolean useSystemFileChooser = true;
    private static boolean rememberFavorites = true;
    private static boolean rememberLastUsedPaths = true;

    private Timer highlightTimer; // restarted on every change so the highlighting runs once the changes settle

    private boolean highightNonExistentFiles = true;
    private boolean updateSelectedAdapterFromText = false;

    /**
     * Array of instances of file adaptor selectors.
     */
    private static ArrayList instances = new ArrayList();

    /**
     * True to output debug messages about favorite links.
     */
    private static final boolean debugFavorites = false;

    private static WeakReference scriptActionsRef = null;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }

    /**
     * Call this before discarding the selector. The static instances list holds a strong reference
     * until this runs. Afterwards the document listener and fileChanged do nothing, because both
     * check highlightTimer for null. Removing this instance from the list also stops
     * setRememberFavorites from reaching its nulled favoritesButton.
     */
    public void unload() {
        int indexOfThis = instances.indexOf(this);
        if (indexOfThis != -1) {
            instances.remove(indexOfThis);
        }

        if (curFileAdapter != null) {
            curFileAdapter.removeFileChangeListener(this);
            curFileAdapter = null;
        }

        highlightTimer.stop();
        highlightTimer = null;

        favorites = null;

        if (browseAction != null) {
            browseButton.removeActionListener(browseAction);
            browseAction = null;
        }
        browseButton = null;

        if (favoritesAction != null) {
            favoritesButton.removeActionListener(favoritesAction);
            favoritesAction = null;
        }
        favoritesButton = null;

        if (ftpAction != null) {
            ftpButton.removeActionListener(ftpAction);
            ftpAction = null;
        }
        ftpButton = null;

        this.setDropTarget(null);
    }

    /**
     * Notify the FileAdapterSelector that a file has changed somehow, and force a revalidate of the contents
     */
    public void fileChanged(FileChangeEvent evt) {
        if (highlightTimer != null) {
            highlightTimer.restart();
        }
    }

    /**
     * Returns true if the control highlights non existing files in red
     */
    public boolean getHighightNonExistentFiles() {
        return highightNonExistentFiles;
    }

    /**
     * Turns on/off the feature which highlights files that don't exist in the edit box
     */
    public void setHighightNonExistentFiles(boolean b) {
        highightNonExistentFiles = b;
    }

    /**
     * Get if the Favorites button is visible and favorites are shown in the location dropdowns
     */
    public static boolean getRememberFavorites() {
        return rememberFavorites;
    }

    /**
     * Sets if the Favorites button is visible and favorites shown in the location drop down boxes
     */
    public static void setRememberFavorites(boolean b) {
        rememberFavorites = b;

        int instancesSize = instances.size();
        for (int i = 0; i < instancesSize; i++) {
            ((FileAdapterSelector) instances.get(i)).updateRememberFavorites();
        }
    }

    /**
     * Relies on favoritesButton being created in setupInterface.
     */
    public void updateRememberFavorites() {
        favoritesButton.setVisible(rememberFavorites);
    }

    /**
     * Gets if the default is the <u>last</u> navigated-to path, (<code>true</code>) or it is a static path
     * (<code>false</code>).
     */
    public static boolean getRememberLastUsedPaths() {
        return rememberLastUsedPaths;
    }

    /**
     * Sets if the default is the <u>last</u> navigated-to path, (<code>true</code>) or it is a static path (
     * <code>false</code>).
     */
    public static void setRememberLastUsedPaths(boolean b) {
        rememberLastUsedPaths = b;
    }

    /**
     * Get if the system file chooser should be used, or if the custom file chooser should be used (
     * which allows a remote server adaptor to be used)
     */
    public static boolean getUseSystemFileChooser() {
        return useSystemFileChooser;
    }

    /**
     * Sets if the system file chooser should be used, or if the custom file chooser should be used
     * (which allows a remote server adaptor to be used)
     */
    public static void setUseSystemFileChooser(boolean b) {
        useSystemFileChooser = b;
    }

    /**
     * Load the last settings from the preference database for this plugin
     */
    public static void loadPreferences(java.util.prefs.Preferences prefs) {
        // The favorites setting goes through its setter so already-built selectors show or hide
        // their button. The other values are read when used.
        useSystemFileChooser = prefs.getBoolean("UseSystemFileChooser", true);
        browseHeight = prefs.getInt("BrowseWindowHeight", 300);
        setRememberFavorites(prefs.getBoolean("rememberFavorites", true));
        rememberLastUsedPaths = prefs.getBoolean("rememberLastUsedPaths", true);
    }

    /**
     * Save the current settings to the preference database for this plugin
     */
    public static void savePreferences(java.util.prefs.Preferences prefs) {
        prefs.putBoolean("UseSystemFileChooser", useSystemFileChooser);
        prefs.putInt("BrowseWindowHeight", browseHeight);
        prefs.putBoolean("rememberFavorites", rememberFavorites);
        prefs.putBoolean("rememberLastUsedPaths", rememberLastUsedPaths);
    }

    /**
     * Sets if the user can type in a file name or must use the browse button to select a file
     * 
     * @param val - if <code>true</code> the user can type in a file name. If <code>false</code> they must use
     *        the browse button to select a file
     */
    public void setCanType(boolean val) {
        fileAdapterText.setEditable(val);
    }

    /**
     * Returns if the user can type in a file name or must use the browse button to select a file
     * 
     * @return - <code>true</code> if user can type in a file name. <code>false</code> otherwise
     */
    public boolean getCanType() {
        return fileAdapterText.isEditable();
    }

    public FileAdapterSelector(String name, boolean showFiles, String favoritesLocation) {
        this(name, showFiles, favoritesLocation, false);
    }

    public FileAdapterSelector(String name, boolean showFiles, String favoritesLocation,
            boolean placeLabelOverTextbox) {
        this(name, showFiles, favoritesLocation, placeLabelOverTextbox, false);
    }

    /**
     * Create the <code>FileAdapterSelector</code> with the given location, whether it shows files or just
     * directories, the favorites location, and whether to show the top label over the text field
     * 
     * @param name the name to use for the file adaptor. This is also displayed in the file browser title
     * @param showFiles true if we show files in the browser, false for directories only
     * @param favoritesLocation the location of the favorites table
     * @param placeLabelOverTextbox true if we should place the label over the text box, false to place it
     *        to the left of the text box
     */
    public FileAdapterSelector(String name, boolean showFiles, String favoritesLocation,
            boolean placeLabelOverTextbox, boolean showFTP) {
        ObjectAllocationMonitor.objectAllocated(this.getClass());
        // Registered first so that the static setRememberFavorites can reach every live selector.
        // Only unload removes the entry.
        instances.add(this);

        setName(name);
        this.showFiles = showFiles;
        this.favoritesLocation = favoritesLocation;
        this.showFTP = showFTP;

        setupInterface(name, null, placeLabelOverTextbox);

        setDropTarget(new DropTarget(fileAdapterText, this));

        curFileAdapter = AbstractFileAdapterManager.getFileAdapter(fileAdapterText.getText());

        // A single-shot 50 ms timer. Each restart pushes the run back, so typing "abc" quickly
        // gives one doTextHighlight 50 ms after the last key, not three. Starting it here colours
        // the initial text and raises the first action event.
        highlightTimer = new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doTextHighlight();
            }
        });
        highlightTimer.setCoalesce(true);
        highlightTimer.setRepeats(false);
        highlightTimer.start();
    }

    public String toString() {
        return "FileAdapterSelector-" + getName();
    }

    /**
     * Sets the currently selected file adaptor
     * 
     * @param curAdapter the file to select
     */
    public void setFileAdapter(AbstractFileAdapter curAdapter) {
        // An equal adapter returns early, leaving text and caret alone and avoiding a second
        // listener registration. This also ends the loop in which setText fires document events,
        // doTextHighlight re-resolves the text, and the result comes back here.
        if ((curFileAdapter != null) && curFileAdapter.equals(curAdapter)) {
            return;
        } else if (curFileAdapter != null) {
            curFileAdapter.removeFileChangeListener(this);
        }
        // A null adapter clears the selection but keeps whatever text is in the field and does not
        // restart the timer.
        if (curAdapter == null) {
            curFileAdapter = null;
            return;
        }
        curFileAdapter = curAdapter;
        curFileAdapter.addFileChangeListener(this);

        // set text
        int curCursorPos = fileAdapterText.getCaretPosition();
        // setText fires document events that set updateSelectedAdapterFromText and restart the
        // timer, so the text is resolved again once the timer fires.
        fileAdapterText.setText(curAdapter.getFullPath());
        int textLength = fileAdapterText.getText().length();
        if (curCursorPos < 0) {
            fileAdapterText.setCaretPosition(0);
        } else if (curCursorPos > textLength) {
            fileAdapterText.setCaretPosition(textLength);
        } else {
            fileAdapterText.setCaretPosition(curCursorPos);
        }

        if (highlightTimer != null) {
            highlightTimer.restart();
        }
    }

    /**
     * Sets the currently selected file adaptor. This version will allow you to set a flag to disable event
     * generation
     * 
     * @param curAdapter the file to select
     * @param supressEvents if true, no event will be generated for this operation
     */
    public void setFileAdapter(AbstractFileAdapter curAdapter, boolean supressEvents) {
        // The previous flag is restored rather than cleared, so a nested call does not turn
        // suppression off for an outer caller.
        boolean lastSupress = ignoreEvents;

        ignoreEvents = supressEvents;
        setFileAdapter(curAdapter);
        if (supressEvents && (highlightTimer != null)) {
            highlightTimer.stop();
            doTextHighlight();
        }
        ignoreEvents = lastSupress;
    }

    /**
     * Gets the currently selected file adaptor
     */
    public AbstractFileAdapter getFileAdapter(boolean addFavorite, String source) {
        // The text is always resolved again. The existing instance is kept when equal, because it
        // already carries this listener.
        AbstractFileAdapter curAdapter = AbstractFileAdapterManager.getFileAdapter(fileAdapterText.getText());

        if ((curAdapter != null) && (curFileAdapter != null) && curFileAdapter.equals(curAdapter)) {
            curAdapter = curFileAdapter; // reuse the file adapter, as it is already registered as a listener
                                         // for change notifications
        } else {
            setFileAdapter(curAdapter); // update curFileAdapter and register to receive events only if it
                                        // changed
        }

        // Only an adapter that passes isFileValid (right kind and existing) becomes a favorite.
        if ((curFileAdapter != null) && addFavorite && isFileValid()) {
            getFavorites().addFavorite(curFileAdapter);
        }
        return curFileAdapter;
    }

    public FileFavoriteTable getFavorites() {
        if (favorites == null) {
            favorites = FileFavoriteTableManager.getInstance().getFavoritesTable(favoritesLocation);
        }
        return favorites;
    }

    /**
     * Is the file valid for this selector? Check to see if the file is valid, and if it matches the
     * showDirectories flag of this selector
     */
    public boolean isFileValid() {
        return isFileValid(curFileAdapter);
    }

    /**
     * Is the file valid for this selector? Check to see if the file is valid, and if it matches the
     * showDirectories flag of this selector
     */
    public boolean isFileValid(AbstractFileAdapter curAdapter) {
        if (curAdapter == null) {
            return false;
        }
        // Either variant of the isFile/isDirectory check counts.
        boolean isFile = curAdapter.isFile(false) || curAdapter.isFile(true);
        boolean isDir = curAdapter.isDirectory(false) || curAdapter.isDirectory(true);

        // A null adapter or a missing path is never valid, whatever showFiles says.
        return ((showFiles && isFile) || (!showFiles && isDir)) && curAdapter.exists();
    }

    /**
     * Setup the interface components and create the interface that will be seen by the user.
     * 
     * @param name the name of the control, as seen by the user
     * @param defaultPath not used
     * @param placeLabelOverTextbox if true, the label will be placed over the textbox. If false, the label
     *        will be to the left of the textbox
     */
    public void setupInterface(String name, AbstractFileAdapter defaultPath, boolean placeLabelOverTextbox) {
        try {
            this.setLayout(new GridBagLayout());

            int curRow = 0;
            int curCol = 0;

            // One constraints object is reused for every cell, so weightx is set again before each
            // add.
            GridBagConstraints expandconstraints = new GridBagConstraints();
            expandconstraints.fill = GridBagConstraints.BOTH;

            // With the label on its own row it may stretch. Beside the text box it gets weight 0,
            // so the text field takes the extra width.
            if (placeLabelOverTextbox) {
                expandconstraints.weightx = 1;
            } else {
                expandconstraints.weightx = 0;
            }
            expandconstraints.anchor = GridBagConstraints.WEST;
            com.Norlarel.Util.GUIUtil.addLabelToGridBag(this, name, curCol++, 0, expandconstraints);

            // Label-over layout moves the field and buttons to row 1, starting at column 0.
            // Otherwise they follow the label on row 0.
            if (placeLabelOverTextbox) {
                curRow++;
                curCol = 0;
            }

            fileAdapterText = new JTextField(45);
            // Every kind of edit marks the text as the source of truth and postpones highlighting
            // until edits settle.
            fileAdapterText.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    updateSelectedAdapterFromText = true;
                    if (highlightTimer != null) {
                        highlightTimer.restart();
                    }
                }

                public void insertUpdate(DocumentEvent e) {
                    updateSelectedAdapterFromText = true;
                    if (highlightTimer != null) {
                        highlightTimer.restart();
                    }
                }

                public void removeUpdate(DocumentEvent e) {
                    updateSelectedAdapterFromText = true;
                    if (highlightTimer != null) {
                        highlightTimer.restart();
                    }
                }
            });

            expandconstraints.weightx = 1;
            com.Norlarel.Util.GUIUtil.addToGridBag(this, fileAdapterText, curCol++, curRow, expandconstraints);

            Icon browseIcon = com.Norlarel.Resources.ResourceLoader.getInstance().getResourceAsIcon(
                    "Folder-Search.gif");
            if (browseIcon != null) {
                browseButton = new JButton(browseIcon);
            } else {
                browseButton = new JButton("Browse");
            }
            browseButton.setToolTipText("Browse");
            browseAction = new BrowseAction(BrowseAction.BROWSE);
            browseButton.addActionListener(browseAction);

            expandconstraints.weightx = 0;
            com.Norlarel.Util.GUIUtil.addToGridBag(this, browseButton, curCol++, curRow, expandconstraints);

            Icon favoritesIcon = com.Norlarel.Resources.ResourceLoader.getInstance().getResourceAsIcon(
                    "Favorites.gif");
            if (favoritesIcon != null) {
                favoritesButton = new JButton(favoritesIcon);
            } else {
                favoritesButton = new JButton("Favorites");
            }
            favoritesAction = new BrowseAction(BrowseAction.FAVORITES);
            favoritesButton.addActionListener(favoritesAction);
            favoritesButton.setToolTipText("Favorites");
            expandconstraints.weightx = 0;
            com.Norlarel.Util.GUIUtil.addToGridBag(this, favoritesButton, curCol++, curRow,
                    expandconstraints);
            favoritesButton.setVisible(rememberFavorites);

            // The FTP button exists only when both the constructor flag and the manager allow FTP
            // sites. Otherwise ftpButton and ftpAction stay null.
            if (showFTP && AbstractFileAdapterManager.getAllowFTPSites()) {
                ftpButton = new JButton(com.Norlarel.Resources.ResourceLoader.getInstance().getResourceAsIcon(
                        "Network-Computers.gif"));
                ftpAction = new BrowseAction(BrowseAction.FTP);
                ftpButton.addActionListener(ftpAction);
                ftpButton.setToolTipText("FTP Server");
                expandconstraints.weightx = 0;
                com.Norlarel.Util.GUIUtil.addToGridBag(this, ftpButton, curCol++, curRow,
                        expandconstraints);
            }
        } catch (Exception ex) {
            com.Norlarel.Util.ErrorDialog.showException("FileAdapterSelector:setupInterface",
                    ex);
        }
    }

    /**
     * This method will actively check if the current file and display it appropriately. This is designed to
     * run in the swing thread and is called by the display timer
     */
    private void doTextHighlight() {
        // The text is resolved only after a document edit. Timer runs from fileChanged or
        // setFileAdapter only recolour and raise the event.
        if (updateSelectedAdapterFromText) {
            setFileAdapter(AbstractFileAdapterManager.getFileAdapter(fileAdapterText.getText()));
            updateSelectedAdapterFromText = false;
        }
        if (highightNonExistentFiles) {
            // A null adapter, for example from unparseable text, is shown red like a missing file.
            if ((curFileAdapter != null) && curFileAdapter.exists(true)) {
                fileAdapterText.setForeground(Color.BLACK);
            } else {
                fileAdapterText.setForeground(Color.RED);
            }
        } else {
            fileAdapterText.setForeground(Color.BLACK);
        }

        // raise action event
        raiseActionEvent();
    }

    /**
     * Browse for a local file using a JFileChooser parented to the top level window. Used on Windows
     * platforms.
     * 
     * @param showOpen
     */
    private boolean doBrowseWindows(boolean showOpen) {
        try {
            // Wait cursor while the chooser is built. It is reset before the modal dialog opens
            // and again in finally.
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            Container myContainer = getTopLevelAncestor();

            // Reached only for local files or save dialogs. A non-local or missing adapter starts
            // the chooser in its default directory.
            AbstractFileAdapter curAdapter = getFileAdapter(false, "doBrowseWindows");
            File startFile = (curAdapter instanceof FileAdapterLocalFile) ? ((FileAdapterLocalFile) curAdapter)
                    .getSourceFile() : null;
            JFileChooser winBrowser = new JFileChooser(startFile);
            winBrowser.setDialogTitle("Select " + getName());
            if (showFiles) {
                winBrowser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            } else {
                winBrowser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }

            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            Component parent = myContainer;

            // show file selector dialog, and decide if we press the Open/Save button based on whether this
            // is a save box or not
            int retVal;
            if (showOpen) {
                retVal = winBrowser.showOpenDialog(parent);
            } else {
                retVal = winBrowser.showSaveDialog(parent);
            }
            if (retVal != JFileChooser.APPROVE_OPTION) {
                return false;
            }

            File selectedFile = winBrowser.getSelectedFile();
            // A missing selection after approval is treated like a cancel.
            if (selectedFile == null) {
                return false;
            }

            AbstractFileAdapter selectedAdapter = AbstractFileAdapterManager.getFileAdapter(selectedFile);
            setFileAdapter(selectedAdapter);
            getFavorites().addFavorite(selectedAdapter);
        } catch (Exception ex) {
            com.Norlarel.Util.ErrorDialog.showException("FileAdapterSelector:doBrowseWindows",
                    ex);
            return false;
        } finally {
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return true;
    }

    /**
     * Browse using the javax.swing.JFileChooser dialog. This only handles local files, not file adapters
     * on the network (such as FTP)
     */
    private boolean doBrowseFileChooser(boolean showOpen) {
        try {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            JFileChooser chooser = new JFileChooser();
            // File hiding is off when choosing files and on when choosing directories only.
            chooser.setFileHidingEnabled(!showFiles);

            AbstractFileAdapter curAdapter = getFileAdapter(false, "doBrowseFileChooser");
            File startFile = (curAdapter instanceof FileAdapterLocalFile) ? ((FileAdapterLocalFile) curAdapter)
                    .getSourceFile() : null;
            if (showFiles) {
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setSelectedFile(startFile);
            } else {
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setSelectedFile(startFile);
            }

            int returnVal;
            if (showOpen) {
                returnVal = chooser.showOpenDialog(this);
            } else {
                returnVal = chooser.showSaveDialog(this);
            }

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return false;
            }

            AbstractFileAdapter selectedAdapter = AbstractFileAdapterManager.getFileAdapter(chooser
                    .getSelectedFile());
            setFileAdapter(selectedAdapter);
            getFavorites().addFavorite(selectedAdapter);

            return true;
        } catch (Exception ex) {
            com.Norlarel.Util.ErrorDialog.showException(
                    "FileAdapterSelector:doBrowseFileChooser", ex);
            return false;
        } finally {
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public FileBrowseDialog showBrowseDialog(int defaultTab, boolean showOpen, boolean showModal) {
        Container myContainer = getTopLevelAncestor();
        if (myContainer == null) {
            // Used when the control is not inside a window, for example before it is shown.
            myContainer = ApplicationFrame.getApplicationInstance();
        }

        FileBrowseDialog browseWindow;
        // A top-level ancestor that is not a JFrame is treated as a JDialog.
        if (myContainer instanceof JFrame) {
            browseWindow = new FileBrowseDialog((JFrame) myContainer, getName(), getFavorites(), showFiles,
                    showFTP);
        } else {
            browseWindow = new FileBrowseDialog((JDialog) myContainer, getName(), getFavorites(), showFiles,
                    showFTP);
        }
        browseWindow.setSelectedFileAdapter(getFileAdapter(false, "showBrowseDialog"));

        // The browse window drops down just below the control's top edge, offset by the text
        // field's height. It is as wide as the control and uses the last remembered height.
        if (this.isShowing()) {
            Point textLocation = this.getLocationOnScreen();
            browseWindow.setLocation(textLocation.x, textLocation.y + fileAdapterText.getHeight());
            browseWindow.setSize(this.getWidth(), browseHeight);
        } else {
            // less intrusive center on parent, since the control is not visible
            GUIUtil.center(myContainer, browseWindow);
        }
        browseWindow.setDefaultTab(defaultTab);
        // The result arrives in dialogClosed, whether the dialog is modal or not.
        browseWindow.addDialogCloseListener(this, new ArrayList());
        browseWindow.setModal(showModal);
        browseWindow.setVisible(true);
        return browseWindow;
    }

    /**
     * Do the browse using either the system file chooser or a <code>FileBrowseDialog</code>. This version
     * allows the default tab to be set
     */
    public boolean doBrowse(int defaultTab, boolean showOpen) {
        try {
            boolean isLocalFile = false;
            AbstractFileAdapter curAdapter = getFileAdapter(false, "doBrowse");
            if (curAdapter instanceof FileAdapterLocalFile) {
                isLocalFile = true;
            }

            // The custom dialog is used for every open that is not a plain local browse on tab 0
            // with the system chooser enabled. Example: an FTP adapter, or the favorites tab (1),
            // always opens FileBrowseDialog. Save dialogs always use a system chooser.
            if (showOpen && (!useSystemFileChooser || (defaultTab != 0) || !isLocalFile)) {
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // Returns true even on cancel. The chosen adapter is applied in dialogClosed.
                showBrowseDialog(defaultTab, showOpen, true);
                return true;
            } else if (SystemUtil.isWindowsPlatform()) {
                return doBrowseWindows(showOpen);
            } else {
                return doBrowseFileChooser(showOpen);
            }
        } catch (Exception ex) {
            com.Norlarel.Util.ErrorDialog.showException("FileAdapterSelector:doBrowse", ex);
            return false;
        } finally {
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void dialogClosed(Object dialogClosed, ArrayList additionalParameters) {
        if (dialogClosed instanceof FileBrowseDialog) {
            FileBrowseDialog localBrowseWindow = (FileBrowseDialog) dialogClosed;
            // The height is kept even on cancel and persisted by savePreferences.
            browseHeight = localBrowseWindow.getHeight();
            if (!localBrowseWindow.isCancelled() && (localBrowseWindow.getSelectedFileAdapter() != null)) {
                // select path
                setFileAdapter(localBrowseWindow.getSelectedFileAdapter());
            }
            // The dialog is unloaded here, so each FileBrowseDialog serves one browse only.
            localBrowseWindow.removeDialogCloseListener(this);
            localBrowseWindow.unload();
        }
    }

    /**
     * Raises a Action Event
     */
    public void raiseActionEvent() {
        if (ignoreEvents) {
            return;
        }

        // Listeners run later on the event thread, after the current call returns.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // listenerList stores pairs of class and listener, hence the step of 2 from the
                // end. Listeners are notified last-added first.
                Object[] listeners = listenerList.getListenerList();
                ActionEvent actionEvent = new ActionEvent(FileAdapterSelector.this,
                        2000, "File Adapter changed");

                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
                }
            }
        });
    }

    /**
     * add a Action Listener
     */
    public void addActionListener(ActionListener listener) {
        // The ActionListener class object is looked up once and cached in actionListenerClass.
        listenerList.add(actionListenerClass != null ? actionListenerClass
                : (actionListenerClass = loadClass("java.awt.event.ActionListener")), listener);
    }

    /**
     * remove a Action Listener
     */
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(actionListenerClass != null ? actionListenerClass
                : (actionListenerClass = loadClass("java.awt.event.ActionListener")), listener);
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            // The first file-list flavor wins. Only the first file of the list is used, and an
            // empty list changes nothing.
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].isFlavorJavaFileListType()) {
                    // Choose how the item can be dropped...
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);

                    // Get a useful list
                    java.util.List fileList = (java.util.List) tr.getTransferData(flavors[i]);

                    if (fileList.size() > 0) {
                        AbstractFileAdapter curAdapter = AbstractFileAdapterManager
                                .getFileAdapter(fileList.get(0).toString());
                        if (isFileValid(curAdapter)) {
                            setFileAdapter(curAdapter);
                        } else if (showFiles) {
                            // An invalid drop still completes successfully; only a message is
                            // shown.
                            com.Norlarel.Util.ErrorUtils.showMessage("You must place a file here.");
                        } else {
                            com.Norlarel.Util.ErrorUtils.showMessage("You must place a directory here.");
                        }
                    }
                    dtde.dropComplete(true);
                    return;
                }
            }
            // Drops carrying no file list are rejected. Any failure while reading the transfer
            // also ends in rejectDrop.
            dtde.rejectDrop();
        } catch (Exception e) {
            dtde.rejectDrop();
        }
    }

    private class BrowseAction implements ActionListener {
        public static final int BROWSE = 0;
        public static final int FAVORITES = 1;
        /**
         * The browse tab index passed to doBrowse and FileBrowseDialog.
         */
        public static final int FTP = 2;

        private int defaultTab = 0;

        BrowseAction(int defaultTab) {
            this.defaultTab = defaultTab;
        }

        public void actionPerformed(ActionEvent ae) {
            doBrowse(defaultTab, true);
        }
    }

    protected static void initActions() {
        ArrayList scriptActions = new ArrayList();
        HashMap focusableComponents = null;
        HashMap dialogsToShow = null;

        // focus components
        focusableComponents = new HashMap();
        focusableComponents.put("Previous", null);
        scriptActions.add(new com.Norlarel.Scripting.SAChangeFocus(focusableComponents));

        // check enabled
        scriptActions.add(new com.Norlarel.Scripting.SACheckActionEnabled(
                new String[] { "Favorites" }));

        // check properties on this panel
        scriptActions.add(new com.Norlarel.Scripting.SACheckProperty(new String[] { "Filename",
                "Filename Exists", "Title" }));

        // text entry
        scriptActions.add(new com.Norlarel.Scripting.SAEnterText("file/folder name"));

        // dialog to show
        dialogsToShow = new HashMap();
        // Both dialog names map to the same class. showDialog tells them apart by opening tab 0 or
        // tab 1.
        dialogsToShow.put("Browse Dialog",
                (fileBrowseDialogClass != null) ? fileBrowseDialogClass
                        : (fileBrowseDialogClass = loadClass("com.Norlarel.CommonDialogs.FileBrowseDialog")));
        dialogsToShow.put("Favorites Dialog",
                (fileBrowseDialogClass != null) ? fileBrowseDialogClass
                        : (fileBrowseDialogClass = loadClass("com.Norlarel.CommonDialogs.FileBrowseDialog")));
        scriptActions.add(new com.Norlarel.Scripting.SAShowDialog(dialogsToShow));

        // Held weakly, so the list can be collected when no caller keeps it.
        // getStaticScriptActions rebuilds it on demand.
        scriptActionsRef = new WeakReference(scriptActions);
    }

    /**
     * Return the list of scriptsable actions you can do on this component
     */
    public static ArrayList getStaticScriptActions() {
        ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
        while (scriptActions == null) {
            initActions();
            scriptActions = (ArrayList) scriptActionsRef.get();
        }
        return scriptActions;
    }

    /**
     * Returns the name to use to describe this component in a script
     */
    public static String getScriptableName() {
        return "File Selection Window";
    }

    /**
     * Change focus to the given window named <code>changeName</code>. The name is one of the name to use to
     * describe this component in a script
     */
    public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
        // "Previous" moves focus away (null). Any other name keeps focus on this control.
        if (changeName.equals("Previous")) {
            return null;
        } else {
            return this;
        }
    }

    /**
     * Show the dialog related to this actions dialog name, and return the new scriptable window which has
     * focus
     */
    public Scriptable showDialog(String dialogName, Class changeClass) {
        if (dialogName.equals("Browse Dialog")) {
            return showBrowseDialog(0, true, false);
        } else if (dialogName.equals("Favorites Dialog")) {
            return showBrowseDialog(1, true, false);
        }
        // Unknown dialog names show nothing and keep focus here.
        return this;
    }

    /**
     * Returns the control which is related to the given name
     */
    public java.awt.Component getControl(String controlName) {
        if (controlName.equals("file/folder name")) {
            return fileAdapterText;
        }
        return null;
    }

    /**
     * Get the value of the target property on this component
     */
    public String getPropertyValue(String propertyName) {
        if (propertyName.equals("Filename")) {
            return fileAdapterText.getText();
        }
        if (propertyName.equals("Title")) {
            return getName();
        }
        if (propertyName.equals("Filename Exists")) {
            if ((curFileAdapter != null) && curFileAdapter.exists()) {
                return "true";
            }
            return "false";
        }
        // Unknown property names yield null.
        return null;
    }

    public boolean isPropertyAString(String propertyName) {
        return true;
    }

    /**
     * Returns if the action with the given name is enabled in the UI. This can be checked before attempting
     * to actually do the action
     */
    public boolean isActionEnabled(String actionName) {
        // Tracks the static favorites setting shared by all selectors.
        if (actionName.equals("Favorites")) {
            return getRememberFavorites();
        } else {
            return true;
        }
    }

    /**
     * Cached classes looked up by name.
     */
    static Class actionListenerClass, fileBrowseDialogClass;

    /**
     * Looks up a Class by name.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need not handle a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
