/*
 * Script action that moves a TipOfTheDayDialog either to its next tip or to a tip given by number.
 * The text "Next" advances one tip, and any other text is parsed as a tip number that loadTip must
 * accept.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will go to a specified tip for the tip of the day.
 */
public class SAGoToTip extends ScriptAction
{
  public SAGoToTip()
  {
    initParameters();
  }

  public void initParameters()
  {
    // Free text with no fixed choices, defaulting to "Next".
    parameters.add(new ScriptActionParameter("Tip to Go To", "Next"));
  }

  public String getName()
  {
    return("Go to Tip");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof TipOfTheDayDialog)
      {
        TipOfTheDayDialog dialog = (TipOfTheDayDialog)scriptObject;

        String tipToGoTo = getParameterValue(parameters, "Tip to Go To", scriptVariables);
        // "next" or "NEXT" also advances, since case is ignored.
        if (tipToGoTo.equalsIgnoreCase("Next"))
        {
          dialog.moveToNextTip();
          return(new ScriptResult(true, "", scriptObject));
        }
        else
        {
          // Must be a specific tip number
          int newTip = Integer.parseInt(tipToGoTo);
          // A false return from loadTip becomes the out-of-range failure that names the requested
          // number.
          if (dialog.loadTip(newTip))
            return(new ScriptResult(true, "", scriptObject));
          else
            return(new ScriptResult(false, new StringBuffer().append("The specified tip ").append(newTip).append(" was not in the valid range of tips.").toString(), scriptObject));
        }
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to go to tip. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to go to tip: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
