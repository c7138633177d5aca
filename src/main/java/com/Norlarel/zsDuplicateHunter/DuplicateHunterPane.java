/*
 * The main window's content: it collects the folders to search, lets the user pick a saved option
 * set, runs a duplicate hunt on a background thread, shows the results in a JTable backed by
 * DuplicateResultsTable, and starts deletions, ignores and link replacements through
 * DeleteIgnoreThread. Menu items, popup items, the deletion combo and its start button all share
 * the same ResultsAction objects, so enabling or marking one action updates every control built
 * from it. updateActionStates is the one place that recomputes enablement; it is called after each
 * state change and moves itself onto the event-dispatch thread. Hunts and deletions share one
 * ProgressModel, and dialogs shown without blocking report back through dialogClosed, which lets
 * scripts drive them.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.CommonDialogs.FileBrowseDialog;
import com.Norlarel.CommonDialogs.FileFavoriteTableManager;
import com.Norlarel.CommonDialogs.FindDialog;
import com.Norlarel.DuplicateHunter.DuplicateGroup;
import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Image.ExpandableIndentedIcon;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.CancellableProgressBar;
import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.DialogCloseListener;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.ProgressModel;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The content of the main window: the folders to search, the duplicate hunt options, the results
 * table with its View and Results menus, and the deletion controls.
 */
public class DuplicateHunterPane extends JPanel implements DialogCloseListener {
	/** Where the "Add Folder" browse dialog keeps its favorites. */
	private static final String favoritesLocation = "norlarel/zsDuplicateHunter/favorites";
	/** The most files or folders opened in a viewer by one action. */
	private static final int maxFilesToOpen = 10;

	/**
	 * The hunt engine; it holds the folders, the option set and the duplicate groups that
	 * updateHunter, startDuplicateHunt and the session methods read and write.
	 */
	public DuplicateHunter hunter = new DuplicateHunter();
	/**
	 * Serves as the table model, the String renderer, the drag source handler's data and a
	 * deletion-finished listener, so all result views go through this one object.
	 */
	public DuplicateResultsTable duplicateResults = new DuplicateResultsTable();
	public JTable resultsTable;
	/**
	 * Items are DuplicateHunterOptions objects; the selection is copied into the hunter when
	 * chosen and again by updateHunter.
	 */
	public JComboBox optionsList;
	/**
	 * Items are ResultsAction deletion methods; their toString returns the action name, which is
	 * what the combo shows.
	 */
	public JComboBox deleteActions;
	public JList foldersToSearch;
	public JButton startHuntButton;
	/**
	 * Starts at the system's default directory; saveCSV and saveXML move it to the folder of the
	 * last file written, and report prompts start there.
	 */
	public String defaultResultsPath = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
	public DuplicateHunterReportOptions reportOptions = new DuplicateHunterReportOptions();

	/** Set by the options frame; the arguments of DuplicateHunter.findDuplicates. */
	public int progressCalculationMethod = DuplicateHunter.PROGRESS_PRIOR_TO_DUPLICATE_HUNT;
	/**
	 * Used both as the hunt thread's priority and as an argument to findDuplicates.
	 */
	public int huntPriority = Thread.NORM_PRIORITY;
	/**
	 * Read by updateActionStates to show or hide the description under the Deletion Method list.
	 */
	public boolean showDeletionMethodDetails = true;

	/**
	 * Each action object backs a View or Results menu item, a popup item, or a combo entry, so its
	 * enabled and selected state is shared by all of them.
	 */
	public ResultsAction collapseAllAction, expandAllAction, expandChildrenAction, findAction;
	public ResultsAction openAction, openContainingFolderAction, openFoldersContainingDupsAction;
	public ResultsAction selectGroupAction, selectGroupExceptCurrentAction, deselectAllAction, deselectGroupAction;
	public ResultsAction sortNumDuplicatesAction, sortSizeNameCRCAction;
	public ResultsAction sortFilesTimeAscendingAction, sortFilesTimeDescendingAction, sortFilesNameAction;
	public ResultsAction viewDuplicatesByGroupAction, viewDuplicatesByPathAction;
	public ResultsAction showAllAction, showDuplicatesOnlyAction, showUniqueOnlyAction;
	public ResultsAction deleteAction, deleteAllButNewestAction, deleteAllButOldestAction, deleteAllButFirstAction;
	public ResultsAction deleteAllDuplicatesAction, deleteDuplicatesOfFilesInFolderAction, deleteDuplicatedFilesInFolderAction;
	public ResultsAction ignoreGroupAction, ignoreGroupAndDuplicatesAction;
	public ResultsAction replaceSelectedAndDuplicatesWithLinksAction, replaceDuplicatesWithLinkToSelectedAction;
	/**
	 * Runs whichever method is selected in deleteActions rather than a fixed one.
	 */
	public ResultsAction startDeleteAction;

	/**
	 * Holds AbstractFileAdapter folders; addFolderToSearch keeps it free of null and equal
	 * entries.
	 */
	private DefaultListModel folderModel = new DefaultListModel();
	private JButton addFolderButton, removeFoldersButton, clearFoldersButton;
	/**
	 * Shows the SHORT_DESCRIPTION of the selected deletion method.
	 */
	private JLabel deletionMethodDetails = new JLabel();
	/** Cached at construction: getProgressModel blocks while a hunt holds the hunter's lock. */
	private ProgressModel progressModel;
	private CancellableProgressBar progressBar;
	private JMenu viewMenu, resultsMenu;
	private JPopupMenu resultsPopup = new JPopupMenu();
	/**
	 * Volatile because the hunt thread writes it and the event thread, including the polling in
	 * waitForDuplicateHuntToFinish, reads it.
	 */
	private volatile boolean huntInProgress = false;
	/**
	 * The most recent deletion; replaced on each startDeletion and null until the first one.
	 */
	private DeleteIgnoreThread deleteThread;
	/**
	 * Set while updateOptionsList swaps the combo's model so its listener does not push options
	 * into the hunter mid-swap.
	 */
	private boolean updatingOptionsList = false;

	public DuplicateHunterPane(int edition, String version, boolean addSpacer, Action optionsAction) {
		super();
		progressModel = hunter.getProgressModel();
		// Order matters: setupInterface builds menus and the deletion combo from the actions,
		// updateOptionsList writes to optionsList, and updateActionStates needs every control to
		// exist.
		initActions();
		setupInterface(addSpacer, optionsAction);
		updateOptionsList();
		updateActionStates();
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

	public void finalize() throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	private void initActions() {
		collapseAllAction = new ResultsAction(this, "Collapse All", ResultsAction.COLLAPSE_ALL);
		expandAllAction = new ResultsAction(this, "Expand All", ResultsAction.EXPAND_ALL);
		expandChildrenAction = new ResultsAction(this, "Expand Children", ResultsAction.EXPAND_CHILDREN);
		findAction = new ResultsAction(this, "Find", ResultsAction.FIND);
		openAction = new ResultsAction(this, "Open in Viewer", ResultsAction.OPEN);
		openContainingFolderAction = new ResultsAction(this, "Open Containing Folder", ResultsAction.OPEN_CONTAINING_FOLDER);
		openFoldersContainingDupsAction = new ResultsAction(this, "Open Folders Containing Duplicates", ResultsAction.OPEN_FOLDERS_CONTAINING_DUPLICATES);
		selectGroupAction = new ResultsAction(this, "Select All Files in Group", ResultsAction.SELECT_GROUP);
		selectGroupExceptCurrentAction = new ResultsAction(this, "Select All Files in Group Except Current", ResultsAction.SELECT_GROUP_EXCEPT_CURRENT);
		deselectAllAction = new ResultsAction(this, "Deselect All Files", ResultsAction.DESELECT_ALL);
		deselectGroupAction = new ResultsAction(this, "Deselect All Files in Group", ResultsAction.DESELECT_GROUP);
		sortNumDuplicatesAction = new ResultsAction(this, "Sort Results by Number of Duplicates", ResultsAction.SORT_NUM_DUPLICATES);
		sortSizeNameCRCAction = new ResultsAction(this, "Sort Results by Grouping Information", ResultsAction.SORT_GROUPING_INFORMATION);
		sortFilesTimeAscendingAction = new ResultsAction(this, "Sort Files by Time Ascending", ResultsAction.SORT_FILES_TIME_ASCENDING);
		sortFilesTimeDescendingAction = new ResultsAction(this, "Sort Files by Time Descending", ResultsAction.SORT_FILES_TIME_DESCENDING);
		sortFilesNameAction = new ResultsAction(this, "Sort Files by Name", ResultsAction.SORT_FILES_NAME);
		viewDuplicatesByGroupAction = new ResultsAction(this, "View Duplicates by Group", ResultsAction.VIEW_BY_GROUP);
		viewDuplicatesByPathAction = new ResultsAction(this, "View Duplicates by Path", ResultsAction.VIEW_BY_PATH);
		showAllAction = new ResultsAction(this, "Show All Files", ResultsAction.SHOW_ALL);
		showDuplicatesOnlyAction = new ResultsAction(this, "Show Duplicates Only", ResultsAction.SHOW_DUPLICATES_ONLY);
		showUniqueOnlyAction = new ResultsAction(this, "Show Unique Only", ResultsAction.SHOW_UNIQUE_ONLY);

		// The four-argument form stores the description as SHORT_DESCRIPTION, which
		// deletionMethodDetails shows and which menu items built from the action use as their
		// tooltip.
		deleteAction = new ResultsAction(this, "Delete Selected Files", DeleteIgnoreThread.DELETE_SELECTED,
				"Deletes the selected files and folders.");
		deleteDuplicatesOfFilesInFolderAction = new ResultsAction(this, "Keep Files In This Folder Delete Duplicates Elsewhere", DeleteIgnoreThread.DELETE_DUPLICATES_OF_FILES,
				"Keeps the files in the selected folders and deletes their duplicates located in other folders.");
		deleteDuplicatedFilesInFolderAction = new ResultsAction(this, "Delete All Files In This Folder Which Have Duplicates", DeleteIgnoreThread.DELETE_DUPLICATED_FILES,
				"Deletes the files in the selected folders which have a duplicate in another folder.");
		deleteAllDuplicatesAction = new ResultsAction(this, "Delete All Duplicates of File", DeleteIgnoreThread.DELETE_ALL_DUPLICATES,
				"Deletes every duplicate of the selected files and keeps the selected files.");
		deleteAllButNewestAction = new ResultsAction(this, "Delete All Duplicates Except Newest", DeleteIgnoreThread.DELETE_ALL_BUT_NEWEST,
				"Deletes every file of the selected groups except the newest one.");
		deleteAllButOldestAction = new ResultsAction(this, "Delete All Duplicates Except Oldest", DeleteIgnoreThread.DELETE_ALL_BUT_OLDEST,
				"Deletes every file of the selected groups except the oldest one.");
		deleteAllButFirstAction = new ResultsAction(this, "Delete All Duplicates Except First", DeleteIgnoreThread.DELETE_ALL_BUT_FIRST,
				"Deletes every file of the selected groups except the first one listed.");
		replaceSelectedAndDuplicatesWithLinksAction = new ResultsAction(this, "Replace Selected and Duplicates of Selected With Links", DeleteIgnoreThread.REPLACE_SELECTED_AND_DUPLICATES_WITH_LINKS,
				"Replaces the selected files and their duplicates with links, following the link creation rules.");
		replaceDuplicatesWithLinkToSelectedAction = new ResultsAction(this, "Replace Duplicates With a Link to Selected", DeleteIgnoreThread.REPLACE_DUPLICATES_WITH_LINK_TO_SELECTED,
				"Replaces every duplicate of the selected files with a link to the selected file.");
		ignoreGroupAction = new ResultsAction(this, "Ignore Selected", DeleteIgnoreThread.IGNORE_ITEM,
				"Removes the selected items from the results without changing any file.");
		ignoreGroupAndDuplicatesAction = new ResultsAction(this, "Ignore Selected and Duplicates of Selected", DeleteIgnoreThread.IGNORE_ITEM_AND_DUPLICATES,
				"Removes the selected items and their duplicates from the results without changing any file.");
		startDeleteAction = new ResultsAction(this, "Start Deletion", ResultsAction.START_DELETION);

		// Needs every view action to exist, so it runs last to give the radio items their initial
		// marks.
		updateViewSelections();
	}

	/**
	 * Marks the sort, view and filter actions that match the results table, which keeps the
	 * View menu's radio items in step when a script changes the view.
	 */
	void updateViewSelections() {
		// Sort method 0 and 1 and file sort method 0, 1 and 2 are the numbers doAction passes to
		// the table for the matching actions.
		int sortMethod = duplicateResults.getSortMethod();
		int fileSortMethod = duplicateResults.getFileSortMethod();
		int displayType = duplicateResults.getDisplayType();
		int resultsToShow = duplicateResults.getResultsToShow();
		// Radio items built from these actions follow SELECTED_KEY; if the table reports a number
		// outside those listed, no item in that group is marked.
		sortNumDuplicatesAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(sortMethod == 0));
		sortSizeNameCRCAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(sortMethod == 1));
		sortFilesTimeAscendingAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(fileSortMethod == 0));
		sortFilesTimeDescendingAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(fileSortMethod == 1));
		sortFilesNameAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(fileSortMethod == 2));
		viewDuplicatesByGroupAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(displayType == DuplicateResultsTable.DISPLAY_DUPLICATES_BY_GROUP));
		viewDuplicatesByPathAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(displayType == DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH));
		showAllAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(resultsToShow == DuplicateResultsTable.SHOW_ALL_RESULTS));
		showDuplicatesOnlyAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(resultsToShow == DuplicateResultsTable.SHOW_DUPLICATE_RESULTS_ONLY));
		showUniqueOnlyAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(resultsToShow == DuplicateResultsTable.SHOW_UNIQUE_RESULTS_ONLY));
	}

	private void setupInterface(boolean addSpacer, Action optionsAction) {
		setLayout(new GridBagLayout());
		// Incremented after each section is placed, so the folder, hunt, results, deletion and
		// progress panels take rows 0 to 4.
		int curRow = 0;

		// Folders to search
		JPanel folderPanel = new JPanel(new GridBagLayout());
		GUIUtil.addLabelToGridBag(folderPanel, "Folders To Search", 0, 0, GUIUtil.getResizeHorizontalConstraints(4, 1.0));
		foldersToSearch = new JList(folderModel);
		foldersToSearch.setName("Folders To Search");
		foldersToSearch.setVisibleRowCount(4);
		foldersToSearch.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Keeps the Remove Selected button in step with the folder selection.
				updateActionStates();
			}
		});
		GUIUtil.addToGridBagInScrollPane(folderPanel, foldersToSearch, 0, 1, GUIUtil.getResizeBothConstraints(4, 1));
		addFolderButton = new JButton("Add Folder...");
		addFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button shows the browse dialog modally; scripts use
				// showAddFolderToSearchDialog, which does not block.
				showAddFolderDialog(true);
			}
		});
		GUIUtil.addToGridBag(folderPanel, addFolderButton, 0, 2, GUIUtil.getResizeNoneConstraints());
		removeFoldersButton = new JButton("Remove Selected");
		removeFoldersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelectedFolders();
			}
		});
		GUIUtil.addToGridBag(folderPanel, removeFoldersButton, 1, 2, GUIUtil.getResizeNoneConstraints());
		clearFoldersButton = new JButton("Clear");
		clearFoldersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearFoldersToSearch();
			}
		});
		GUIUtil.addToGridBag(folderPanel, clearFoldersButton, 2, 2, GUIUtil.getResizeNoneConstraints());
		// An empty label that takes the extra width pushes the three buttons to the left.
		GUIUtil.addLabelToGridBag(folderPanel, "", 3, 2, GUIUtil.getResizeHorizontalConstraints());
		GUIUtil.addToGridBag(this, folderPanel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

		// Duplicate hunt options and the start button
		JPanel huntPanel = new JPanel(new GridBagLayout());
		GUIUtil.addLabelToGridBag(huntPanel, "Duplicate Hunt Options", 0, 0, GUIUtil.getResizeNoneConstraints());
		optionsList = new JComboBox();
		optionsList.setName("Duplicate Hunt Options");
		optionsList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null selection happens when no saved option sets exist; it is ignored so the
				// hunter keeps its options.
				if (!updatingOptionsList && optionsList.getSelectedItem() != null) {
					hunter.setOptions((DuplicateHunterOptions) optionsList.getSelectedItem());
				}
			}
		});
		GUIUtil.addToGridBag(huntPanel, optionsList, 1, 0, GUIUtil.getResizeHorizontalConstraints());
		GUIUtil.addToGridBag(huntPanel, new JButton(optionsAction), 2, 0, GUIUtil.getResizeNoneConstraints());
		startHuntButton = new JButton("Find Duplicates");
		startHuntButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startDuplicateHunt();
			}
		});
		GUIUtil.addToGridBag(huntPanel, startHuntButton, 3, 0, GUIUtil.getResizeNoneConstraints());
		GUIUtil.addToGridBag(this, huntPanel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

		// Results
		resultsTable = new JTable(duplicateResults);
		resultsTable.setName("Duplicate Hunt Results");
		resultsTable.setDefaultRenderer(String.class, duplicateResults);
		resultsTable.setShowGrid(false);
		// The second column gets a preferred width of 150 and is capped at 250; the rest of the
		// width goes to the other columns.
		TableColumn timeColumn = resultsTable.getColumnModel().getColumn(1);
		timeColumn.setPreferredWidth(150);
		timeColumn.setMaxWidth(250);
		resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the events fired while a selection is still being dragged, so states are
				// recomputed once per finished change.
				if (!e.getValueIsAdjusting()) {
					updateActionStates();
				}
			}
		});
		resultsTable.addMouseListener(new ResultsMouseListener());
		// The recognizer starts drags from the results table and hands them to
		// DHResultsTransferHandler.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(resultsTable,
				DnDConstants.ACTION_MOVE, new DHResultsTransferHandler(duplicateResults));
		GUIUtil.addToGridBagInScrollPane(this, resultsTable, 0, curRow++, GUIUtil.getResizeBothConstraints(1, 1));

		// Deletion method
		JPanel deletePanel = new JPanel(new GridBagLayout());
		GUIUtil.addLabelToGridBag(deletePanel, "Deletion Method", 0, 0, GUIUtil.getResizeNoneConstraints());
		// These are the same action objects as in the Results menu, so an entry's enabled state
		// matches its menu item.
		deleteActions = new JComboBox(new Object[] {deleteAction, deleteDuplicatesOfFilesInFolderAction,
				deleteDuplicatedFilesInFolderAction, deleteAllDuplicatesAction, deleteAllButNewestAction,
				deleteAllButOldestAction, deleteAllButFirstAction, replaceSelectedAndDuplicatesWithLinksAction,
				replaceDuplicatesWithLinkToSelectedAction});
		deleteActions.setName("Deletion Method");
		deleteActions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateActionStates();
			}
		});
		GUIUtil.addToGridBag(deletePanel, deleteActions, 1, 0, GUIUtil.getResizeHorizontalConstraints());
		GUIUtil.addToGridBag(deletePanel, new JButton(startDeleteAction), 2, 0, GUIUtil.getResizeNoneConstraints());
		GUIUtil.addToGridBag(deletePanel, deletionMethodDetails, 0, 1, GUIUtil.getResizeHorizontalConstraints(3, 1.0));
		GUIUtil.addToGridBag(this, deletePanel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

		// Progress of hunts and deletions
		JPanel progressPanel = new JPanel(new GridBagLayout());
		// Shows the same model that hunts and deletions update, and its button cancels whichever
		// is running.
		progressBar = new CancellableProgressBar(progressModel, ResourceLoader.getInstance().getResourceAsIcon("cancel.gif"));
		GUIUtil.addToGridBag(progressPanel, progressBar, 0, 0, GUIUtil.getResizeHorizontalConstraints());
		if (addSpacer) {
			// Leaves room for the grow box in the window's corner.
			GUIUtil.addLabelToGridBag(progressPanel, "    ", 1, 0, GUIUtil.getResizeNoneConstraints());
		}
		GUIUtil.addToGridBag(this, progressPanel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

		// Menus, built once from the shared actions
		viewMenu = new JMenu("View");
		viewMenu.setMnemonic('V');
		viewMenu.add(new JMenuItem(expandAllAction));
		viewMenu.add(new JMenuItem(collapseAllAction));
		viewMenu.add(new JMenuItem(expandChildrenAction));
		viewMenu.addSeparator();
		addRadioItems(viewMenu, new Action[] {sortNumDuplicatesAction, sortSizeNameCRCAction});
		viewMenu.addSeparator();
		addRadioItems(viewMenu, new Action[] {sortFilesTimeAscendingAction, sortFilesTimeDescendingAction, sortFilesNameAction});
		viewMenu.addSeparator();
		addRadioItems(viewMenu, new Action[] {viewDuplicatesByGroupAction, viewDuplicatesByPathAction});
		viewMenu.addSeparator();
		addRadioItems(viewMenu, new Action[] {showAllAction, showDuplicatesOnlyAction, showUniqueOnlyAction});
		viewMenu.addSeparator();
		viewMenu.add(new JMenuItem(findAction));

		resultsMenu = new JMenu("Results");
		resultsMenu.setMnemonic('R');
		// Null entries mark separators; the list is walked once to fill both the Results menu and
		// the popup.
		Action[] resultsActions = new Action[] {openAction, openContainingFolderAction, openFoldersContainingDupsAction, null,
				selectGroupAction, selectGroupExceptCurrentAction, deselectAllAction, deselectGroupAction, null,
				ignoreGroupAction, ignoreGroupAndDuplicatesAction, null,
				deleteAction, deleteDuplicatesOfFilesInFolderAction, deleteDuplicatedFilesInFolderAction,
				deleteAllDuplicatesAction, deleteAllButNewestAction, deleteAllButOldestAction, deleteAllButFirstAction,
				replaceSelectedAndDuplicatesWithLinksAction, replaceDuplicatesWithLinkToSelectedAction};
		for (int i = 0; i < resultsActions.length; i++) {
			if (resultsActions[i] == null) {
				resultsMenu.addSeparator();
				resultsPopup.addSeparator();
			} else {
				// A separate menu item is made for the menu and for the popup, since a Swing
				// component can have only one parent, but both share the action.
				resultsMenu.add(new JMenuItem(resultsActions[i]));
				resultsPopup.add(new JMenuItem(resultsActions[i]));
			}
		}
	}

	private void addRadioItems(JMenu menu, Action[] actions) {
		// A new ButtonGroup per call makes each separator-delimited set of radio items exclusive
		// on its own.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < actions.length; i++) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(actions[i]);
			group.add(item);
			menu.add(item);
		}
	}

	JMenu getViewMenu() {
		return viewMenu;
	}

	JMenu getResultsMenu() {
		return resultsMenu;
	}

	DuplicateHunter getHunter() {
		return hunter;
	}

	boolean isHuntInProgress() {
		return huntInProgress;
	}

	private boolean isDeletionInProgress() {
		// False before the first deletion and once the last one has finished.
		return deleteThread != null && !deleteThread.isFinished();
	}

	private JFrame getParentFrame() {
		// Falls back to the application frame when the pane is not inside a JFrame, such as before
		// it is shown.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof JFrame) {
			return (JFrame) window;
		}
		return ApplicationFrame.getApplicationInstance();
	}

	/**
	 * Enables each control and action for the current hunt, deletion, selection and results.
	 */
	void updateActionStates() {
		// The hunt thread and the deletion listener call this too, so off the event thread the
		// call is queued there and returns at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateActionStates();
				}
			});
			return;
		}
		// Example: while a deletion runs, idle is false, so Find Duplicates and every result
		// action are disabled, but the folder list stays editable because only a hunt locks it.
		boolean idle = !huntInProgress && !isDeletionInProgress();
		int[] selectedRows = resultsTable.getSelectedRows();
		// getSelectedRow gives the lowest selected row, or -1 when nothing is selected.
		int currentRow = resultsTable.getSelectedRow();
		// Includes idle, so every action gated on rowsSelected is also off while work is running.
		boolean rowsSelected = idle && selectedRows.length > 0;
		boolean groupSelected = false;
		// True if any selected row is a group row rather than a file row.
		for (int i = 0; i < selectedRows.length; i++) {
			if (duplicateResults.getGroupForRow(selectedRows[i]) != null) {
				groupSelected = true;
			}
		}
		// Also false whenever rowsSelected is false, without asking the table.
		boolean foldersSelected = rowsSelected && duplicateResults.getNumSelectedFolders(selectedRows) > 0;

		startHuntButton.setEnabled(idle);
		optionsList.setEnabled(idle);
		foldersToSearch.setEnabled(!huntInProgress);
		addFolderButton.setEnabled(!huntInProgress);
		removeFoldersButton.setEnabled(!huntInProgress && foldersToSearch.getSelectedIndices().length > 0);
		clearFoldersButton.setEnabled(!huntInProgress && folderModel.getSize() > 0);

		collapseAllAction.setEnabled(idle);
		expandAllAction.setEnabled(idle);
		// Only a group row in the lowest selected position can be expanded.
		expandChildrenAction.setEnabled(idle && duplicateResults.getGroupForRow(currentRow) != null);
		findAction.setEnabled(idle);
		openAction.setEnabled(rowsSelected);
		openContainingFolderAction.setEnabled(rowsSelected);
		openFoldersContainingDupsAction.setEnabled(rowsSelected && groupSelected);
		selectGroupAction.setEnabled(rowsSelected);
		selectGroupExceptCurrentAction.setEnabled(rowsSelected);
		deselectAllAction.setEnabled(rowsSelected);
		deselectGroupAction.setEnabled(rowsSelected);
		ResultsAction[] viewActions = new ResultsAction[] {sortNumDuplicatesAction, sortSizeNameCRCAction,
				sortFilesTimeAscendingAction, sortFilesTimeDescendingAction, sortFilesNameAction,
				viewDuplicatesByGroupAction, viewDuplicatesByPathAction, showAllAction, showDuplicatesOnlyAction,
				showUniqueOnlyAction};
		for (int i = 0; i < viewActions.length; i++) {
			viewActions[i].setEnabled(idle);
		}
		ResultsAction[] deletionActions = new ResultsAction[] {deleteAction, deleteAllButNewestAction,
				deleteAllButOldestAction, deleteAllButFirstAction, deleteAllDuplicatesAction, ignoreGroupAction,
				ignoreGroupAndDuplicatesAction, replaceSelectedAndDuplicatesWithLinksAction,
				replaceDuplicatesWithLinkToSelectedAction};
		for (int i = 0; i < deletionActions.length; i++) {
			deletionActions[i].setEnabled(rowsSelected);
		}
		// These two work only on folders, which are shown when viewing by path.
		deleteDuplicatesOfFilesInFolderAction.setEnabled(foldersSelected);
		deleteDuplicatedFilesInFolderAction.setEnabled(foldersSelected);

		ResultsAction selectedMethod = (ResultsAction) deleteActions.getSelectedItem();
		// The start button follows the chosen method: for example, with the first folder method
		// chosen and only file rows selected, foldersSelected is false, so both that method and
		// Start Deletion are disabled.
		startDeleteAction.setEnabled(selectedMethod != null && selectedMethod.isEnabled());
		deleteActions.setEnabled(idle);
		if (selectedMethod != null) {
			// The label keeps its last text when the combo has no selection.
			deletionMethodDetails.setText((String) selectedMethod.getValue(Action.SHORT_DESCRIPTION));
		}
		deletionMethodDetails.setVisible(showDeletionMethodDetails);
	}

	//
	// Folders to search
	//
	void addFolderToSearch(AbstractFileAdapter folder) {
		// Relies on the adapter's equals, so adding a folder already listed changes nothing.
		if (folder != null && !folderModel.contains(folder)) {
			folderModel.addElement(folder);
		}
		updateActionStates();
	}

	void removeSelectedFolders() {
		int[] selected = foldersToSearch.getSelectedIndices();
		// Removing from the highest index down keeps the remaining indices valid: with rows 1 and
		// 3 selected, 3 goes first; going upward, removing 1 would shift 3 to 2.
		for (int i = selected.length - 1; i >= 0; i--) {
			folderModel.remove(selected[i]);
		}
		updateActionStates();
	}

	void clearFoldersToSearch() {
		folderModel.clear();
		updateActionStates();
	}

	/**
	 * Shows the browse dialog for a folder to search without blocking and returns it, so a script
	 * can drive it. The folder is added when the dialog is closed with OK.
	 */
	Scriptable showAddFolderToSearchDialog() {
		return showAddFolderDialog(false);
	}

	private FileBrowseDialog showAddFolderDialog(boolean showModal) {
		FileBrowseDialog dialog = new FileBrowseDialog(getParentFrame(), "Folder to Search",
				FileFavoriteTableManager.getInstance().getFavoritesTable(favoritesLocation), false, false);
		// The empty list is passed back to dialogClosed, which adds the chosen folder and unloads
		// the dialog for both modal and non-modal use.
		dialog.addDialogCloseListener(this, new ArrayList());
		// When modal, setVisible blocks until the dialog closes; otherwise it returns at once and
		// the dialog is returned to the caller.
		dialog.setModal(showModal);
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Copies the folders and the selected option set into the hunter.
	 */
	void updateHunter() {
		// A fresh list each time, in the order shown, so the hunter always sees exactly the
		// current folder list.
		AbstractFileAdapterList folders = new AbstractFileAdapterList();
		for (int i = 0; i < folderModel.getSize(); i++) {
			folders.add((AbstractFileAdapter) folderModel.getElementAt(i));
		}
		hunter.setDirectoriesToSearch(folders);
		if (optionsList.getSelectedItem() != null) {
			hunter.setOptions((DuplicateHunterOptions) optionsList.getSelectedItem());
		}
	}

	//
	// Duplicate hunt options
	//
	/**
	 * Reloads the saved duplicate hunt option sets and selects the hunter's current options.
	 */
	void updateOptionsList() {
		updatingOptionsList = true;
		try {
			Object[] savedOptions = SavedOptionManager.getInstance().getSavedOptions(DuplicateHunterOptions.duplicateHuntOptionType).toArray();
			// The hunter's own object, which may be a copy loaded from a session, stands in place of
			// the saved option of the same name, so the hunt uses exactly these settings.
			int index = Arrays.asList(savedOptions).indexOf(hunter.getOptions());
			if (index != -1) {
				savedOptions[index] = hunter.getOptions();
			}
			DefaultComboBoxModel model = new DefaultComboBoxModel(savedOptions);
			// With no match, DefaultComboBoxModel selects its first item, and the next
			// updateHunter copies that set into the hunter.
			if (index != -1) {
				model.setSelectedItem(hunter.getOptions());
			}
			// Any action events fired while the model is replaced are ignored by the
			// updatingOptionsList guard.
			optionsList.setModel(model);
		} finally {
			// Cleared in finally so a failure while loading saved options does not leave the combo
			// listener switched off.
			updatingOptionsList = false;
		}
		updateActionStates();
	}

	//
	// The duplicate hunt
	//
	void startDuplicateHunt() {
		// Checked on the calling thread; the flag is set before the worker starts, so a second
		// click cannot start another hunt.
		if (huntInProgress) {
			return;
		}
		// Copies the current folders and option set into the hunter before the hunt reads them.
		updateHunter();
		// The model is shared with deletions, and a cancelled deletion leaves it cancelled.
		progressModel.setCancelled(false);
		// Set before the thread starts so updateActionStates disables the controls at once and
		// waiters see the hunt as running.
		huntInProgress = true;
		updateActionStates();
		Thread huntThread = new Thread("Duplicate Hunt") {
			public void run() {
				String message = null;
				Exception error = null;
				try {
					hunter.findDuplicates(progressCalculationMethod, huntPriority);
				} catch (IllegalArgumentException iae) {
					// An IllegalArgumentException carries a message for the user and is shown as
					// plain text; any other exception is shown as an error dialog.
					message = iae.getMessage();
				} catch (Exception e) {
					error = e;
				} finally {
					// Loaded on this thread, so a script waiting on the event thread still sees
					// the hunt finish.
					duplicateResults.setDuplicateGroups(hunter.getDuplicateGroups(), hunter.getDuplicateGroupsByPath());
					// Cleared only after the results are loaded, so a caller that sees the flag
					// drop also sees the new results.
					huntInProgress = false;
					updateActionStates();
				}
				// Shown after the hunt has finished, which a script may be waiting for on the event thread.
				if (message != null) {
					progressModel.setStatusText(message);
					ErrorUtils.showMessage(message);
				}
				if (error != null) {
					ErrorDialog.showException("DuplicateHunterPane:startDuplicateHunt", error);
				}
			}
		};
		// The thread's priority matches the value also passed to findDuplicates.
		huntThread.setPriority(huntPriority);
		huntThread.start();
	}

	/**
	 * Waits on the calling thread, which may be the event thread, until the hunt and the loading
	 * of its results finish. Returns false if they did not finish within the time.
	 */
	boolean waitForDuplicateHuntToFinish(int maxTimeMillis) {
		long endTime = System.currentTimeMillis() + maxTimeMillis;
		// Polls every 100 ms; with 1000 ms it checks about ten times. While it sleeps on the event
		// thread the interface does not repaint.
		while (huntInProgress && System.currentTimeMillis() < endTime) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				// An interrupt ends the wait early, and the return value reports whether the hunt
				// had finished by then.
				break;
			}
		}
		return !huntInProgress;
	}

	/**
	 * Cancels a running hunt or deletion without asking.
	 */
	void stopWorkerThreads() {
		// Only sets the shared cancelled flag; the hunt thread stops when it next checks it.
		if (huntInProgress && progressModel.isCancelable()) {
			progressModel.setCancelled(true);
		}
		if (isDeletionInProgress()) {
			deleteThread.cancelDeletion();
		}
	}

	void clearResults() {
		hunter.clearResults();
		// Reloads the table from the hunter's now empty groups so the view matches the hunter.
		duplicateResults.setDuplicateGroups(hunter.getDuplicateGroups(), hunter.getDuplicateGroupsByPath());
		updateActionStates();
	}

	//
	// Deletion and ignore
	//
	DeleteIgnoreThread startDeletion(int actionType, boolean fromScript, String expectedFilesToDelete,
			boolean validateFilesToDelete, boolean expectFilesToBeDeletedPermanently,
			String expectedFilesToReplaceWithLinks, boolean validateFilesToReplaceWithLinks,
			String expectedFilesNotDeleted, boolean validateFilesNotDeleted) {
		// The selected rows are captured now, so changes to the selection after the start do not
		// affect this deletion.
		DeleteIgnoreThread thread = new DeleteIgnoreThread(actionType, getParentFrame(), resultsTable.getSelectedRows(),
				progressModel, duplicateResults, fromScript, expectedFilesToDelete, validateFilesToDelete,
				expectFilesToBeDeletedPermanently, expectedFilesToReplaceWithLinks, validateFilesToReplaceWithLinks,
				expectedFilesNotDeleted, validateFilesNotDeleted);
		// The results table is told first so it can update its rows when the deletion ends.
		thread.addDeleteIgnoreFinishedListener(duplicateResults);
		thread.addDeleteIgnoreFinishedListener(new DeleteIgnoreFinishedListener() {
			public void deleteIgnoreFinished(DeleteIgnoreFinishedEvent event) {
				// The thread counts as finished only after its listeners have been told.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateActionStates();
					}
				});
			}
		});
		// Stored before updateActionStates so isDeletionInProgress already reports true and the
		// controls are disabled.
		deleteThread = thread;
		updateActionStates();
		// Started only after both listeners are added, so the finished notice cannot be missed.
		thread.start();
		return thread;
	}

	//
	// Output
	//
	DuplicateHunterReportOptionsDialog doReport(boolean forPrinting, boolean showPrompts, boolean showModal,
			File resultsFile, boolean showResultsIfNotPrompting) {
		// Without prompts the report is written straight to resultsFile, or nothing happens if it
		// is null, and no dialog is returned.
		if (!showPrompts) {
			saveHTML(resultsFile, showResultsIfNotPrompting);
			return null;
		}
		DuplicateHunterReportOptionsDialog dialog = new DuplicateHunterReportOptionsDialog(getParentFrame(), reportOptions, forPrinting);
		if (!showModal) {
			// The file travels in the listener parameters; dialogClosed reads it back from index 0
			// once the dialog is closed.
			ArrayList parameters = new ArrayList();
			parameters.add(resultsFile);
			dialog.addDialogCloseListener(this, parameters);
			dialog.setModal(false);
			dialog.setVisible(true);
			return dialog;
		}
		// Modal: setVisible blocks until the user closes the options dialog.
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			return dialog;
		}
		if (resultsFile == null) {
			// Prompts only when the caller gave no file; cancelling the prompt gives null, which
			// skips saving.
			resultsFile = IOUtil.promptUserForSaveFileName(this, "Select File to Save Report to", "html", defaultResultsPath, false);
		}
		if (resultsFile != null) {
			saveHTML(resultsFile, reportOptions.viewAfterCreation);
		}
		return dialog;
	}

	private void saveHTML(File resultsFile, boolean showResults) {
		if (resultsFile == null) {
			return;
		}
		// The monitor's range is 0 to 100; HtmlReportThread updates it from its own thread.
		ProgressMonitor monitor = new ProgressMonitor(this, "Saving HTML Report", "", 0, 100);
		new HtmlReportThread(this, resultsFile.getAbsoluteFile(), monitor, showResults).start();
	}

	void saveCSV(File file) {
		if (file == null) {
			return;
		}
		// Remembered so the next report or export prompt starts in this folder.
		defaultResultsPath = file.getAbsoluteFile().getParent();
		// While a hunt runs the range is 0 to 0 and the hunter's groups are not read; otherwise it
		// is one step per duplicate group.
		int numGroups = huntInProgress ? 0 : hunter.getDuplicateGroups().size();
		ProgressMonitor monitor = new ProgressMonitor(this, "Exporting to CSV", "", 0, numGroups);
		new CsvSaveThread(this, file, monitor).start();
	}

	void saveXML(File file) {
		if (file == null) {
			return;
		}
		defaultResultsPath = file.getAbsoluteFile().getParent();
		ProgressMonitor monitor = new ProgressMonitor(this, "Saving Results to XML", "", 0, 100);
		new DisplayTypeXmlSaveThread(this, file, monitor).start();
	}

	/**
	 * Saves the folders and options, without results, as a session.
	 */
	void saveSession(File file) {
		// A range of 0 to 2 gives the save thread two steps to report.
		ProgressMonitor monitor = new ProgressMonitor(this, "Saving session", "", 0, 2);
		new XmlSaveThread(this, file, monitor).start();
	}

	/**
	 * Loads the folders and options of a session; throws if the file is not a valid session.
	 */
	void loadSession(File file) throws Exception {
		if (huntInProgress) {
			// Checked first so a session cannot change the folders or options a running hunt is
			// using.
			throw new IllegalStateException("A session cannot be loaded while a duplicate hunt is in progress.");
		}
		Document doc = DOMUtil.parseFile(IOUtil.readFile(file));
		if (doc == null) {
			// parseFile returns null on failure and keeps the reason, which becomes the exception
			// message.
			throw new IllegalArgumentException(DOMUtil.getLastError());
		}
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("DuplicateHunter")) {
			throw new IllegalArgumentException("The file is not a duplicate hunter session.");
		}
		// loadFromXML changes the options in place, so the saved option set is copied first.
		hunter.setOptions((DuplicateHunterOptions) hunter.getOptions().clone());
		// The hunter starts from an empty folder list before reading the session.
		hunter.setDirectoriesToSearch(new AbstractFileAdapterList());
		hunter.loadFromXML(root);
		AbstractFileAdapterList folders = hunter.getDirectoriesSearched();
		// Rebuilt through addFolderToSearch, so null and repeated folders from the file are
		// dropped and the buttons updated.
		folderModel.clear();
		for (int i = 0; i < folders.size(); i++) {
			addFolderToSearch(folders.get(i));
		}
		// Puts the hunter's cloned option object into the combo in place of the saved set with an
		// equal value.
		updateOptionsList();
	}

	//
	// Dialogs shown without blocking
	//
	public void dialogClosed(Object dialogClosed, ArrayList additionalParameters) {
		if (dialogClosed instanceof DuplicateHunterReportOptionsDialog) {
			DuplicateHunterReportOptionsDialog dialog = (DuplicateHunterReportOptionsDialog) dialogClosed;
			// Removed first so this listener is not called again for the same dialog.
			dialog.removeDialogCloseListener(this);
			if (!dialog.isCancelled()) {
				File resultsFile = (File) additionalParameters.get(0);
				if (resultsFile == null) {
					resultsFile = IOUtil.promptUserForSaveFileName(this, "Select File to Save Report to", "html", defaultResultsPath, false);
				}
				// saveHTML does nothing when the prompt was cancelled and resultsFile is still
				// null.
				saveHTML(resultsFile, reportOptions.viewAfterCreation);
			}
		} else if (dialogClosed instanceof FileBrowseDialog) {
			FileBrowseDialog dialog = (FileBrowseDialog) dialogClosed;
			// A cancelled dialog, or OK with no selection, adds nothing.
			if (!dialog.isCancelled() && dialog.getSelectedFileAdapter() != null) {
				addFolderToSearch(dialog.getSelectedFileAdapter());
			}
			dialog.removeDialogCloseListener(this);
			// The browse dialog is unloaded here once its result has been read.
			dialog.unload();
		}
	}

	//
	// Preferences
	//
	void loadPreferences(Preferences prefs) {
		hunter.loadPreferences(prefs);
		reportOptions.loadPreferences(prefs);
		// Loading preferences can change the hunter's options, so the combo is rebuilt to select
		// them.
		updateOptionsList();
	}

	void savePreferences(Preferences prefs) {
		hunter.savePreferences(prefs);
		reportOptions.savePreferences(prefs);
	}

	/**
	 * Toggles a group row when its expand sign is clicked, or when it is double-clicked, and shows
	 * the results popup on a right click.
	 */
	private class ResultsMouseListener extends MouseAdapter {
		/**
		 * Popups are checked on both press and release because platforms differ on which event is
		 * the popup trigger.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
			int row = resultsTable.rowAtPoint(e.getPoint());
			// Only a left click on a group row while the Find Duplicates button is enabled, which
			// means no hunt or deletion is running, can expand or collapse.
			if (row < 0 || e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e)
					|| duplicateResults.getGroupForRow(row) == null || !startHuntButton.isEnabled()) {
				return;
			}
			// A double click toggles the group from anywhere in the row.
			boolean toggle = e.getClickCount() == 2;
			// A single click toggles only when it lands on the expand sign drawn in the first
			// column's icon.
			if (e.getClickCount() == 1 && resultsTable.columnAtPoint(e.getPoint()) == 0) {
				Component renderer = resultsTable.prepareRenderer(resultsTable.getCellRenderer(row, 0), row, 0);
				if (renderer instanceof JLabel && ((JLabel) renderer).getIcon() instanceof ExpandableIndentedIcon) {
					Icon icon = ((JLabel) renderer).getIcon();
					int indent = duplicateResults.getRowIndentLevel(row);
					// The icon is split into indent + 2 equal slots and the sign sits in the slot
					// at index indent; with a 64-pixel icon and indent 2 each slot is 16 wide and
					// the sign covers x from 32 to 47.
					int slotWidth = icon.getIconWidth() / (indent + 2);
					Rectangle cell = resultsTable.getCellRect(row, 0, false);
					// The click position is made relative to the cell's left edge so it can be
					// compared with the slots.
					int x = e.getX() - cell.x;
					toggle = x >= slotWidth * indent && x < slotWidth * (indent + 1);
				}
			}
			if (toggle) {
				duplicateResults.expandRow(row);
			}
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				int row = resultsTable.rowAtPoint(e.getPoint());
				// Right-clicking an unselected row selects only that row so the popup acts on it;
				// clicking inside the selection keeps it.
				if (row >= 0 && !resultsTable.isRowSelected(row)) {
					resultsTable.setRowSelectionInterval(row, row);
				}
				resultsPopup.show(resultsTable, e.getX(), e.getY());
			}
		}
	}

	/**
	 * An action on the results. Scripts call doAction(true), which shows no prompts and leaves
	 * dialogs non-modal.
	 */
	static class ResultsAction extends AbstractAction {
		/**
		 * Commands for actions that do not delete; a command not matched in doAction goes to
		 * startDeletion as a DeleteIgnoreThread action type.
		 */
		static final int COLLAPSE_ALL = 100;
		static final int EXPAND_ALL = 101;
		static final int EXPAND_CHILDREN = 102;
		static final int FIND = 103;
		static final int OPEN = 104;
		static final int OPEN_CONTAINING_FOLDER = 105;
		static final int OPEN_FOLDERS_CONTAINING_DUPLICATES = 106;
		static final int SELECT_GROUP = 107;
		static final int SELECT_GROUP_EXCEPT_CURRENT = 108;
		static final int DESELECT_ALL = 109;
		static final int DESELECT_GROUP = 110;
		static final int SORT_NUM_DUPLICATES = 111;
		static final int SORT_GROUPING_INFORMATION = 112;
		static final int SORT_FILES_TIME_ASCENDING = 113;
		static final int SORT_FILES_TIME_DESCENDING = 114;
		static final int SORT_FILES_NAME = 115;
		static final int VIEW_BY_GROUP = 116;
		static final int VIEW_BY_PATH = 117;
		static final int SHOW_ALL = 118;
		static final int SHOW_DUPLICATES_ONLY = 119;
		static final int SHOW_UNIQUE_ONLY = 120;
		static final int START_DELETION = 121;

		final DuplicateHunterPane pane;
		/** One of the constants above, or a DeleteIgnoreThread action type. */
		private final int command;

		ResultsAction(DuplicateHunterPane pane, String name, int command) {
			super(name);
			this.pane = pane;
			this.command = command;
		}

		ResultsAction(DuplicateHunterPane pane, String name, int command, String description) {
			this(pane, name, command);
			putValue(Action.SHORT_DESCRIPTION, description);
		}

		/**
		 * The combo box shows this text, so the deletion methods appear under their names.
		 */
		public String toString() {
			return (String) getValue(Action.NAME);
		}

		public void actionPerformed(ActionEvent e) {
			// Menu, popup and button clicks run as user actions, with prompts and modal dialogs.
			doAction(false);
		}

		Object doAction(boolean fromScript) {
			try {
				DuplicateResultsTable results = pane.duplicateResults;
				JTable table = pane.resultsTable;
				// The lowest selected row, or -1 when none; the group actions and Expand Children
				// use it.
				int currentRow = table.getSelectedRow();
				switch (command) {
					case COLLAPSE_ALL:
						results.collapseAll();
						break;
					case EXPAND_ALL:
						// Expanding is queued to run later on the event thread rather than done
						// inside the action.
						SwingUtilities.invokeLater(new ExpandAllRunnable(this));
						break;
					case EXPAND_CHILDREN:
						if (results.getGroupForRow(currentRow) != null) {
							SwingUtilities.invokeLater(new ExpandGroupRunnable(this, currentRow));
						}
						break;
					case FIND:
						FindDialog findDialog = FindDialog.getInstance(false);
						// The find dialog is shared, so the table is registered with it only once.
						if (!findDialog.isObjectBeingSearched(table)) {
							findDialog.addObjectToSearch(table, "Duplicate Hunt Results", "Results");
						}
						findDialog.setVisible(true);
						// Returned so a script can go on to drive the dialog.
						return findDialog;
					case OPEN:
						open(table.getSelectedRows());
						break;
					case OPEN_CONTAINING_FOLDER:
						results.openContainingFolderInViewer(table.getSelectedRows(), maxFilesToOpen);
						break;
					case OPEN_FOLDERS_CONTAINING_DUPLICATES:
						results.openDuplicatedItemsInViewer(table.getSelectedRows(), maxFilesToOpen);
						break;
					case SELECT_GROUP:
					case SELECT_GROUP_EXCEPT_CURRENT:
					case DESELECT_GROUP:
						if (currentRow == -1) break;
						ArrayList rows = new ArrayList();
						// Works from either a group row or one of its file rows, since
						// getGroupOfRow accepts both.
						results.getRowsForGroup(getGroupOfRow(currentRow), rows);
						for (int i = 0; i < rows.size(); i++) {
							int row = ((Integer) rows.get(i)).intValue();
							if (command == DESELECT_GROUP) {
								table.removeRowSelectionInterval(row, row);
							} else {
								// addRowSelectionInterval extends the selection instead of
								// replacing it, so rows already selected elsewhere stay selected.
								table.addRowSelectionInterval(row, row);
							}
						}
						if (command == SELECT_GROUP_EXCEPT_CURRENT) {
							// Example: with file row 5 current in a group of rows 4 to 7, rows 4
							// to 7 are selected and row 5 is then removed.
							table.removeRowSelectionInterval(currentRow, currentRow);
						}
						break;
					case DESELECT_ALL:
						table.clearSelection();
						break;
					case SORT_NUM_DUPLICATES:
						results.setSortMethod(0);
						break;
					case SORT_GROUPING_INFORMATION:
						results.setSortMethod(1);
						break;
					case SORT_FILES_TIME_ASCENDING:
						results.setFileSortMethod(0);
						break;
					case SORT_FILES_TIME_DESCENDING:
						results.setFileSortMethod(1);
						break;
					case SORT_FILES_NAME:
						results.setFileSortMethod(2);
						break;
					case VIEW_BY_GROUP:
						results.setDisplayType(DuplicateResultsTable.DISPLAY_DUPLICATES_BY_GROUP);
						break;
					case VIEW_BY_PATH:
						results.setDisplayType(DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH);
						break;
					case SHOW_ALL:
						results.setResultsToShow(DuplicateResultsTable.SHOW_ALL_RESULTS);
						break;
					case SHOW_DUPLICATES_ONLY:
						results.setResultsToShow(DuplicateResultsTable.SHOW_DUPLICATE_RESULTS_ONLY);
						break;
					case SHOW_UNIQUE_ONLY:
						results.setResultsToShow(DuplicateResultsTable.SHOW_UNIQUE_RESULTS_ONLY);
						break;
					case START_DELETION:
						// Runs the method chosen in the combo; permanent deletion is expected when
						// the delete option is 0, and no list of expected files is checked.
						return runDeletionAction(fromScript, "", false, AbstractFileAdapterManager.getDeleteOption() == 0,
								"", false, "", false);
					default:
						// Every deletion, ignore and link action reaches here with its own
						// DeleteIgnoreThread type and returns the started thread.
						return pane.startDeletion(command, fromScript, "", false, AbstractFileAdapterManager.getDeleteOption() == 0,
								"", false, "", false);
				}
				// The range 111 to 120 covers the sort, view and filter commands, whose radio
				// marks must follow the table's new state.
				if (command >= SORT_NUM_DUPLICATES && command <= SHOW_UNIQUE_ONLY) {
					pane.updateViewSelections();
				}
			} catch (Exception e) {
				// Any failure is shown to the user and the method then returns null.
				ErrorDialog.showException("DuplicateHunterPane.ResultsAction:doAction " + getValue(Action.NAME), e);
			}
			return null;
		}

		/**
		 * Starts the deletion method selected in the Deletion Method list on the selected rows.
		 */
		DeleteIgnoreThread runDeletionAction(boolean fromScript, String expectedFilesToDelete,
				boolean validateFilesToDelete, boolean expectFilesToBeDeletedPermanently,
				String expectedFilesToReplaceWithLinks, boolean validateFilesToReplaceWithLinks,
				String expectedFilesNotDeleted, boolean validateFilesNotDeleted) {
			// The command comes from the chosen combo entry, not from this action, which is why
			// Start Deletion follows the combo.
			ResultsAction method = (ResultsAction) pane.deleteActions.getSelectedItem();
			return pane.startDeletion(method.command, fromScript, expectedFilesToDelete, validateFilesToDelete,
					expectFilesToBeDeletedPermanently, expectedFilesToReplaceWithLinks, validateFilesToReplaceWithLinks,
					expectedFilesNotDeleted, validateFilesNotDeleted);
		}

		/**
		 * Falls back to the group of a file row when the row is not itself a group row.
		 */
		private DuplicateGroup getGroupOfRow(int row) {
			DuplicateGroup group = pane.duplicateResults.getGroupForRow(row);
			if (group == null) {
				group = pane.duplicateResults.getGroupForFileAtRow(row);
			}
			return group;
		}

		/**
		 * Opens the selected files, and the paths of selected group rows, in their viewers.
		 */
		private void open(int[] selectedRows) {
			AbstractFileAdapterList filesToOpen = new AbstractFileAdapterList();
			for (int i = 0; i < selectedRows.length; i++) {
				AbstractFileAdapter file = pane.duplicateResults.getFileForRow(selectedRows[i]);
				DuplicateGroup group = pane.duplicateResults.getGroupForRow(selectedRows[i]);
				// A group row with no file but a path opens that path, which is how folders are
				// opened.
				if (file == null && group != null && group.getPath() != null) {
					file = AbstractFileAdapterManager.getFileAdapter(group.getPath());
				}
				if (file != null) {
					// addIfDoesNotExist keeps each item once even when several selected rows lead
					// to it.
					filesToOpen.addIfDoesNotExist(file);
				}
			}
			if (filesToOpen.size() > maxFilesToOpen) {
				ErrorUtils.showMessage("Warning, " + filesToOpen.size() + " items were selected to be opened, only the first " + maxFilesToOpen + " items will be opened");
			}
			// Example: with 14 distinct items selected the warning is shown and only the first 10
			// are opened.
			for (int i = 0; i < Math.min(filesToOpen.size(), maxFilesToOpen); i++) {
				filesToOpen.get(i).openViewer();
			}
		}
	}
}
