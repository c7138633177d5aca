package com.Norlarel.Scripting;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Sets the value of a single cell in a table through the cell's editor.
 * 
 * Valid parameters: <br>
 * <br>
 * Table: The name of the table to edit.<br>
 * Row: The row of the cell to edit.<br>
 * Column: The column of the cell to edit.<br>
 * New Value: The value to enter. For checkbox editors, "true" selects the checkbox and anything else clears it. <br>
 *
 */
public class SASetTableCellValue extends ScriptAction
{
   public SASetTableCellValue()
   {
   }
   
   public SASetTableCellValue(String[] controlNames)
   {
      initParameters(controlNames);
   }
   
   public void initParameters(String[] controlNames)
   {
      // controlNames must have at least one entry. The first entry becomes the default table.
      parameters.add(new ScriptActionParameter("Table", controlNames[0], controlNames));
      parameters.add(new ScriptActionParameter("Row", "0"));
      parameters.add(new ScriptActionParameter("Column", "0"));
      parameters.add(new ScriptActionParameter("New Value", ""));
   }

   public String getName()
   {
      return "Set Table Cell Value";
   }
   
   /**
    * Enters the new value into the specified table cell.
    * 
    * NOTE: If the class of the table is unknown, or the row/column are invalid, this script will fail.
    * 
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String tableToSet = getParameterValue(parameters, "Table", scriptVariables);
         
         JTable component = (JTable) scriptObject.getControl(tableToSet);

         String rowString = getParameterValue(parameters, "Row", scriptVariables);
         // A non-numeric row or column throws NumberFormatException here, outside the inner try.
         // It is therefore reported by the outer catch as an unexpected error, not as a range
         // error.
         int row = Integer.parseInt(rowString);
         
         String columnString = getParameterValue(parameters, "Column", scriptVariables);
         int column = Integer.parseInt(columnString);

         String newValue = getParameterValue(parameters, "New Value", scriptVariables);
         
         // Set the cell value
         try
         {
            // We first open up the cell for editing.
            TableCellEditor cellEditor = component.getCellEditor(row, column);
            // The returned component is the one written to below. Its value is set only after
            // editCellAt has started editing.
            Component editor = component.prepareEditor(cellEditor, row, column);
            // When the cell is not editable, nothing is changed and the action fails.
            if(!component.editCellAt(row, column))
            {
               return new ScriptResult(false, "The specified cell cannot be edited. Row = " + row + " Column = " + column, scriptObject);
            }
            
            if(editor instanceof JTextComponent)
            {
               // We set the value of the cell.
               JTextComponent editorTextComponent = (JTextComponent) editor;
               editorTextComponent.setText(newValue);
            }
            else if(editor instanceof JCheckBox)
            {
               // Any value other than "true", ignoring case, clears the checkbox editor.
               if(newValue.equalsIgnoreCase("true"))
               {
                  ((JCheckBox)editor).setSelected(true);
               }
               else
               {
                  ((JCheckBox)editor).setSelected(false);
               }
            }
            else
            {
               // Editing is not stopped on this path.
               return new ScriptResult(false, "The specified cell has a type of editor that cannot be edited " + editor.getClass().getName() + ". Row = " + row + " Column = " + column, scriptObject);
            }
            
            
            // We close the cell editor. This causes the value to be entered.
            cellEditor.stopCellEditing();

            return new ScriptResult(true, "", scriptObject);
         }
         catch(IllegalArgumentException e)
         {
            // Only IllegalArgumentException gets this range message. Other exceptions fall through
            // to the outer catch.
            return new ScriptResult(false, "The row and column specified were not within the applicable range.  Row = " + row + " Column = " + column, scriptObject);
         }
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to select table cell: " + e.toString(), scriptObject);
      }
   }
}
