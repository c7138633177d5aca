package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JCheckBox;

/**
 * Changes the enabled selected state of a checkbox to whatever value was specified by 
 * the user.
 * 
 * Valid parameters: <br>
 * <br>
 * Checkbox to set: The name of the checkbox to enable/disable.<br>
 * New Value: True/False. Determines whether the checkbox should be enabled/disabled. <br>
 *
 */
public class SASetCheckbox extends ScriptAction
{
   public SASetCheckbox()
   {
   }
   
   public SASetCheckbox(String[] controlNames)
   {
      initParameters(controlNames);
   }
   
   public void initParameters(String[] controlNames)
   {
      // controlNames must have at least one entry. The first entry becomes the default checkbox.
      parameters.add(new ScriptActionParameter("Checkbox to set", controlNames[0], controlNames));
      parameters.add(new ScriptActionParameter("New Value", "true", new String[] { "true", "false" }));
   }

   public String getName()
   {
      return "Set Checkbox";
   }
   
   /**
    * Searches for a checkbox that the user identified as a parameter. If this checkbox is found, it's enabled/selected
    * state is changed to the new value specified.
    * 
    * NOTE: If the checkbox cannot be accessed, no change will be made and this method will return a non-fatal warning.
    *       Any other error causes the run to fail.
    * 
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String checkboxToSet = getParameterValue(parameters, "Checkbox to set", scriptVariables);
         String newText = getParameterValue(parameters, "New Value", scriptVariables);
         
         // A control that is not a JCheckBox makes this cast throw. The catch below then reports a
         // failure rather than the non-fatal warning.
         JCheckBox component = (JCheckBox) scriptObject.getControl(checkboxToSet);
         if(component == null)
         {
            return new ScriptResult(true, "Warning: The checkbox " + checkboxToSet + " was not accessible.", scriptObject);
         }
         
         // Any value other than "true", ignoring case, clears the checkbox. That includes empty or
         // misspelled text.
         if(newText.equalsIgnoreCase("true"))
         {
            component.setSelected(true);
         }
         else
         {
            component.setSelected(false);
         }
         
         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to set checkbox: " + e.toString(), scriptObject);
      }
   }
}
