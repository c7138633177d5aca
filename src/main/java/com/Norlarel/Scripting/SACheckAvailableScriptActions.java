package com.Norlarel.Scripting;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Checks whether an action is offered for the object the script is working on. The names of all
 * the available actions are listed in the notes.
 * 
 * Valid parameters: <br>
 * <br>
 * Action Name: The name of the action to look for. <br>
 * Expected Value: true/false. Whether the action is expected to be available. <br>
 */
public class SACheckAvailableScriptActions extends ScriptAction
{
   public SACheckAvailableScriptActions()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Action Name", ""));
      parameters.add(new ScriptActionParameter("Expected Value", "true", new String[] { "true", "false" }));
   }

   public String getName()
   {
      return "Check Available Script Actions";
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String actionName = getParameterValue(parameters, "Action Name", scriptVariables);
         String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);

         // The same list the editor offers for this object.
         ArrayList availableActions = new ArrayList();
         availableActions.addAll(ScriptUtil.getScriptActions(scriptObject.getClass()));
         availableActions.addAll(ScriptActionFactory.getDefaultActions());
         Collections.sort(availableActions);

         boolean actualValue = false;
         StringBuffer notes = new StringBuffer("Available actions:<ul>");
         int actionsSize = availableActions.size();
         for(int i = 0; i < actionsSize; i++)
         {
            String curName = ((ScriptAction) availableActions.get(i)).getName();
            if(curName.equals(actionName))
            {
               actualValue = true;
            }
            notes.append("<li>" + curName + "</li>");
         }
         notes.append("</ul>");

         boolean passed = actualValue == Boolean.valueOf(expectedValue).booleanValue();
         if(!passed)
         {
            notes.insert(0, "Expected '<b>" + actualValue + "</b>' to be equal to '<b>" + expectedValue + "</b>' for the action " + actionName + "<br>");
         }

         return new ScriptResult(passed, notes.toString(), scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to check available script actions: " + e.toString(), scriptObject);
      }
   }
}
