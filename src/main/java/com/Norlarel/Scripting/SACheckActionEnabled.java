package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Checks whether a named action of the current object is enabled.
 * 
 * Valid parameters: <br>
 * <br>
 * Action: The name of the action to check. <br>
 * Expected Value: true/false. Whether the action is expected to be enabled. <br>
 */
public class SACheckActionEnabled extends ScriptAction
{
   public SACheckActionEnabled()
   {
   }

   public SACheckActionEnabled(String[] actionNames)
   {
      initParameters(actionNames);
   }

   public void initParameters(String[] actionNames)
   {
      // actionNames must have at least one entry. The first entry becomes the default action.
      parameters.add(new ScriptActionParameter("Action", actionNames[0], actionNames));
      parameters.add(new ScriptActionParameter("Expected Value", "true", new String[] { "true", "false" }));
   }

   public String getName()
   {
      return "Check Action Enabled";
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String actionName = getParameterValue(parameters, "Action", scriptVariables);
         String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);

         boolean actualValue = scriptObject.isActionEnabled(actionName);
         boolean expectedBoolean = Boolean.valueOf(expectedValue).booleanValue();

         if(actualValue == expectedBoolean)
         {
            return new ScriptResult(true, "", scriptObject);
         }

         return new ScriptResult(false, "Expected '<b>" + actualValue + "</b>' to be equal to '<b>" + expectedValue + "</b>' for the action " + actionName, scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to check action enabled: " + e.toString(), scriptObject);
      }
   }
}
