/*
 * Builds an options tab from the LinkCreationRuleOptions singleton: a checkbox across the top, the
 * rules table in column 0 with five row-editing buttons stacked in column 1 beside it, and a
 * titled group of three radio buttons below. The buttons change only the table model, and
 * updateValues copies model and controls back in one pass. The script actions are built once into
 * a static list that is held only weakly and rebuilt on demand. Scripts then reach the controls
 * and read their state through fixed names.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACheckTableValue;
import com.Norlarel.Scripting.SASelectTableRow;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetOption;
import com.Norlarel.Scripting.SASetTableCellValue;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Options tab that edits the link creation rules held in LinkCreationRuleOptions. The rules table
 * works on its own LinkCreationRuleTableModel; the options change only in updateValues, when the
 * Options dialog is closed with OK. Scripts reach the controls by the names in getControl and
 * getPropertyValue.
 */
public class LinkCreationRulesPanel extends JPanel implements Scriptable {
  private LinkCreationRuleTableModel tableModel;
  private JTable rulesTable;
  private JCheckBox enableLinkCreation;
  private JRadioButton deleteUnmatchedFiles;
  private JRadioButton keepUnmatchedFiles;
  private JRadioButton promptForUnmatchedFiles;
  /**
   * Held weakly so the action list can be collected when no caller keeps it;
   * getStaticScriptActions rebuilds it whenever get() returns null.
   */
  private static WeakReference scriptActionsRef = null;

  public LinkCreationRulesPanel() {
    super(new GridBagLayout());
    // Paired with objectDeallocated in finalize, so the monitor counts this panel while it is
    // live.
    ObjectAllocationMonitor.objectAllocated(getClass());
    LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
    // Grid row counter: checkbox at 0, table at 1 without advancing, so Add Rule shares row 1 and
    // the other buttons take 2 to 5; the unmatched group lands at 6.
    int curRow = 0;

    enableLinkCreation = new JCheckBox("Enable Link Creation", options.isEnableLinkCreation());
    GUIUtil.addToGridBag(this, enableLinkCreation, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2));

    tableModel = new LinkCreationRuleTableModel();
    rulesTable = new JTable(tableModel);
    // Column 4 holds an index but reads and expects a label, so it gets a label combo and a plain
    // renderer rather than the default number renderer.
    rulesTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBox(LinkCreationRuleTableModel.conflicts)));
    rulesTable.getColumnModel().getColumn(4).setCellRenderer(new DefaultTableCellRenderer());
    GUIUtil.addToGridBagInScrollPane(this, rulesTable, 0, curRow, GUIUtil.getResizeBothConstraints(1, 5));

    JButton addRule = new JButton("Add Rule");
    addRule.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        tableModel.addRow();
      }
    });
    GUIUtil.addToGridBag(this, addRule, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
    JButton removeRule = new JButton("Remove Rule");
    removeRule.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        removeRule();
      }
    });
    GUIUtil.addToGridBag(this, removeRule, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
    JButton moveUp = new JButton("Move Up");
    moveUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        moveUp();
      }
    });
    GUIUtil.addToGridBag(this, moveUp, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
    JButton moveDown = new JButton("Move Down");
    moveDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        moveDown();
      }
    });
    GUIUtil.addToGridBag(this, moveDown, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
    JButton clear = new JButton("Clear");
    clear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        clearRules();
      }
    });
    GUIUtil.addToGridBag(this, clear, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));

    // Files that no rule matches: 0 delete, 1 keep, 2 ask (LinkCreationRuleOptions constants).
    JPanel unmatchedPanel = new JPanel(new GridBagLayout());
    unmatchedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Files Not Matched By A Rule"));
    ButtonGroup unmatchedGroup = new ButtonGroup();
    // A stored value equal to none of the three constants leaves all radios unselected;
    // updateValues would then save PRESERVE_FILE, its fallback branch.
    int unmatched = options.getUnmatchedFileOption();
    deleteUnmatchedFiles = new JRadioButton("Delete File", unmatched == LinkCreationRuleOptions.DELETE_FILE);
    unmatchedGroup.add(deleteUnmatchedFiles);
    GUIUtil.addToGridBag(unmatchedPanel, deleteUnmatchedFiles, 0, 0, GUIUtil.getResizeHorizontalConstraints());
    keepUnmatchedFiles = new JRadioButton("Keep File", unmatched == LinkCreationRuleOptions.PRESERVE_FILE);
    unmatchedGroup.add(keepUnmatchedFiles);
    GUIUtil.addToGridBag(unmatchedPanel, keepUnmatchedFiles, 1, 0, GUIUtil.getResizeHorizontalConstraints());
    promptForUnmatchedFiles = new JRadioButton("Ask Whether To Delete", unmatched == LinkCreationRuleOptions.PROMPT);
    unmatchedGroup.add(promptForUnmatchedFiles);
    GUIUtil.addToGridBag(unmatchedPanel, promptForUnmatchedFiles, 2, 0, GUIUtil.getResizeHorizontalConstraints());
    GUIUtil.addToGridBag(this, unmatchedPanel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2));
  }

  /**
   * Runs when the collector reclaims the panel, balancing the allocation count made in the
   * constructor.
   */
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }

  /**
   * Writes the table and the controls back into LinkCreationRuleOptions; rows without both paths
   * are dropped by saveRules.
   */
  public void updateValues() {
    try {
      // Commits a cell still open in its editor, otherwise its typed value is not yet in the model
      // when saveRules reads it.
      if (rulesTable.isEditing()) {
        rulesTable.getCellEditor().stopCellEditing();
      }
      tableModel.saveRules();
      LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
      options.setEnableLinkCreation(enableLinkCreation.isSelected());
      // Keep is the else branch, so any state with neither Delete nor Ask selected saves
      // PRESERVE_FILE.
      if (deleteUnmatchedFiles.isSelected())
        options.setUnmatchedFileOption(LinkCreationRuleOptions.DELETE_FILE);
      else if (promptForUnmatchedFiles.isSelected())
        options.setUnmatchedFileOption(LinkCreationRuleOptions.PROMPT);
      else
        options.setUnmatchedFileOption(LinkCreationRuleOptions.PRESERVE_FILE);
    } catch (Exception e) {
      // Failures are shown rather than thrown; anything already written before the exception, such
      // as the saved rules, stays written.
      ErrorDialog.showException("LinkCreationRulesPanel:updateValues", e);
    }
  }

  /**
   * Appends a fully specified row to the model; the conflict action is given as its label, not as
   * an index.
   */
  public void addRule(String sourceDirectory, boolean includeSubFolders, String destinationDirectory, boolean preserveDirectoryStructure, String conflictingFileAction) {
    tableModel.addRow(sourceDirectory, includeSubFolders, destinationDirectory, preserveDirectoryStructure, conflictingFileAction);
  }

  public void removeRule() {
    // getSelectedRows is ascending; removing e.g. rows 1 and 3 in that order would shift old row 3
    // to 2 and delete the wrong one.
    int[] selectedRows = rulesTable.getSelectedRows();
    // Last first, so each removal leaves the remaining indexes valid.
    for (int i = selectedRows.length - 1; i >= 0; i--) {
      tableModel.removeRow(selectedRows[i]);
    }
  }

  /**
   * The first matching rule is the one applied, so order matters. Nothing moves past either end.
   */
  public void moveUp() {
    // getSelectedRow gives the lowest selected index or -1, so only the first of several selected
    // rows moves; -1 and 0 both fail the test. Row 3 moves to 2 and the selection follows it.
    int row = rulesTable.getSelectedRow();
    if (row > 0) {
      tableModel.moveRow(row, row, row - 1);
      rulesTable.setRowSelectionInterval(row - 1, row - 1);
    }
  }

  public void moveDown() {
    int row = rulesTable.getSelectedRow();
    // With 4 rows, -1 fails the first test and row 3 fails the second; row 2 moves to 3.
    if ((row >= 0) && (row < tableModel.getRowCount() - 1)) {
      tableModel.moveRow(row, row, row + 1);
      rulesTable.setRowSelectionInterval(row + 1, row + 1);
    }
  }

  public void clearRules() {
    // Empties only the model; the saved rules are untouched until updateValues runs.
    tableModel.setRowCount(0);
  }

  /************************************

    ACTION LOADING STUFF

    ************************************/
  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();
    HashMap focusableComponents = new HashMap();
    // "Previous" carries no class; getFocusChangeComponent answers it with null.
    focusableComponents.put("Previous", null);
    scriptActions.add(new SAChangeFocus(focusableComponents));
    scriptActions.add(new SAAddRule());
    scriptActions.add(new SARemoveRule());
    scriptActions.add(new SAMoveRule());
    scriptActions.add(new SAClearRules());
    // These names must match getControl and getPropertyValue exactly.
    scriptActions.add(new SACheckProperty(new String[] {"Enable Link Creation", "Number of Rules", "Unmatched File Option"}));
    scriptActions.add(new SASetCheckbox(new String[] {"Enable Link Creation"}));
    scriptActions.add(new SASetOption("Unmatched File Option", new String[] {"Delete File", "Keep File", "Ask Whether To Delete"}));
    scriptActions.add(new SACheckTableValue(new String[] {"Link Creation Rules"}));
    scriptActions.add(new SASelectTableRow(new String[] {"Link Creation Rules"}));
    scriptActions.add(new SASetTableCellValue(new String[] {"Link Creation Rules"}));
    // Nothing else holds the new list once this returns, so it may already be collected when the
    // caller reads the reference.
    scriptActionsRef = new WeakReference(scriptActions);
  }

  public static ArrayList getStaticScriptActions() {
    ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
    // Loops because the list can be collected between initActions and get(); it ends once a strong
    // local reference is obtained.
    while (scriptActions == null) {
      initActions();
      scriptActions = (ArrayList)scriptActionsRef.get();
    }
    return scriptActions;
  }

  public static String getScriptableName() {
    return "Link Creation Rules";
  }

  /**
   * Any change other than "Previous" keeps focus on this panel; the class argument is not used.
   */
  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    if (changeName.equals("Previous")) {
      return null;
    }
    return this;
  }

  /**
   * Every dialog name answers with this panel itself; no window opens.
   */
  public Scriptable showDialog(String dialogName, Class changeClass) {
    return this;
  }

  public Component getControl(String controlName) {
    if (controlName.equals("Link Creation Rules")) {
      return rulesTable;
    } else if (controlName.equals("Enable Link Creation")) {
      return enableLinkCreation;
    } else if (controlName.equals("Delete File")) {
      return deleteUnmatchedFiles;
    } else if (controlName.equals("Keep File")) {
      return keepUnmatchedFiles;
    } else if (controlName.equals("Ask Whether To Delete")) {
      return promptForUnmatchedFiles;
    }
    // Names not listed here give null.
    return null;
  }

  public String getPropertyValue(String propertyName) {
    if (propertyName.equals("Enable Link Creation")) {
      return Boolean.toString(enableLinkCreation.isSelected());
    } else if (propertyName.equals("Number of Rules")) {
      return Integer.toString(tableModel.getRowCount());
    } else if (propertyName.equals("Unmatched File Option")) {
      // Same precedence as updateValues, so the reported option is the one that would be saved.
      if (deleteUnmatchedFiles.isSelected()) return "Delete File";
      else if (promptForUnmatchedFiles.isSelected()) return "Ask Whether To Delete";
      else return "Keep File";
    }
    return null;
  }

  public boolean isPropertyAString(String propertyName) {
    // Only the rule count is numeric; every other name, unknown ones included, is treated as a
    // string.
    return !propertyName.equals("Number of Rules");
  }

  public boolean isActionEnabled(String actionName) {
    return true;
  }
}
