package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Adds a comment to the script. The text is shown in the notes of the results.
 * 
 * Valid parameters: <br>
 * <br>
 * Comment: The text of the comment. <br>
 */
public class SAComment extends ScriptAction
{
   public SAComment()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Comment", ""));
   }

   public String getName()
   {
      return "Comment";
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
      return new ScriptResult(true, getParameterValue(parameters, "Comment", scriptVariables, ""), scriptObject);
   }
}
