/*
 * Resizes the scripted window to an integer width and height taken from two parameters. run parses
 * both values first and returns a failed result at the first one that is not an integer. Only
 * after that does it check the object's type. A JDialog or JFrame that reports itself resizable
 * gets the new size, and every other case returns a failed result with a reason.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SAResizeDialog extends ScriptAction
{
  public SAResizeDialog()
  {
    initParameters();
  }

  public void initParameters()
  {
    parameters.add(new ScriptActionParameter("Width", "300"));
    parameters.add(new ScriptActionParameter("Height", "300"));
  }

  public String getName()
  {
    return "Resize Dialog";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    int width = -1;
    int height = -1;
    try
    {
      width = Integer.parseInt(getParameterValue(parameters, "Width", scriptVariables));
    }
    catch(NumberFormatException nfe)
    {
      return new ScriptResult(false, "The width specified must be an integer. Value specified was " + getParameterValue(parameters, "Width", scriptVariables), scriptObject);
    }
    try
    {
      height = Integer.parseInt(getParameterValue(parameters, "Height", scriptVariables));
    }
    catch(NumberFormatException nfe)
    {
      return new ScriptResult(false, "The height specified must be an integer. Value specified was " + getParameterValue(parameters, "Height", scriptVariables), scriptObject);
    }

    // JDialog and JFrame each need their own branch because isResizable is declared separately on
    // Dialog and Frame, not on a shared supertype.
    if(scriptObject instanceof JDialog)
    {
      JDialog dialog = (JDialog)scriptObject;
      // A window that is not resizable keeps its current size.
      if(dialog.isResizable())
      {
        dialog.setSize(width, height);
        return new ScriptResult(true, "", scriptObject);
      }
      else
      {
        return new ScriptResult(false, "Could not resize because the dialog is not resizeable.", scriptObject);
      }
    }
    else if(scriptObject instanceof JFrame)
    {
      JFrame dialog = (JFrame)scriptObject;
      if(dialog.isResizable())
      {
        dialog.setSize(width, height);
        return new ScriptResult(true, "", scriptObject);
      }
      else
      {
        return new ScriptResult(false, "Could not resize because the dialog is not resizeable.", scriptObject);
      }
    }
    else
    {
      return new ScriptResult(false,
                    "The current object was not a valid type to be resized. It was a " + scriptObject.getClass().getName(), scriptObject);
    }
  }
}
