/*
 * Table model for the global variables, with the columns name, value and an is-string flag. Its
 * constructor copies ScriptingOptions.globalVariables into rows. updateGlobalVariables rebuilds
 * that shared list from the rows, so table edits stay local until it is called.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptActionVariable;
import com.Norlarel.Scripting.ScriptingOptions;
import com.Norlarel.Util.ObjectAllocationMonitor;

import javax.swing.table.DefaultTableModel;

public class ScriptVariableTableModel extends DefaultTableModel {
  public ScriptVariableTableModel() {
    // Starts with no rows, and the three column headers fix the column order used below.
    super(new Object[0][3], new String[] {"Name", "Value", "Is String"});
    ObjectAllocationMonitor.objectAllocated(this.getClass());
    loadGlobalVariables();
  }
  
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }
  
  public void loadGlobalVariables() {
    setRowCount(0);
    int globalsSize= ScriptingOptions.globalVariables.size();
    for (int i= 0; i < globalsSize; i++) {
      ScriptActionVariable curVariable= (ScriptActionVariable)ScriptingOptions.globalVariables.get(i);
      addRow(new Object[] {curVariable.getName(), curVariable.getValue(), (curVariable.isString()) ? Boolean.TRUE : Boolean.FALSE});
    }
    fireTableDataChanged();
  }

  public void updateGlobalVariables() {
    ScriptingOptions.globalVariables.clear();
    int rowCount= getRowCount();
    for (int i= 0; i < rowCount; i++) {
      String variableName= (String)getValueAt(i, 0);
      // Keeps rows whose name is null or has non-whitespace content. A name of "" or "  " is
      // skipped, so a new row that was never named is dropped.
      if ((variableName == null) || (variableName.trim().length() > 0)) {
        String variableValue= (String)getValueAt(i, 1);
        // The cast relies on column 2 holding a Boolean. Both addRow and loadGlobalVariables store
        // one, and getColumnClass declares the column Boolean.
        boolean variableIsString= ((Boolean)getValueAt(i, 2)).booleanValue();
        ScriptActionVariable newVariable= new ScriptActionVariable(variableName, variableValue, variableIsString);
        ScriptingOptions.globalVariables.add(newVariable);
      }
    }
  }
  
  public void addRow() {
    // A new row starts with an empty name and value and is flagged as a string.
    addRow(new Object[] {"", "", Boolean.TRUE});
  }
  
  public boolean isCellEditable(int row, int column) {
    return true;
  }

  /**
   * Declaring column 2 as Boolean makes JTable render and edit it as a checkbox.
   */
  public Class getColumnClass(int columnIndex) {
    if (columnIndex == 0) return String.class;
    else if (columnIndex == 1) return String.class;
    else if (columnIndex == 2) return Boolean.class;
    else return String.class;
  }
}
