/*
 * Defines the Loop script action by registering six editable parameters with defaults: a loop
 * variable name, a starting value, a comparison picked from a fixed list, an ending value, an
 * increment operation picked from a fixed list, and an increment value. canFail and
 * runOnEventDispatch both return false.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

public class SALoop extends ScriptAction
{
  public SALoop()
  {
    initParameters();
  }

  /**
   * Each call appends to the inherited parameters list, so the constructor's single call fixes
   * their order.
   */
  public void initParameters()
  {
    parameters.add(new ScriptActionParameter("Loop Variable Name", "i"));
    parameters.add(new ScriptActionParameter("Starting Value", "0"));
    parameters.add(new ScriptActionParameter("End Loop Operation", "less than", new String[] {"less than", "less than or equal", "equal to", "greater than or equal", "greater than", "not equal", "equal ignore case"}));
    parameters.add(new ScriptActionParameter("Ending Value", "1"));
    parameters.add(new ScriptActionParameter("Increment Operation", "Add", new String[] {"Set", "Add", "Subtract", "Multiply", "Divide"}));
    parameters.add(new ScriptActionParameter("Increment Value", "1"));
  }

  public boolean canFail()
  {
    return false;
  }

  public String getName()
  {
    return "Loop";
  }

  public boolean runOnEventDispatch()
  {
    return false;
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    return null;
  }
}
