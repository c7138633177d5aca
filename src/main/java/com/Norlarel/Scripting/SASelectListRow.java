/*
 * Selects a range of rows in a named JList on the scripted object, either replacing the current
 * selection or extending it. run looks up the list by name, parses the start and end rows, and
 * checks both against the model size before it touches the selection. Range problems get a
 * specific message, and other failures get a generic one.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JList;

public class SASelectListRow extends ScriptAction
{
  public SASelectListRow()
  {
  }

  public SASelectListRow(String[] controlNames)
  {
    initParameters(controlNames);
  }

  public void initParameters(String[] controlNames)
  {
    parameters.add(new ScriptActionParameter("List", controlNames[0], controlNames));
    parameters.add(new ScriptActionParameter("Start Row", "0"));
    parameters.add(new ScriptActionParameter("End Row", "0"));
    parameters.add(new ScriptActionParameter("Add to Current Selection", "no", new String[] {"no", "yes"}));
  }

  public String getName()
  {
    return "Select List Row";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      String listToSet = getParameterValue(parameters, "List", scriptVariables);
      JList component = (JList)scriptObject.getControl(listToSet);
      String startRowString = getParameterValue(parameters, "Start Row", scriptVariables);
      // NumberFormatException is an IllegalArgumentException, but parsing happens outside the
      // inner try, so a bad number gets the generic message.
      int startRow = Integer.parseInt(startRowString);
      String endRowString = getParameterValue(parameters, "End Row", scriptVariables);
      int endRow = Integer.parseInt(endRowString);
      String addToSelection = getParameterValue(parameters, "Add to Current Selection", scriptVariables);

      try
      {
        int rowCount = component.getModel().getSize();
        // Only the upper bound is checked: with 3 items, Start Row 1 and End Row 3 fail because 3
        // >= 3.
        if(startRow >= rowCount || endRow >= rowCount)
        {
          throw new IllegalArgumentException();
        }
        if(addToSelection.equals("yes"))
        {
          // The two indices may come in either order; the selection covers the rows between them.
          component.addSelectionInterval(startRow,endRow);
        }
        else
        {
          component.setSelectionInterval(startRow,endRow);
        }
        return(new ScriptResult(true, "",scriptObject));
      }
      catch(IllegalArgumentException e)
      {
        return(new ScriptResult(false, "The rows specified were not within the applicable range.  Start Row = "+startRow+" End Row = "+endRow+" maximum number of rows was "+component.getModel().getSize(),scriptObject));
      }
    }
    catch(Exception e)
    {
      return(new ScriptResult(false, "Unexpected error trying to select list row: " + e.toString() ,scriptObject));
    }
  }
}
