/*
 * Builds a panel of scripting options from the static fields of ScriptingOptions, and writes the
 * edited values back only when updateValues is called. Controls are placed row by row on a
 * GridBagLayout, and a nested panel holds the global variable table with its add and remove
 * buttons. The Scriptable methods expose the same controls to the scripting system by name. The
 * names used when initActions builds the action list are the same strings that getControl,
 * getPropertyValue and getFocusChangeComponent compare against. getStaticScriptActions holds that
 * list only weakly and rebuilds it when it has been collected, and unload releases the two folder
 * selectors.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACheckTableValue;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.SASelectTableCell;
import com.Norlarel.Scripting.SASelectTableRow;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetOption;
import com.Norlarel.Scripting.SASetTableCellValue;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Scripting.ScriptingOptions;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ScriptOptionsFrame extends JPanel implements Scriptable {
  private FileAdapterSelector scriptingFolder;
  private FileAdapterSelector resultsFolder;
  private JRadioButton displayFullResultsAfterRun;
  private JRadioButton displayPassFailAfterRun;
  private JRadioButton displayNothingAfterRun;
  private JCheckBox includeDateInResultsFile;
  private JCheckBox logScriptActions;
  private JCheckBox trackHistory;
  public  JCheckBox logErrorsAndIgnore;
  public  JCheckBox showScriptMonitor;
  private JTable globalVariables;
  private JButton addGlobalVariable;
  private JButton deleteGlobalVariable;
  private ScriptVariableTableModel globalVariablesModel;
  /**
   * Held weakly so the shared action list can be garbage collected when no caller keeps it;
   * getStaticScriptActions rebuilds it on demand.
   */
  private static WeakReference scriptActionsRef= null; 

  public ScriptOptionsFrame() {
    super(new GridBagLayout());
    ObjectAllocationMonitor.objectAllocated(this.getClass());
    // Each section advances curRow so that the next one is placed on the grid row below it.
    int curRow= 0;

    // The selector is built with the program preferences string plus "/scripts" as its third
    // argument, then given the folder currently stored in ScriptingOptions.
    scriptingFolder= new FileAdapterSelector("Scripts Folder", false, ApplicationFrame.getApplicationInstance().getProgramPreferencesString() +"/scripts");
    scriptingFolder.setFileAdapter(ScriptingOptions.getScriptingFolder());
    scriptingFolder.setHighightNonExistentFiles(false);
    // Spans three columns, matching the three checkboxes placed side by side further down.
    GUIUtil.addToGridBag(this, scriptingFolder, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(3));

    resultsFolder= new FileAdapterSelector("Results Folder", false, ApplicationFrame.getApplicationInstance().getProgramPreferencesString() +"/script-results");
    resultsFolder.setFileAdapter(ScriptingOptions.getResultsFolder());
    resultsFolder.setHighightNonExistentFiles(false);
    GUIUtil.addToGridBag(this, resultsFolder, 0, curRow++, GUIUtil.getResizeHorizontalConstraints(3));

    JPanel displayTypePanel= new JPanel(new GridBagLayout());
    displayTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Results Display Type"));
    ButtonGroup displayTypeGroup= new ButtonGroup();
    // Each radio button starts selected only when displayTypeAfterRun equals its code: 0, 1 or 2.
    // The shared ButtonGroup keeps at most one selected, and any other stored value leaves all
    // three unselected.
    displayFullResultsAfterRun= new JRadioButton("Display full report after run",  (ScriptingOptions.displayTypeAfterRun == 0));
    displayTypeGroup.add(displayFullResultsAfterRun);
    GUIUtil.addToGridBag(displayTypePanel, displayFullResultsAfterRun, 0, 0, GUIUtil.getResizeHorizontalConstraints());
    displayPassFailAfterRun= new JRadioButton("Display pass/fail after run", (ScriptingOptions.displayTypeAfterRun == 1));
    displayTypeGroup.add(displayPassFailAfterRun);
    GUIUtil.addToGridBag(displayTypePanel, displayPassFailAfterRun, 1, 0, GUIUtil.getResizeHorizontalConstraints());
    displayNothingAfterRun= new JRadioButton("Display nothing after run", (ScriptingOptions.displayTypeAfterRun == 2));
    displayTypeGroup.add(displayNothingAfterRun);
    GUIUtil.addToGridBag(displayTypePanel, displayNothingAfterRun, 2, 0, GUIUtil.getResizeHorizontalConstraints());
    GUIUtil.addToGridBag(this, displayTypePanel, 0, curRow, GUIUtil.getResizeHorizontalConstraints(3));
    curRow++;

    // Checkboxes fill columns 0 to 2 of this row, and the next row holds the remaining two.
    includeDateInResultsFile= new JCheckBox("Include Date in Report Filename", ScriptingOptions.includeDateInResultsFile);
    GUIUtil.addToGridBag(this, includeDateInResultsFile, 0, curRow, GUIUtil.getResizeHorizontalConstraints());

    trackHistory= new JCheckBox("Track History of Script Runs", ScriptingOptions.trackHistory);
    GUIUtil.addToGridBag(this, trackHistory, 1, curRow, GUIUtil.getResizeHorizontalConstraints());

    showScriptMonitor= new JCheckBox("Show Script Monitor", ScriptingOptions.showScriptMonitor);
    GUIUtil.addToGridBag(this, showScriptMonitor, 2, curRow, GUIUtil.getResizeHorizontalConstraints());
    curRow++;
    
    logScriptActions= new JCheckBox("Log actions during run", ScriptingOptions.logScriptActions);
    GUIUtil.addToGridBag(this, logScriptActions, 0, curRow, GUIUtil.getResizeHorizontalConstraints());

    logErrorsAndIgnore= new JCheckBox("Log errors during run", ScriptingOptions.logErrorsAndIgnore);
    GUIUtil.addToGridBag(this, logErrorsAndIgnore, 1, curRow, GUIUtil.getResizeHorizontalConstraints());
    curRow++;

    // The global variables pane is the only section given constraints that resize both ways,
    // across all three columns.
    GUIUtil.addToGridBag(this, getGlobalVariablesPane(), 0, curRow++, GUIUtil.getResizeBothConstraints(3, 1));
    
    // An empty label with resize-both constraints occupies the final grid row.
    GUIUtil.addLabelToGridBag(this, "", 0, curRow, GUIUtil.getResizeBothConstraints());
  }
  
  /**
   * Reports deallocation so ObjectAllocationMonitor can pair it with the allocation reported in
   * the constructor.
   */
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }
  
  /**
   * Both selectors are nulled after unloading. Any later updateValues, getControl or
   * getPropertyValue call that reaches a folder would then throw a NullPointerException, so unload
   * must come last.
   */
  public void unload() {
    scriptingFolder.unload(); scriptingFolder= null;
    resultsFolder.unload(); resultsFolder= null;
  }
  
  /**
   * Creates a new model, table and buttons on every call and reassigns the fields. A second call
   * would therefore replace the table that the other methods read from.
   */
  public JPanel getGlobalVariablesPane() {
    JPanel globalVariablesPanel= new JPanel(new GridBagLayout());
    globalVariablesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Global Variables"));

    int curRow= 0;
    // The model's constructor already loads the current global variables.
    globalVariablesModel= new ScriptVariableTableModel();
    globalVariables= new JTable(globalVariablesModel);
    JScrollPane scroll= GUIUtil.addToGridBagInScrollPane(globalVariablesPanel, globalVariables, 0, curRow, GUIUtil.getResizeBothConstraints(1, 3));
    // Both the current and the preferred height of the scroll pane are fixed at 100, and the width
    // keeps whatever the pane currently has.
    scroll.setSize(scroll.getSize().width, 100);
    scroll.setPreferredSize(new Dimension(scroll.getSize().width, 100));

    addGlobalVariable= new JButton("Add Global Variable");
    addGlobalVariable.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        addGlobalVariable();
      }
    });
    // The buttons sit in column 1, beside the table, on successive rows.
    GUIUtil.addToGridBag(globalVariablesPanel, addGlobalVariable, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));

    deleteGlobalVariable= new JButton("Remove Global Variable");
    deleteGlobalVariable.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        removeGlobalVariable();
      }
    });
    GUIUtil.addToGridBag(globalVariablesPanel, deleteGlobalVariable, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
    
    return globalVariablesPanel;
  }

  public void addGlobalVariable() {
    globalVariablesModel.addRow();
  }

  /**
   * Rows are removed from the highest index down so that the remaining indices stay valid. For
   * selected rows {1, 3}, row 3 is removed first; removing row 1 first would shift the old row 3
   * to index 2.
   */
  public void removeGlobalVariable() {
    int[] selectedRows= globalVariables.getSelectedRows();
    for (int i= selectedRows.length -1; i >= 0; i--) {
      globalVariablesModel.removeRow(selectedRows[i]);
    }
  }
  
  /**
   * Copies every control back into ScriptingOptions. If no radio button is selected,
   * displayTypeAfterRun keeps its old value.
   */
  public void updateValues() {
    ScriptingOptions.setScriptingFolder(scriptingFolder.getFileAdapter(true, "ScriptOptionsFrame.updateValues"));
    ScriptingOptions.setResultsFolder(resultsFolder.getFileAdapter(true, "ScriptOptionsFrame.updateValues"));
    if (displayFullResultsAfterRun.isSelected())
      ScriptingOptions.displayTypeAfterRun= 0;
    else if (displayPassFailAfterRun.isSelected())
      ScriptingOptions.displayTypeAfterRun= 1;
    else if (displayNothingAfterRun.isSelected())
      ScriptingOptions.displayTypeAfterRun= 2;
    ScriptingOptions.includeDateInResultsFile= includeDateInResultsFile.isSelected();
    ScriptingOptions.logScriptActions= logScriptActions.isSelected();
    ScriptingOptions.trackHistory= trackHistory.isSelected();
    ScriptingOptions.logErrorsAndIgnore= logErrorsAndIgnore.isSelected();
    ScriptingOptions.showScriptMonitor= showScriptMonitor.isSelected();
    
    // Replaces the whole global variable list with the table's current rows.
    globalVariablesModel.updateGlobalVariables();
  }
  
  /**
   * No control is checked, so the panel always passes validation.
   */
  public boolean validateControls() {
    return true;
  }

  /**
   * Builds the scripting actions this panel supports. Their name strings must match the branches
   * of the lookup methods below, or those lookups return null or this panel.
   */
  protected static void initActions() {
    ArrayList scriptActions= new ArrayList();
    scriptActions.add(new SAAddGlobalVariable());
    HashMap focusableComponents= new HashMap();
    // "Previous" maps to a null class, and getFocusChangeComponent returns null for it.
    focusableComponents.put("Previous", null);
    focusableComponents.put("Scripts Folder", FileAdapterSelector.class);
    focusableComponents.put("Results Folder", FileAdapterSelector.class);
    scriptActions.add(new SAChangeFocus(focusableComponents));
    scriptActions.add(new SACheckProperty(new String[] {"Scripts Folder", "Results Folder", "Results Display Type", "Include Date In Report Filename", "Log actions during run", "Log errors during run", "Number of Global Variables", "Show Script Monitor", "Track History of Script Runs"}));
    scriptActions.add(new SACheckTableValue(new String[] {"Global Variables"}));
    scriptActions.add(new SAEnterText("Results Folder"));
    scriptActions.add(new SAEnterText("Scripts Folder"));
    scriptActions.add(new SARemoveGlobalVariable());
    scriptActions.add(new SASelectTableCell(new String[] {"Global Variables"}));
    scriptActions.add(new SASelectTableRow(new String[] {"Global Variables"}));
    scriptActions.add(new SASetTableCellValue(new String[] {"Global Variables"}));
    scriptActions.add(new SASetCheckbox(new String[] {"Include Date In Report Filename", "Log actions during run", "Log errors during run", "Show Script Monitor", "Track History of Script Runs"}));
    scriptActions.add(new SASetOption("Results Display Type", new String[] {"Display Full Results After Run", "Display Pass/Fail After Run", "Display Nothing After Run"}));
    // Only a weak reference is stored, so the list can be collected as soon as this returns unless
    // a caller holds it strongly.
    scriptActionsRef= new WeakReference(scriptActions);
  }

  public static ArrayList getStaticScriptActions() {
    // The loop retries because the collector may clear the weak reference between initActions and
    // get. Once the list is stored in the local variable it is strongly held and cannot be
    // cleared.
    ArrayList scriptActions= (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
    while (scriptActions == null) {
      initActions();
      scriptActions= (ArrayList)scriptActionsRef.get();
    }
    return scriptActions;
  }
  
  public static String getScriptableName() {
    return "Scripting Options";
  }
  
  /**
   * Only the two folder names select a child selector; "Previous" yields null, and any other name
   * falls through to this panel.
   */
  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    if (changeName.equals("Previous")) return null;
    else if (changeName.equals("Scripts Folder")) return scriptingFolder;
    else if (changeName.equals("Results Folder")) return resultsFolder;
    return this;
  }

  /**
   * No dialog is opened; the panel itself handles every request.
   */
  public Scriptable showDialog(String dialogName, Class changeClass) {
    return this;
  }
  
  /**
   * Folder names return the selector's text field rather than the selector. Unknown names return
   * null.
   */
  public Component getControl(String controlName) {
    if (controlName.equals("Scripts Folder")) return scriptingFolder.fileAdapterText;
    else if (controlName.equals("Results Folder")) return resultsFolder.fileAdapterText;
    else if (controlName.equals("Display Full Results After Run")) return displayFullResultsAfterRun;
    else if (controlName.equals("Display Pass/Fail After Run")) return displayPassFailAfterRun;
    else if (controlName.equals("Display Nothing After Run")) return displayNothingAfterRun;
    else if (controlName.equals("Include Date In Report Filename")) return includeDateInResultsFile;
    else if (controlName.equals("Log actions during run")) return logScriptActions;
    else if (controlName.equals("Log errors during run")) return logErrorsAndIgnore;
    else if (controlName.equals("Show Script Monitor")) return showScriptMonitor;
    else if (controlName.equals("Global Variables")) return globalVariables;
    else if (controlName.equals("Track History of Script Runs")) return trackHistory;
    return null;
  }
  
  /**
   * Checkbox states come back as "true" or "false", and the variable count as digits, for example
   * "3" for three table rows. The display type returns null when no radio button is selected, and
   * unknown names return null as well.
   */
  public String getPropertyValue(String propertyName) {
    if (propertyName.equals("Scripts Folder")) return scriptingFolder.fileAdapterText.getText();
    else if (propertyName.equals("Results Folder")) return resultsFolder.fileAdapterText.getText();
    else if (propertyName.equals("Results Display Type")) {
      if (displayFullResultsAfterRun.isSelected()) return "Display Full Results After Run";
      else if (displayPassFailAfterRun.isSelected()) return "Display Pass/Fail After Run";
      else if (displayNothingAfterRun.isSelected()) return "Display Nothing After Run";
    }
    else if (propertyName.equals("Include Date In Report Filename")) return Boolean.toString(includeDateInResultsFile.isSelected());
    else if (propertyName.equals("Log actions during run")) return Boolean.toString(logScriptActions.isSelected());
    else if (propertyName.equals("Log errors during run")) return Boolean.toString(logErrorsAndIgnore.isSelected());
    else if (propertyName.equals("Show Script Monitor")) return Boolean.toString(showScriptMonitor.isSelected());
    else if (propertyName.equals("Track History of Script Runs")) return Boolean.toString(trackHistory.isSelected());
    else if (propertyName.equals("Number of Global Variables")) return Integer.toString(globalVariables.getRowCount());
    return null;
  }

  /**
   * Only the variable count is reported as non-string; every other name, including unknown ones,
   * counts as a string.
   */
  public boolean isPropertyAString(String propertyName) {
    if (propertyName.equals("Number of Global Variables")) return false;
    else return true;
  }

  /**
   * Every script action is enabled regardless of its name.
   */
  public boolean isActionEnabled(String actionName) {
    return true;
  }
}
