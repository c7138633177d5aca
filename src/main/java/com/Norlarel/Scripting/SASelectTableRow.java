/*
 * Selects a contiguous range of rows in a named JTable on the scripted object, either replacing
 * the row selection or adding to it. run looks up the table by name, parses both row numbers and
 * then calls the JTable interval method. Rows out of range get a message that gives the table's
 * row count.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JTable;

public class SASelectTableRow extends ScriptAction
{
  public SASelectTableRow()
  {
  }

  public SASelectTableRow(String[] controlNames)
  {
    initParameters(controlNames);
  }

  public void initParameters(String[] controlNames)
  {
    parameters.add(new ScriptActionParameter("Table", controlNames[0], controlNames));
    parameters.add(new ScriptActionParameter("Start Row", "0"));
    parameters.add(new ScriptActionParameter("End Row", "0"));
    parameters.add(new ScriptActionParameter("Add to Current Selection", "no", new String[] {"no", "yes"}));
  }

  public String getName()
  {
    return "Select Table Row";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      String tableToSet = getParameterValue(parameters, "Table", scriptVariables);
      JTable component = (JTable)scriptObject.getControl(tableToSet);
      String startRowString = getParameterValue(parameters, "Start Row", scriptVariables);
      // Bad numbers are parsed before the inner try, so they get the generic message even though
      // NumberFormatException is an IllegalArgumentException.
      int startRow = Integer.parseInt(startRowString);
      String endRowString = getParameterValue(parameters, "End Row", scriptVariables);
      int endRow = Integer.parseInt(endRowString);
      String addToSelection = getParameterValue(parameters, "Add to Current Selection", scriptVariables);

      try
      {
        // JTable throws IllegalArgumentException when either index lies outside 0 to getRowCount()
        // - 1; with 4 rows, End Row 4 ends at the range message.
        if(addToSelection.equals("yes"))
        {
          component.addRowSelectionInterval(startRow,endRow);
        }
        else
        {
          component.setRowSelectionInterval(startRow,endRow);
        }
        return(new ScriptResult(true, "",scriptObject));
      }
      catch(IllegalArgumentException e)
      {
        return(new ScriptResult(false, "The rows specified were not within the applicable range.  Start Row = "+startRow+" End Row = "+endRow+" maximum number of rows was "+component.getRowCount(),scriptObject));
      }
    }
    catch(Exception e)
    {
      return(new ScriptResult(false, "Unexpected error trying to select a row: " + e.toString() ,scriptObject));
    }
  }
}
