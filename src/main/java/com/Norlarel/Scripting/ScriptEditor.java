/*
 * Shows a Swing window for building, editing, saving, loading and running a Script that starts
 * from a Scriptable object. The Script itself is the model of the upper list; selecting an action
 * row clones it into workingAction, and the lower panel (target label, action combo, parameter
 * table, failure-handler radio buttons) edits that copy. Only the update buttons write the combo,
 * radio and parameter values back into the live currentAction and redisplay the list. The
 * loadingData flag mutes the combo listener while controls are refilled in code. Toolbar commands
 * are ScriptEditorAction objects dispatched on a byte type, and window bounds are kept in user
 * Preferences when Close is pressed.
 */
package com.Norlarel.Scripting;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Image.IndentedIcon;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.HelpUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.ThreadSafeJOptionPane;
import com.Norlarel.Util.zsLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Top-level editor window; it is its own list selection listener, so every selection change in
 * scriptViewer goes through valueChanged.
 */
public class ScriptEditor
        extends JFrame
        implements ListSelectionListener {

    /**
     * Set by the constructor and not read again in the code here.
     */
    protected      Component         owner;
    /**
     * reference to the the first object in the script
     * The script can reference anything from this object aside from other objects
     */
    Scriptable       startingObject;
    /**
     * Kept so that New Script can build a fresh Script for the same root object and class.
     */
    Class            startingObjectClass;
    /**
     * list of actions in the script.
     */
    JList            scriptViewer;
    /**
     * Passed straight to the JList as its model, so it must be a ListModel; New Script replaces it
     * and resets the viewer's model to match.
     */
    Script           currentScript;
    /**
     * The live action that update, insert and delete act on; it stays null until the first action
     * row is loaded through setCurrentActionInstance.
     */
    ScriptActionInstance currentAction    = null;
    /**
     * a clone of the current action, working on this copy.
     * This allows changes to be cancelled.
     */
    private ScriptActionInstance workingAction = null;

    /**
     * Current object to which the script action is applied
     */
    private JLabel        activeObject;
    /**
     * action to apply
     */
    private JComboBox     selectedAction;
    /**
     * One radio button per failure-handler code; getFailureHandlerType, setCurrentActionInstance
     * and loadActionDetails all translate between these buttons and the byte codes.
     */
    private JRadioButton  failureTypeFailAndContinue;
    private JRadioButton  failureTypeFailAndStop;
    private JRadioButton  failureTypeContinue;
    private JRadioButton  failureTypeStop;
    private JRadioButton  failureTypeRunAction;
    /**
     * Package-visible so ScriptEditorAction can cancel a pending cell edit before it swaps in a
     * new script.
     */
    JTable       parametersTable;
    /**
     * represents the parameters in the parameters table
     */
    private ParameterTableModel parametersModel;
    /**
     * Each command action is built during field initialisation, before the constructor body runs,
     * and is shared by the button that displays it; the byte constant picks the label, the icon
     * and the branch in actionPerformed.
     */
    private ScriptEditorAction newScriptAction              = new ScriptEditorAction(this, ScriptEditorAction.SCRIPT_NEW_SCRIPT);
    private ScriptEditorAction saveScriptAction             = new ScriptEditorAction(this, ScriptEditorAction.SCRIPT_SAVE_SCRIPT);
    private ScriptEditorAction saveAsScriptAction           = new ScriptEditorAction(this, ScriptEditorAction.SCRIPT_SAVE_AS_SCRIPT);
    private ScriptEditorAction loadScriptAction             = new ScriptEditorAction(this, ScriptEditorAction.SCRIPT_LOAD_SCRIPT);
    private ScriptEditorAction runScriptAction              = new ScriptEditorAction(this, ScriptEditorAction.SCRIPT_RUN_SCRIPT);
    private ScriptEditorAction saveAsHTMLScriptAction       = new ScriptEditorAction(this, ScriptEditorAction.SCRIPT_SAVE_AS_HTML);
    private ScriptEditorAction updateActionScriptAction     = new ScriptEditorAction(this, ScriptEditorAction.UPDATE_ACTION);
    private ScriptEditorAction updateActionMoveNextAction   = new ScriptEditorAction(this, ScriptEditorAction.UPDATE_ACTION_MOVE_NEXT);
    private ScriptEditorAction insertAfterScriptAction      = new ScriptEditorAction(this, ScriptEditorAction.INSERT_ACTION_AFTER);
    private ScriptEditorAction insertBeforeScriptAction     = new ScriptEditorAction(this, ScriptEditorAction.INSERT_ACTION_BEFORE);
    private ScriptEditorAction deleteActionScriptAction     = new ScriptEditorAction(this, ScriptEditorAction.DELETE_ACTION);
    /**
     * Used to prevent select events from clearing the fields while reloading
     */
    boolean loadingData = false;
    /**
     * Labelled Close; its listener calls doOK, which stores the window geometry and then disposes
     * the frame.
     */
    protected JButton  okButton;
    /**
     * Replaced by the constructor argument; used as the file extension in the save and load
     * dialogs.
     */
    String defaultExtension = "zsScr";
    /**
     * Resolved lazily through classForName the first time getActionComponent runs, then reused by
     * later editors because the field is static.
     */
    static Class stringClass;
    static Class objectClass;

    /**
     * startingObject must be non-null, because its class is read at once. The fields are set
     * before setupInterface because getScriptComponent builds the list from currentScript. Index 1
     * is selected rather than 0, and valueChanged fills the editing controls only when that row
     * holds a ScriptActionInstance.
     */
    public ScriptEditor(JFrame owner, Scriptable startingObject, String defaultExtension)
    {
        super("Script Editor");
        ObjectAllocationMonitor.objectAllocated(this.getClass());
        setResizable(true);
        this.startingObject        = startingObject;
        this.startingObjectClass   = startingObject.getClass();
        this.defaultExtension      = defaultExtension;
        this.currentScript         = new Script(startingObject, startingObjectClass);
        this.owner = owner;
        setupInterface();
        scriptViewer.setSelectedIndex(1);
        setVisible(true);
    }

    /**
     * Pairs with objectAllocated in the constructor so ObjectAllocationMonitor can count live
     * editors of this class.
     */
    public void finalize()
            throws Throwable
    {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }

    /**
     * The same node is read by setupInterface and written by doOK; its path is the application's
     * universal preferences string followed by "/scripting".
     */
    protected Preferences getPreferences()
    {
        return Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getUniversalPreferencesString() + "/scripting");
    }

    /**
     * pack computes preferred sizes first, then the stored or default bounds override them, and
     * the maximised state is applied last so it is not undone by setSize or setLocation.
     */
    private void setupInterface()
    {
        setIconImage(ResourceLoader.getInstance().getIcon());
        JPanel contents = new JPanel();
        contents.setLayout(new BorderLayout());
        contents.add(getContentComponent(), BorderLayout.CENTER);
        contents.add(getButtonPanel(), BorderLayout.EAST);
        getContentPane().add(contents);
        pack();

        // load the size			
        Preferences prefs = getPreferences();
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = defaultToolkit.getScreenSize();
        Insets screenInsets = defaultToolkit.getScreenInsets(getGraphicsConfiguration());
        // The default is capped at 650 by 600 but shrinks to the usable screen area; on a 1366 by
        // 768 screen with a 40-pixel bottom inset the height stays 600, while on an 800 by 600
        // screen with the same inset it becomes 560.
        int defaultWidth = Math.min((int) screenSize.getWidth() - screenInsets.left - screenInsets.right, 650);
        int defaultHeight = Math.min((int) screenSize.getHeight() - screenInsets.top - screenInsets.bottom, 600);
        this.setSize(prefs.getInt("Main Width", defaultWidth), prefs.getInt("Main Height", defaultHeight));
        // With no stored position the window opens at the top-left corner, 0,0.
        int defaultLeft = prefs.getInt("Main Left", 0);
        int defaultTop = prefs.getInt("Main Top", 0);
        setLocation(defaultLeft, defaultTop);
        if (prefs.getBoolean("Maximized", false))
        {
            setExtendedState(MAXIMIZED_BOTH);
        }
    }

    /**
     * Both panels grow in both directions, and their vertical weights of 0.7 and 0.3 give the
     * script list 70 percent of any extra height and the action details 30 percent.
     */
    private Component getContentComponent()
    {
        JPanel contents = new JPanel(new GridBagLayout());
        GUIUtil.addToGridBag(contents, getScriptComponent(), 0, 0, GUIUtil.getResizeBothConstraints(1, 1, 1.0, 0.7));
        GUIUtil.addToGridBag(contents, getActionComponent(), 0, 1, GUIUtil.getResizeBothConstraints(1, 1, 1.0, 0.3));
        return contents;
    }

    private JPanel getScriptComponent()
    {
        JPanel scriptPanel = new JPanel(new GridBagLayout());
        scriptPanel.setBorder(BorderFactory.createTitledBorder("Script Details"));
        this.scriptViewer = new JList(currentScript);
        scriptViewer.setCellRenderer(new ScriptListRenderer(this));
        scriptViewer.addListSelectionListener(this);
        scriptViewer.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        GUIUtil.addToGridBagInScrollPane(scriptPanel, scriptViewer, 0, 0, GUIUtil.getResizeBothConstraints());
        return scriptPanel;
    }

    /**
     * Builds the lower editing panel row by row; curRow is post-incremented each time a row is
     * finished, so the grid rows stay in the order they are added.
     */
    private JPanel getActionComponent()
    {
        JPanel actionPanel = new JPanel(new GridBagLayout());
        actionPanel.setBorder(BorderFactory.createTitledBorder("Selected Action Details"));
        int curRow = 0;
        GUIUtil.addLabelToGridBag(actionPanel, "Action Target", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
        activeObject = GUIUtil.addLabelToGridBag(actionPanel, "", 1, curRow++, GUIUtil.getResizeHorizontalConstraints());
        GUIUtil.addLabelToGridBag(actionPanel, "Action to Perform", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
        selectedAction = new JComboBox();
        // Fires when the user picks another action, and also when the model or selection is set in
        // code; the loadingData check lets only user changes through, so a reload does not wipe
        // the copy being edited.
        selectedAction.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (!loadingData)
                {
                    // A pending cell edit is cancelled, not committed, because the parameter rows
                    // it belongs to are about to be replaced by those of the newly chosen action.
                    TableCellEditor curEditor = parametersTable.getCellEditor();
                    if (curEditor != null)
                        curEditor.cancelCellEditing();
                    // Only the working copy changes here; the live action is untouched until an
                    // update button is pressed. getFailureHandlerType throws if no radio button is
                    // selected.
                    workingAction.setAction((ScriptAction) selectedAction.getSelectedItem(), getFailureHandlerType());
                    loadActionDetails();
                }
            }
        });
        GUIUtil.addToGridBag(actionPanel, selectedAction, 1, curRow++, GUIUtil.getResizeHorizontalConstraints());
        parametersModel = new ParameterTableModel();
        parametersTable = new JTable(parametersModel);
        // One editor instance serves String and Object cells as well as the "Value" column;
        // getColumn("Value") requires the table model to expose a column with that identifier.
        ParameterTableEditor editor = new ParameterTableEditor();
        parametersTable.setDefaultEditor(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, editor);
        parametersTable.setDefaultEditor(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass, editor);
        parametersTable.setDefaultEditor(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass, editor);
        parametersTable.getColumn("Value").setCellEditor(editor);
        GUIUtil.addLabelToGridBag(actionPanel, "Parameters", 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
        GUIUtil.addToGridBagInScrollPane(actionPanel, parametersTable, 0, curRow++, GUIUtil.getResizeBothConstraints(2, 1, 1.0, 1.0));
        // The five radio buttons sit in a two-column grid, with the separate-action option alone
        // on the third row; the ButtonGroup keeps at most one selected.
        JPanel failureHandlerOptions = new JPanel(new GridBagLayout());
        failureHandlerOptions.setBorder(BorderFactory.createTitledBorder("If the action fails:"));
        ButtonGroup failureHandlerGroup = new ButtonGroup();
        failureTypeFailAndContinue = new JRadioButton("Fail the Script and Continue");
        failureHandlerGroup.add(failureTypeFailAndContinue);
        GUIUtil.addToGridBag(failureHandlerOptions, failureTypeFailAndContinue, 0, 0, GUIUtil.getResizeHorizontalConstraints());
        failureTypeFailAndStop = new JRadioButton("Fail the Script and Stop further execution");
        failureHandlerGroup.add(failureTypeFailAndStop);
        GUIUtil.addToGridBag(failureHandlerOptions, failureTypeFailAndStop, 1, 0, GUIUtil.getResizeHorizontalConstraints());
        failureTypeContinue = new JRadioButton("Continue Execution (do not fail)");
        failureHandlerGroup.add(failureTypeContinue);
        GUIUtil.addToGridBag(failureHandlerOptions, failureTypeContinue, 0, 1, GUIUtil.getResizeHorizontalConstraints());
        failureTypeStop = new JRadioButton("Stop Execution (do not fail)");
        failureHandlerGroup.add(failureTypeStop);
        GUIUtil.addToGridBag(failureHandlerOptions, failureTypeStop, 1, 1, GUIUtil.getResizeHorizontalConstraints());
        failureTypeRunAction = new JRadioButton("Handle action failure with separate action");
        failureHandlerGroup.add(failureTypeRunAction);
        GUIUtil.addToGridBag(failureHandlerOptions, failureTypeRunAction, 0, 2, GUIUtil.getResizeHorizontalConstraints());
        GUIUtil.addToGridBag(actionPanel, failureHandlerOptions, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2));
        JPanel updateButtonsPanel1 = new JPanel(new FlowLayout());
        updateButtonsPanel1.add(new JButton(insertBeforeScriptAction));
        updateButtonsPanel1.add(new JButton(insertAfterScriptAction));
        updateButtonsPanel1.add(new JButton(deleteActionScriptAction));
        GUIUtil.addToGridBag(actionPanel, updateButtonsPanel1, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
        JPanel updateButtonsPanel2 = new JPanel(new FlowLayout());
        updateButtonsPanel2.add(new JButton(updateActionScriptAction));
        updateButtonsPanel2.add(new JButton(updateActionMoveNextAction));
        GUIUtil.addToGridBag(actionPanel, updateButtonsPanel2, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
        return actionPanel;
    }

    /**
     * Maps the radio buttons to byte codes: fail and continue 0, fail and stop 1, stop 2, continue
     * 3, run separate action 4. Codes 2 and 3 are not in on-screen order, and the same mapping is
     * repeated in setCurrentActionInstance and loadActionDetails, so all three must change
     * together. Throws IllegalStateException when no button is selected.
     */
    private byte getFailureHandlerType()
    {
        if (failureTypeFailAndContinue.isSelected())
            return 0;
        else if (failureTypeFailAndStop.isSelected())
            return 1;
        else if (failureTypeContinue.isSelected())
            return 3;
        else if (failureTypeStop.isSelected())
            return 2;
        else if (failureTypeRunAction.isSelected())
            return 4;
        throw new IllegalStateException("No radio button is seleted for how to handle failure.");
    }

    /**
     * Stacks the buttons in one column: Close, then the script commands, then an optional Help
     * button.
     */
    protected JPanel getButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        int curButtonRow = 0;
        // ok
        okButton = new JButton("Close");
        ActionListener okAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doOK();
            }
        };
        okButton.addActionListener(okAction);
        GUIUtil.addToGridBag(buttonPanel, okButton, 0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        JButton newScript         = new JButton(newScriptAction);
        GUIUtil.addToGridBag(buttonPanel, newScript,         0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        JButton saveScript        = new JButton(saveScriptAction);
        GUIUtil.addToGridBag(buttonPanel, saveScript,        0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        JButton saveAsScript      = new JButton(saveAsScriptAction);
        GUIUtil.addToGridBag(buttonPanel, saveAsScript,      0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        JButton loadScript        = new JButton(loadScriptAction);
        GUIUtil.addToGridBag(buttonPanel, loadScript,        0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        JButton runScript         = new JButton(runScriptAction);
        GUIUtil.addToGridBag(buttonPanel, runScript,         0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        JButton saveAsHTML        = new JButton(saveAsHTMLScriptAction);
        GUIUtil.addToGridBag(buttonPanel, saveAsHTML,        0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
        // Help appears only when help is enabled and getHelpName is non-null, so a subclass can
        // remove it by overriding getHelpName to return null; the content pane also gets the help
        // key for the same topic.
        if ((HelpUtils.isHelpEnabled()) && (getHelpName() != null))
        {
            JButton helpButton = new JButton("Help");
            HelpUtils.getHelpBroker().enableHelpOnButton(helpButton, getHelpName(), HelpUtils.getHelpSet());
            GUIUtil.addToGridBag(buttonPanel, helpButton, 0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());
            HelpUtils.getHelpBroker().enableHelpKey(getContentPane(), getHelpName(), HelpUtils.getHelpSet());
        }
        // An empty label that resizes in both directions takes up the leftover height, keeping the
        // buttons packed at the top of the column.
        GUIUtil.addLabelToGridBag(buttonPanel, "", 0, curButtonRow++, GUIUtil.getResizeBothConstraints());
        return buttonPanel;
    }

    /**
     * Help topic id passed to the help broker; subclasses may override it.
     */
    protected String getHelpName()
    {
        return "scripting";
    }

    /**
     * Geometry is saved only when the window is not iconified. When it is maximised only the flag
     * is stored, so the last normal width, height and position are kept for the next restore.
     */
    protected void doOK()
    {
        Preferences prefs = getPreferences();
        if (getExtendedState() != ICONIFIED)
            if ((getExtendedState() == MAXIMIZED_BOTH))
                prefs.putBoolean("Maximized", true);
            else
            {
                prefs.putBoolean("Maximized", false);
                prefs.putInt("Main Width", getWidth());
                prefs.putInt("Main Height", getHeight());
                prefs.putInt("Main Left", getX());
                prefs.putInt("Main Top", getY());
            }

        dispose();
    }

    // for handling script viewer
    public void valueChanged(ListSelectionEvent e)
    {
        if ((parametersTable.isEditing()) && (parametersTable.getCellEditor() != null))
            parametersTable.getCellEditor().cancelCellEditing();

        Object selectedNode = scriptViewer.getSelectedValue();
        if (selectedNode instanceof ScriptActionInstance)
            setCurrentActionInstance((ScriptActionInstance) selectedNode, false);
        else
        {
            // if the selected value in script viewer is not an action then show nothing
            activeObject.setText("");
            selectedAction.setEnabled(false);
            failureTypeFailAndContinue.setEnabled(false);
            failureTypeFailAndStop.setEnabled(false);
            failureTypeContinue.setEnabled(false);
            failureTypeStop.setEnabled(false);
            failureTypeRunAction.setEnabled(false);
            parametersTable.setEnabled(false);
            parametersModel.setRowCount(0);
        }
    }

    /**
     * Sets the current action to update
     */
    void setCurrentActionInstance(ScriptActionInstance action, boolean forceLoad)
    {

        boolean lastLoading = this.loadingData;

        // need to prevent events that fire due to changing objects in selectors
        // from wiping out changes.
        loadingData = true;

        // set the references
        this.currentAction = action;
        try
        {
            // Edits go to this clone, so abandoning a selection leaves the live action unchanged
            // until an update button copies the values back.
            this.workingAction  = (ScriptActionInstance) this.currentAction.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            ErrorDialog.showException("ScriptEditor.setCurrentActionInstance", cnse);
            throw new RuntimeException("Could not cast current action to working action" + StringUtils.lineSeparator + cnse.toString());
        }
        // enable the editing controls
        selectedAction.setEnabled(true);
        // All five radio buttons are enabled here, but loadActionDetails then enables or disables
        // them again according to canFail.
        failureTypeFailAndContinue.setEnabled(true);
        failureTypeFailAndStop.setEnabled(true);
        failureTypeContinue.setEnabled(true);
        failureTypeStop.setEnabled(true);
        failureTypeRunAction.setEnabled(true);
        parametersTable.setEnabled(true);

        Class scriptTarget = this.workingAction.getTargetClass();
        activeObject.setText(ScriptUtil.getScriptableName(scriptTarget));

        // set the failure handler
        byte failureHandler = action.getFailureHandlerType();
        if (failureHandler == 0)
            failureTypeFailAndContinue.setSelected(true);
        else if (failureHandler == 1)
            failureTypeFailAndStop.setSelected(true);
        else if (failureHandler == 3)
            failureTypeContinue.setSelected(true);
        else if (failureHandler == 2)
            failureTypeStop.setSelected(true);
        else if (failureHandler == 4)
            failureTypeRunAction.setSelected(true);

        // get the actions available for the selected object
        DefaultComboBoxModel availableActionsModel = new DefaultComboBoxModel();
        ArrayList            availableActions      = new ArrayList();
        availableActions.addAll(ScriptUtil.getScriptActions(scriptTarget));
        ScriptActionFactory.getInstance();
		availableActions.addAll(ScriptActionFactory.getDefaultActions());
        Collections.sort(availableActions);
        int actionsSize = availableActions.size();
        for (int i = 0; i < actionsSize; i++)
            availableActionsModel.addElement(availableActions.get(i));
        // Replacing the model and setting the selected item both fire the combo listener;
        // loadingData is true here, so those events do nothing.
        selectedAction.setModel(availableActionsModel);
        selectedAction.setSelectedItem(workingAction.getAction());
        // load the action details
        loadActionDetails();

        // reset to previous loading state
        loadingData = lastLoading;
    }

    /**
     * Loads the action details for the selected action
     */
    private void loadActionDetails()
    {

        // set the selected action
        boolean canFail = this.workingAction.canFail();
        this.failureTypeFailAndContinue.setEnabled(canFail);
        this.failureTypeFailAndStop.setEnabled(canFail);
        this.failureTypeContinue.setEnabled(canFail);
        this.failureTypeStop.setEnabled(canFail);
        this.failureTypeRunAction.setEnabled(canFail);
        byte failureHandler = this.workingAction.getFailureHandlerType();
        // Each button gets its own boolean using the same code mapping as getFailureHandlerType;
        // for example, code 3 selects only the continue button.
        this.failureTypeFailAndContinue.setSelected(failureHandler == 0);
        this.failureTypeFailAndStop.setSelected(    failureHandler == 1);
        this.failureTypeContinue  .setSelected(     failureHandler == 3);
        this.failureTypeStop.setSelected(           failureHandler == 2);
        this.failureTypeRunAction.setSelected(      failureHandler == 4);
        (this.parametersModel).loadActionInstance(  this.workingAction);
    }

    /**
     * Returns the first selected index, or -1 when nothing is selected; because the list uses
     * single selection, there is at most one index.
     */
    private int getCurrentRow()
    {
        int[] selectedRows = scriptViewer.getSelectedIndices();
        int rowToSelect = -1;
        if ((selectedRows != null) && (selectedRows.length > 0))
            rowToSelect = selectedRows[0];
        return rowToSelect;
    }

    /**
     * Fires a change event over the whole list so that rows added or removed are repainted, then
     * clamps the index. In a 5-row list, 5 becomes 4 and -1 becomes 0; in an empty list the index
     * ends as -1, which clears the selection.
     */
    private void updateAndSelectRow(int rowToSelect)
    {
        currentScript.fireContentsChanged(currentScript, 0, currentScript.getSize());
        if (rowToSelect < 0)
            rowToSelect = 0;
        else if (rowToSelect >= scriptViewer.getModel().getSize())
            rowToSelect = scriptViewer.getModel().getSize() - 1;
        scriptViewer.setSelectedIndex(rowToSelect);
    }

    /**
     * Deletes the current action and attempts to leave the same row selected
     */
    void deleteCurrentAction()
    {
        int rowToSelect = getCurrentRow();
        // If delete reports failure a message is shown and neither the script nor the selection
        // changes.
        if (!currentAction.delete())
        {
            ErrorUtils.showMessage("Unable to delete the action " + currentAction);
            return;
        }
        updateAndSelectRow(rowToSelect);
        Object selectedNode = scriptViewer.getSelectedValue();
        // Loaded explicitly because the selection index may not change, in which case valueChanged
        // would not reload the controls; the cast expects the row now selected to be an action.
        setCurrentActionInstance((ScriptActionInstance) selectedNode, false);
    }

    /**
     * Inserts a pause action before the current one. After insertion the same index holds the new
     * pause row, so it is selected and loaded as the current action.
     */
    void insertActionBeforeCurrent()
    {
        int rowToSelect = getCurrentRow();
        TableCellEditor curEditor = parametersTable.getCellEditor();
        if (curEditor != null)
            curEditor.cancelCellEditing();
        ScriptAction pauseAction = new SAPause();
        Stack targetClasses = this.currentAction.getTargetClasses();
        if (this.currentAction.getOnPassAction() != null)
            targetClasses = currentAction.getOnPassAction().getTargetClasses();
        // The placeholder is given the current action's own target stack, so it applies to the
        // same object as the action it precedes.
        ScriptActionInstance actionToInsert = new ScriptActionInstance(this.currentAction.getTargetClasses(), pauseAction, pauseAction.getParameters());
        this.currentAction.insertBefore(actionToInsert);
        updateAndSelectRow(rowToSelect);
        Object selectedNode = scriptViewer.getSelectedValue();
        setCurrentActionInstance((ScriptActionInstance) selectedNode, false);
    }

    /**
     * Inserts a pause action after the current one. Nothing is inserted when the current action's
     * getOnPassAction() returns null.
     */
    void insertActionAfterCurrent()
    {
        int rowToSelect = getCurrentRow();
        TableCellEditor curEditor = parametersTable.getCellEditor();
        if (curEditor != null)
            curEditor.cancelCellEditing();
        ScriptAction pauseAction = new SAPause();
        if (this.currentAction.getOnPassAction() == null)
            return;
        // The target stack comes from getNextTargetStack(false) rather than the current action's
        // own stack.
        Stack targetClasses = this.currentAction.getNextTargetStack(false);
        ScriptActionInstance actionToInsert = new ScriptActionInstance(targetClasses, pauseAction, pauseAction.getParameters());
        this.currentAction.insertAfter(actionToInsert);
        // The new row sits one index below the current action; selecting it fires valueChanged,
        // which loads it into the editor.
        rowToSelect++;
        updateAndSelectRow(rowToSelect);
    }

    /**
     * Updates the current action based on user values and redisplays the script
     */
    void updateCurrentActionInstance(ScriptActionInstance instanceToUpdate, boolean updateSelection, boolean moveToNext)
    {
        int rowToSelect = getCurrentRow();
        instanceToUpdate.setAction((ScriptAction) selectedAction.getSelectedItem(), getFailureHandlerType());
        // set the parameters based on parametersModel
        TableCellEditor curEditor = parametersTable.getCellEditor();
        // Stopping, not cancelling, commits the value being typed into the table model, so the
        // loop below reads it.
        if (curEditor != null)
            curEditor.stopCellEditing();
        int rowCount = parametersModel.getRowCount();
        // Column 0 is taken as the parameter name and column 1 as its value, both passed on as
        // strings.
        for (int i = 0; i < rowCount; i++)
            instanceToUpdate.setParameterValue(parametersModel.getValueAt(i, 0).toString(), parametersModel.getValueAt(i, 1).toString());
        // When no reselection is wanted and a row is selected, or when nothing is selected, the
        // list is only repainted. Otherwise the same row is reselected, or the next one for
        // move-to-next; from row 3 that gives row 4, clamped to the last row.
        if ((!updateSelection && (scriptViewer.getSelectedIndex() != -1)) || (rowToSelect == -1))
            currentScript.fireContentsChanged(currentScript, 0, currentScript.getSize());
        else
        {
            if (moveToNext)
                rowToSelect++;
            updateAndSelectRow(rowToSelect);
        }
    }

    /**
     * saves the script to html
     * @param showPromptsAndWarnings true if warning dialogs are to be presented to the user in case of exceptions
     * @return true if successfully saved
     */

    boolean saveScriptToHTML(String filename, boolean showPromptsAndWarnings)
    {
        AbstractFileAdapter saveScriptToFile = null;
        if (filename == null)
        {
            if (!showPromptsAndWarnings)
                return false;
            File htmlFile = IOUtil.promptUserForSaveFileName(this, "Please select a file to save the script as html to.", "html", ScriptingOptions.getScriptingFolder().getFullPath(), true);
            if (htmlFile == null)
                return false;
            saveScriptToFile = AbstractFileAdapterManager.getFileAdapter(htmlFile);
        }
        else
            saveScriptToFile = AbstractFileAdapterManager.getFileAdapter(filename);
        // The whole script is rendered to HTML in memory and written with a single saveContents
        // call.
        StringBuffer htmlContents = new StringBuffer();
        currentScript.saveAsHTML(htmlContents);
        try
        {
            saveScriptToFile.saveContents(htmlContents.toString());
        }
        catch (IOException ioe)
        {
            if (showPromptsAndWarnings)
                ErrorUtils.showMessage("Unable to save script to html due to error " + ioe.toString());
            zsLogger.writeError("ScriptEditor.saveScriptToHTML", ioe);
            return false;
        }
        // The viewer is opened only after a successful write.
        saveScriptToFile.openViewer();
        return true;
    }

    /**
     * Class used to calculate an image to represent a list item
     */
    private static class ScriptListRenderer
            extends DefaultListCellRenderer {

        /**
         * Both icons are loaded once per renderer and shared by every row.
         */
        private       Icon        actionIcon;
        private       Icon        scriptIcon;
        private final ScriptEditor editor;

        ScriptListRenderer(ScriptEditor editor)
        {
            super();
            this.editor = editor;
            this.actionIcon = ResourceLoader.getInstance().getResourceAsIcon("Process.gif");
            this.scriptIcon = ResourceLoader.getInstance().getResourceAsIcon("Script.gif");
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Script)
            {
                if (renderer instanceof JLabel)
                    ((JLabel) renderer).setIcon(scriptIcon);
            }
            else if (value instanceof ScriptActionInstance)
                if (renderer instanceof JLabel)
                    ((JLabel) renderer).setIcon(new IndentedIcon(actionIcon, ((ScriptActionInstance) value).getIndentLevel() + 1));
            return renderer;
        }
    }

    /**
     * A single Action class for every editor command; type selects the label, the icon and the
     * branch taken in actionPerformed. The constants 0 to 10 are not in button order, so new
     * commands need a new unique code handled in both the constructor and actionPerformed.
     */
    static class ScriptEditorAction
            extends AbstractAction {
        public byte type                    = 0;
        public final static byte SCRIPT_SAVE_SCRIPT         = 0;
        public final static byte SCRIPT_LOAD_SCRIPT         = 1;
        public final static byte SCRIPT_RUN_SCRIPT          = 2;
        public final static byte SCRIPT_NEW_SCRIPT          = 3;
        public final static byte UPDATE_ACTION              = 4;
        public final static byte UPDATE_ACTION_MOVE_NEXT    = 5;
        public final static byte INSERT_ACTION_AFTER        = 6;
        public final static byte INSERT_ACTION_BEFORE       = 7;
        public final static byte DELETE_ACTION              = 8;
        public final static byte SCRIPT_SAVE_AS_SCRIPT      = 9;
        public final static byte SCRIPT_SAVE_AS_HTML        = 10;
        final ScriptEditor editor;

        /**
         * Only the script-file commands and Save As HTML get an icon; the action-editing commands
         * are text only.
         */
        ScriptEditorAction(ScriptEditor editor, byte type)
        {
            super();
            this.editor = editor;
            this.type = type;
            if (type == SCRIPT_SAVE_SCRIPT)
            {
                putValue(AbstractAction.NAME, "Save Script");
                putValue(AbstractAction.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Script-Save.gif"));
            }
            else if (type == SCRIPT_SAVE_AS_SCRIPT)
            {
                putValue(AbstractAction.NAME, "Save Script As");
                putValue(AbstractAction.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Script-Save.gif"));
            }
            else if (type == SCRIPT_LOAD_SCRIPT)
            {
                putValue(AbstractAction.NAME, "Load Script");
                putValue(AbstractAction.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Script-Load.gif"));
            }
            else if (type == SCRIPT_RUN_SCRIPT)
            {
                putValue(AbstractAction.NAME, "Run Script");
                putValue(AbstractAction.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Script-Play.gif"));
            }
            else if (type == SCRIPT_NEW_SCRIPT)
            {
                putValue(AbstractAction.NAME, "New Script");
                putValue(AbstractAction.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Script-New.gif"));
            }
            else if (type == UPDATE_ACTION)
                putValue(AbstractAction.NAME, "Update Action");
            else if (type == UPDATE_ACTION_MOVE_NEXT)
                putValue(AbstractAction.NAME, "Update Action and Move to Next");
            else if (type == INSERT_ACTION_AFTER)
                putValue(AbstractAction.NAME, "Insert Action After");
            else if (type == INSERT_ACTION_BEFORE)
                putValue(AbstractAction.NAME, "Insert Action Before");
            else if (type == DELETE_ACTION)
                putValue(AbstractAction.NAME, "Delete Action");
            else if (type == SCRIPT_SAVE_AS_HTML)
            {
                putValue(AbstractAction.NAME, "Save As HTML");
                putValue(AbstractAction.SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Export-HTML.gif"));
            }
        }

        /**
         * Dispatches on type to the matching editor operation.
         */
        public void actionPerformed(ActionEvent ae)
        {
            if (type == SCRIPT_SAVE_SCRIPT)
            {
                // A script with no source file is handled like Save As, except that overwriting an
                // existing file needs confirmation; once a source file exists it is saved there
                // without a prompt.
                if (editor.currentScript.getSourceFile() == null)
                {
                    File scriptFile = IOUtil.promptUserForSaveFileName(editor, "Please select a file to save the script to.", editor.defaultExtension, ScriptingOptions.getScriptingFolder().getFullPath(), true);
                    if (scriptFile != null)
                    {
                        if (scriptFile.exists())
                        {
                            int result = new ThreadSafeJOptionPane().showConfirmDialog(editor, "This file already exists, replace the existing script?", ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                            if (result != JOptionPane.YES_OPTION)
                                return;
                        }
                        editor.currentScript.saveFile(AbstractFileAdapterManager.getFileAdapter(scriptFile));
                    }
                }
                else
                    editor.currentScript.saveFile(editor.currentScript.getSourceFile());
            }
            else if (type == SCRIPT_SAVE_AS_SCRIPT)
            {
                File scriptFile = IOUtil.promptUserForSaveFileName(editor, "Please select a file to save the script to.", editor.defaultExtension, ScriptingOptions.getScriptingFolder().getFullPath(), true);
                if (scriptFile != null)
                    editor.currentScript.saveFile(AbstractFileAdapterManager.getFileAdapter(scriptFile));
            }
            else if (type == SCRIPT_LOAD_SCRIPT)
            {
                // A RuntimeException thrown while loading is shown as a message instead of being
                // propagated.
                File scriptFile = IOUtil.promptUserForOpenFileName(editor, "Please select a file to load the script from.", editor.defaultExtension, ScriptingOptions.getScriptingFolder().getFullPath(), true);
                if (scriptFile != null)
                    try
                    {
                        editor.currentScript.loadFromFile(AbstractFileAdapterManager.getFileAdapter(scriptFile));
                    }
                    catch (RuntimeException rte)
                    {
                        ErrorUtils.showMessage(rte.toString());
                    }
                // These steps run even when the dialog was cancelled, reloading the start action
                // of whatever script is current. loadingData is set around them so the combo
                // listener and the nested reload do not overwrite the copy being built.
                editor.loadingData = true;
                editor.setCurrentActionInstance(editor.currentScript.getStartAction(), true);
                editor.scriptViewer.setSelectedIndex(1);
                editor.loadingData = false;
            }
            else if (type == SCRIPT_RUN_SCRIPT)
            {
                // The script runs on its own thread so the event thread is not held up during the
                // run; the editor is hidden for the run and shown again afterwards.
                Thread runThread = new Thread("Script Thread")
                {
                    public void run()
                    {
                        editor.setVisible(false);
                        AbstractFileAdapter resultsFile = editor.currentScript.run();
                        // displayTypeAfterRun 0 opens the results at once and 1 asks first,
                        // showing pass or fail; any other value shows nothing.
                        if (ScriptingOptions.displayTypeAfterRun == 0)
                            resultsFile.openViewer();
                        else if (ScriptingOptions.displayTypeAfterRun == 1)
                        {
                            String message = "";
                            if (editor.currentScript.getLastRunPassed())
                                message = "Script run passed.";
                            else
                                message = "Script run failed";
                            message += StringUtils.lineSeparator + " See " + resultsFile + " for details." + StringUtils.lineSeparator + " Would you like to show the results now?";
                            int returnValue = new ThreadSafeJOptionPane().showConfirmDialog(editor, message, ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (returnValue == JOptionPane.YES_OPTION)
                                resultsFile.openViewer();
                        }
                        editor.setVisible(true);
                    }
                };
                runThread.start();
            }
            else if (type == SCRIPT_NEW_SCRIPT)
            {
                // A fresh Script for the same root object replaces the current one; pending cell
                // edits are cancelled, the script is reloaded, and it becomes the list model
                // before row 1 is selected.
                editor.currentScript = new Script(editor.startingObject, editor.startingObjectClass);
                TableCellEditor curEditor = editor.parametersTable.getCellEditor();
                if (curEditor != null)
                    curEditor.cancelCellEditing();
                editor.currentScript.reload();
                editor.scriptViewer.setModel(editor.currentScript);
                editor.scriptViewer.setSelectedIndex(1);
            }
            else if (type == UPDATE_ACTION)
                editor.updateCurrentActionInstance(editor.currentAction, true, false);
            else if (type == UPDATE_ACTION_MOVE_NEXT)
                editor.updateCurrentActionInstance(editor.currentAction, true, true);
            else if (type == INSERT_ACTION_AFTER)
                editor.insertActionAfterCurrent();
            else if (type == INSERT_ACTION_BEFORE)
                editor.insertActionBeforeCurrent();
            else if (type == DELETE_ACTION)
                editor.deleteCurrentAction();
            else if (type == SCRIPT_SAVE_AS_HTML)
                editor.saveScriptToHTML(null, true);
        }

    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the method can be
     * used inline in expressions such as the lazy stringClass and objectClass lookups.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
