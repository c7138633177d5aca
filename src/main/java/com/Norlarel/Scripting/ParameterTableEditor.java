/*
 * Edits a parameter value in a table. For each edit, getTableCellEditorComponent shows a drop down
 * list when the table's ParameterTableModel gives valid values for the row, otherwise a text
 * field, and records which one in currentComponent. getCellEditorValue reads from that component,
 * so it depends on the earlier call. Pressing Enter in the text field or picking an item in the
 * list ends the edit.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Edits a parameter value: a drop down list of the parameter's valid values where it has them,
 * otherwise a text field.
 */
public class ParameterTableEditor extends AbstractCellEditor implements TableCellEditor
{
   private JTextField textField = new JTextField();
   private JComboBox comboBox = new JComboBox();
   private Component currentComponent = textField;
   /** Set while the combo box is filled, so its events do not end the edit. */
   private boolean loading = false;

   public ParameterTableEditor()
   {
      ObjectAllocationMonitor.objectAllocated(getClass());
      textField.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            stopCellEditing();
         }
      });
      comboBox.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Filling the list fires action events, so without this check removeAllItems, addItem
            // or setSelectedItem would end the edit before the user picks anything.
            if(!loading)
            {
               stopCellEditing();
            }
         }
      });
   }

   public void finalize() throws Throwable
   {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      // Stays null for any other model, which gives a text field.
      String[] validValues = null;
      if(table.getModel() instanceof ParameterTableModel)
      {
         // The view row is converted to the model's index so the valid values still match when the
         // table is sorted or filtered.
         validValues = ((ParameterTableModel) table.getModel()).getValidValues(table.convertRowIndexToModel(row));
      }

      String text = (value == null) ? "" : value.toString();
      if(validValues != null)
      {
         loading = true;
         comboBox.removeAllItems();
         for(int i = 0; i < validValues.length; i++)
         {
            comboBox.addItem(validValues[i]);
         }
         // A value that is not in the list is not selected, so the list keeps the first valid
         // value it selected when items were added.
         comboBox.setSelectedItem(text);
         loading = false;
         currentComponent = comboBox;
      }
      else
      {
         textField.setText(text);
         currentComponent = textField;
      }
      return currentComponent;
   }

   public Object getCellEditorValue()
   {
      if(currentComponent == comboBox)
      {
         Object selected = comboBox.getSelectedItem();
         // Nothing is selected when the list of valid values is empty, which gives an empty
         // string.
         return (selected == null) ? "" : selected.toString();
      }
      return textField.getText();
   }
}
