/*
 * Moves the scripted object to a position given by two integer parameters. run resolves both
 * values through getParameterValue, which also receives the script variables. It stops with a
 * failed result at the first value that is not an integer. It then calls setLocation when the
 * object is an AWT Component, and otherwise returns a failed result naming the object's class.
 */
package com.Norlarel.Scripting;

import java.awt.Component;
import java.util.ArrayList;

public class SAMoveDialog extends ScriptAction
{
  public SAMoveDialog()
  {
    initParameters();
  }

  public void initParameters()
  {
    parameters.add(new ScriptActionParameter("X Position", "0"));
    parameters.add(new ScriptActionParameter("Y Position", "0"));
  }

  public String getName()
  {
    return "Move Dialog";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    // A failed parse returns at once, so these starting values never reach setLocation.
    int xPos = -1;
    int yPos = -1;
    try
    {
      xPos = Integer.parseInt(getParameterValue(parameters, "X Position", scriptVariables));
    }
    catch(NumberFormatException nfe)
    {
      return new ScriptResult(false, "The width specified must be an integer. Value specified was " + getParameterValue(parameters, "X Position", scriptVariables), scriptObject);
    }
    try
    {
      yPos = Integer.parseInt(getParameterValue(parameters, "Y Position", scriptVariables));
    }
    catch(NumberFormatException nfe)
    {
      return new ScriptResult(false, "The height specified must be an integer. Value specified was " + getParameterValue(parameters, "Y Position", scriptVariables), scriptObject);
    }

    if(scriptObject instanceof java.awt.Component)
    {
      Component component = (Component)scriptObject;
      // The coordinates are in the parent's coordinate space, which for a top-level window is the
      // screen.
      component.setLocation(xPos, yPos);
      return new ScriptResult(true, "", scriptObject);
    }
    else
    {
      return new ScriptResult(false,
                    "The current object was not a valid type to be moved. It was a " + scriptObject.getClass().getName(), scriptObject);
    }
  }
}
