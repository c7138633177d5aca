/*
 * Selects a row in a named JTree on the scripted object, either replacing the selection or adding
 * to it. Only the constructor that takes control names sets up parameters. run looks up the tree
 * by name, parses the row and checks it against the tree's row count before it selects.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JTree;

public class SASelectItemInTree extends ScriptAction
{
  public SASelectItemInTree()
  {
  }

  public SASelectItemInTree(String[] controlNames)
  {
    initParameters(controlNames);
  }

  public void initParameters(String[] controlNames)
  {
    // The first control name is the default, so an empty array throws
    // ArrayIndexOutOfBoundsException here.
    parameters.add(new ScriptActionParameter("Tree", controlNames[0], controlNames));
    parameters.add(new ScriptActionParameter("Row", ""));
    parameters.add(new ScriptActionParameter("Add to Current Selection", "no", new String[] {"no", "yes"}));
  }

  public String getName()
  {
    return "Select Item in Tree";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      String treeToSet = getParameterValue(parameters, "Tree", scriptVariables);
      JTree component = (JTree)scriptObject.getControl(treeToSet);
      String rowString = getParameterValue(parameters, "Row", scriptVariables);
      int row = Integer.parseInt(rowString);
      String addToSelection = getParameterValue(parameters, "Add to Current Selection", scriptVariables);

      // Only an IllegalArgumentException from the row check or the selection call gets the row message. Parse
      // errors, a failed cast or a null control fall through to the outer catch.
      try
      {
        // Rows are counted among those the tree currently displays; in a tree showing 5 rows, Row
        // 5 fails this check.
        if(row < 0 || row >= component.getRowCount())
          throw new IllegalArgumentException("Row = " + row);
        // Only the exact text yes adds to the selection; any other value replaces it.
        if(addToSelection.equals("yes"))
        {
          component.addSelectionRow(row);
        }
        else
        {
          component.setSelectionRow(row);
        }
        return(new ScriptResult(true, "",scriptObject));
      }
      catch(IllegalArgumentException e)
      {
        return(new ScriptResult(false, "The row specified was not within the applicable range.  Row = "+row,scriptObject));
      }
    }
    catch(Exception e)
    {
      return(new ScriptResult(false, "Unexpected error trying to select item in tree: " + e.toString() ,scriptObject));
    }
  }
}
