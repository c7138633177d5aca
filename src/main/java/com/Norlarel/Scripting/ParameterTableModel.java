package com.Norlarel.Scripting;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * The parameters of the action being edited, one row each: name, then value. Edits stay in the
 * table until the editor copies them into the action.
 */
public class ParameterTableModel extends DefaultTableModel
{
   /** The valid values of each row's parameter, or null where any value may be entered. */
   private ArrayList validValues = new ArrayList();

   public ParameterTableModel()
   {
      super(new Object[0][2], new String[] { "Name", "Value" });
      ObjectAllocationMonitor.objectAllocated(getClass());
   }

   public void finalize() throws Throwable
   {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /**
    * Replaces the rows with the parameters of the instance passed in.
    */
   public void loadActionInstance(ScriptActionInstance instance)
   {
      setRowCount(0);
      validValues = new ArrayList();
      ArrayList parameters = instance.getParameters();
      int parametersSize = parameters.size();
      for(int i = 0; i < parametersSize; i++)
      {
         ScriptActionParameter curParam = (ScriptActionParameter) parameters.get(i);
         String value = curParam.getValue();
         validValues.add(curParam.getValidValues());
         addRow(new Object[] { curParam.getName(), (value == null) ? "" : value });
      }
   }

   /**
    * Returns the valid values of the parameter in the row, or null where any value may be entered.
    */
   public String[] getValidValues(int row)
   {
      if(row < 0 || row >= validValues.size() || row >= getRowCount())
      {
         return null;
      }
      return (String[]) validValues.get(row);
   }

   public boolean isCellEditable(int row, int column)
   {
      return column == 1;
   }

   public Class getColumnClass(int columnIndex)
   {
      return String.class;
   }
}
