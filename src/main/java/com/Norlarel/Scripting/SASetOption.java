package com.Norlarel.Scripting;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.util.ArrayList;

import javax.swing.JRadioButton;

import org.w3c.dom.Element;

/**
 * Selects the specified JRadioButton from an option group.
 * 
 * Valid parameters: <br>
 * <br>
 * New Value: The value to select. If none of the radio buttons in the group matches this value, the script will fail. <br>
 * <br>
 */
public class SASetOption extends ScriptAction
{
   private String controlName;
   
   public SASetOption()
   {
   }
   
   public SASetOption(String controlName, String[] validValues)
   {
      this.controlName = controlName;
      initParameters(validValues);
   }

   public void initParameters(String[] validValues)
   {
     // validValues must be non-empty, and its first entry is the default. The values are control
     // names, because run looks up the radio button by the chosen value.
     parameters.add(new ScriptActionParameter("New Value", validValues[0], validValues));
   }

   public String getName()
   {
      return "Set Option Group " + controlName;
   }
   
   /**
    * Selects radio buttons from the list.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      String newValue;
      JRadioButton component;
      
      try
      {
         newValue = getParameterValue(parameters, "New Value", scriptVariables);
         // The chosen value names the radio button itself. controlName only appears in the action
         // name and error messages.
         component = (JRadioButton) scriptObject.getControl(newValue);
         
         // doClick acts like a user click, so the button's action listeners run as well as its
         // selection changing.
         component.doClick();
         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, 
               "Unexpected error trying to set selected option for group  " + controlName + ": "
                     + e.toString(), scriptObject);
      }
   }

   public void loadXML(Element actionElement)
   {
      try
      {
         // Unlike SASetDropDownList, parameters are not rebuilt here after loading.
         controlName = actionElement.getAttribute("controlName");
      }
      catch(Exception e)
      {
         ErrorUtils.showMessage("Unable to load SASetOption details from file due to error " + e);
      }
   }

   public void saveXML(StringBuffer contents, int indentLevel)
   {
     contents.append(StringUtils.repeatString("  ", indentLevel) + "<ActionDetails controlName='" + controlName + "'/>"+StringUtils.lineSeparator);
   }
}
