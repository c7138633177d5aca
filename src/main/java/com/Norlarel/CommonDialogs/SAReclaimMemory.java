/*
 * Script action that asks the JVM to run garbage collection and reports success. It works on any
 * target object and takes no parameters.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will try to reclaim any free memory.
 */
public class SAReclaimMemory extends ScriptAction
{
  public SAReclaimMemory()
  {
    initParameters();
  }

  /**
   * Left empty because the action has no parameters.
   */
  public void initParameters()
  {
  }

  public String getName()
  {
    return("Reclaim Memory");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      // System.gc is only a request that the JVM may ignore, so success here does not mean any
      // memory was actually freed.
      System.gc();
      return(new ScriptResult(true, "", scriptObject));
    }
    catch (Exception e)
    {
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to reclaim memory: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
