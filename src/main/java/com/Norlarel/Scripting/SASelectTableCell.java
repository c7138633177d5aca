/*
 * Selects one cell in a named JTable on the scripted object, either alone or added to the current
 * selection. run looks up the table by name and parses the row and column before selecting. A
 * parse failure, a failed cast or a missing control gives the generic failure message.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JTable;

public class SASelectTableCell extends ScriptAction
{
  public SASelectTableCell()
  {
  }

  public SASelectTableCell(String[] controlNames)
  {
    initParameters(controlNames);
  }

  public void initParameters(String[] controlNames)
  {
    // The first control name is the default, so controlNames must not be empty.
    parameters.add(new ScriptActionParameter("Table", controlNames[0], controlNames));
    parameters.add(new ScriptActionParameter("Row", "0"));
    parameters.add(new ScriptActionParameter("Column", "0"));
    parameters.add(new ScriptActionParameter("Add to Current Selection", "no", new String[] {"no", "yes"}));
  }

  public String getName()
  {
    return "Select Table Cell";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      String tableToSet = getParameterValue(parameters, "Table", scriptVariables);
      JTable component = (JTable)scriptObject.getControl(tableToSet);
      String rowString = getParameterValue(parameters, "Row", scriptVariables);
      // NumberFormatException is an IllegalArgumentException, but parsing happens before the inner
      // try, so a bad number never gets the range message.
      int row = Integer.parseInt(rowString);
      String columnString = getParameterValue(parameters, "Column", scriptVariables);
      int column = Integer.parseInt(columnString);
      String addToSelection = getParameterValue(parameters, "Add to Current Selection", scriptVariables);

      try
      {
        // yes passes true for toggle and false for extend to an unselected cell, which JTable
        // treats as adding this cell to the current selection. Any other value clears the
        // selection and selects only this cell.
        if(addToSelection.equals("yes"))
        {
          // An already selected cell is skipped, because a toggle call on a selected cell would
          // deselect it.
          if(!component.isCellSelected(row,column))
            component.changeSelection(row,column,true,false);
        }
        else
        {
          component.changeSelection(row,column,false,false);
        }
        return(new ScriptResult(true, "",scriptObject));
      }
      catch(IllegalArgumentException e)
      {
        return(new ScriptResult(false, "The row and column specified were not within the applicable range.  Row = "+row+" Column = "+column,scriptObject));
      }
    }
    catch(Exception e)
    {
      return(new ScriptResult(false, "Unexpected error trying to select table cell: " + e.toString() ,scriptObject));
    }
  }
}
