package com.Norlarel.Scripting;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.util.ArrayList;

import javax.swing.JComboBox;

import org.w3c.dom.Element;

/**
 * Sets the selected item in a JComboBox to a specified value.
 * 
 * Valid parameters: <br>
 * <br>
 * New Value: The value to select. If none of the items in the list matches this value, the script will fail. <br>
 * <br>
 */
public class SASetDropDownList extends ScriptAction
{
   private String controlName;
   /**
    * Null means "New Value" takes free text. Otherwise the user picks one of these values.
    */
   private String[] validValues = null;
   
   public SASetDropDownList()
   {
   }
   
   public SASetDropDownList(String controlName)
   {
      this.controlName = controlName;
      initParameters();
   }
   
   /**
    * Allows a constant set of valid responses to be included expressly for GUI components 
    * who are only expected to return one of those values.
    */
   public SASetDropDownList(String controlName, String[] validValues)
   {
      this.controlName = controlName;
      this.validValues = validValues;
      initParameters();
   }

   /**
    * Creates the parameters used by this script action.
    */
   public void initParameters()
   {
      // When validValues is given it must hold at least one entry, since the first one becomes the
      // default.
      if(validValues == null)
      {
         parameters.add(new ScriptActionParameter("New Value", ""));
      }
      else
      {
         // Use a constant set of valid responses provided by the creator of this action.  
         // NOTE: The creator must be certain of the value range of the GUI component being 
         // used for this option to work.  If any value may be entered, a different constructor
         // and initParameters variant should be used.
         parameters.add(new ScriptActionParameter("New Value", validValues[0], validValues));
      }
   }

   /**
    * Get the default name of this script action type.
    */
   public String getName()
   {
      return "Set Drop Down List for " + controlName;
   }
   
   /**
    * Sets the selected item of a JComboBox to the specified value.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      String newValue;
      JComboBox component;
      int itemCount;
      Object curItem;
      
      try
      {
         newValue = getParameterValue(parameters, "New Value", scriptVariables);
         // The control comes from controlName, set by the constructor or loadXML, not from a
         // parameter. If no control is returned, getItemCount throws and the catch reports it.
         component = (JComboBox) scriptObject.getControl(controlName);
         
         itemCount = component.getItemCount();
         for(int i = 0; i < itemCount; i++)
         {
            curItem = component.getItemAt(i);
            // Matching is exact and case-sensitive on each item's toString. The first match wins,
            // so duplicate entries select the lowest index.
            if (curItem.toString().equals(newValue))
            {
               component.setSelectedIndex(i);
               return new ScriptResult(true, "", scriptObject);
            }
         }
         
         // Reached when nothing matches, including when the list has no items.
         return new ScriptResult(false, "The specified value " + newValue + " could not be found in the drop down list " + this.controlName, scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to enter text into " + controlName + ": " + e.toString(), scriptObject);
      }
   }
   
   public void loadXML(Element actionElement)
   {
      try
      {
         controlName = actionElement.getAttribute("controlName");
         // validValues is never saved, so an action loaded from XML always gets the free-text
         // parameter.
         initParameters();
      }
      catch(Exception e)
      {
         ErrorUtils.showMessage("Unable to load SAEnterText details from file due to error " + e);
      }
   }

   public void saveXML(StringBuffer contents, int indentLevel)
   {
     // Only controlName is persisted. Parameter values and the valid value list are not written
     // here.
     contents.append(StringUtils.repeatString("  ", indentLevel) + "<ActionDetails controlName='" + controlName + "'/>"+StringUtils.lineSeparator);
   }
}
