/*
 * Pauses the calling thread for the number of milliseconds in its single parameter, then reports
 * success.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

public class SAPause extends ScriptAction
{
  public SAPause()
  {
    initParameters();
  }

  public void initParameters()
  {
    parameters.add(new ScriptActionParameter("Milliseconds to Pause", "1000"));
  }

  public String getName()
  {
    return "Pause";
  }

  public boolean canFail()
  {
    return false;
  }

  public boolean runOnEventDispatch()
  {
    return false;
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      // Any exception, such as a non-numeric value or an interrupted sleep, becomes a failed
      // result carrying the exception text.
      String millisecondsString = getParameterValue(parameters, "Milliseconds to Pause", scriptVariables);
      long milliseconds = Long.parseLong(millisecondsString);
      Thread.currentThread();
      // A negative value such as -5 makes sleep throw IllegalArgumentException, which also ends in
      // a failed result.
      Thread.sleep(milliseconds);
      return(new ScriptResult(true, "",scriptObject));
    }
    catch(Exception e)
    {
      return(new ScriptResult(false, "Unexpected error trying to pause the script: " + e.toString() ,scriptObject));
    }
  }
}
