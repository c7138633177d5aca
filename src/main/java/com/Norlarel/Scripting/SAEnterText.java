package com.Norlarel.Scripting;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Element;

/**
 * Enters text into a named text control of the current object.
 * 
 * Valid parameters: <br>
 * <br>
 * New Value: The text to enter. <br>
 * <br>
 */
public class SAEnterText extends ScriptAction
{
   private String controlName;

   public SAEnterText()
   {
   }

   public SAEnterText(String controlName)
   {
      this.controlName = controlName;
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("New Value", ""));
   }

   public String getName()
   {
      return "Enter Text for " + controlName;
   }

   /**
    * Sets the text of a text field or text area, commits a formatted field, or selects the text in
    * an editable combo box.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String newValue = getParameterValue(parameters, "New Value", scriptVariables, "");
         Component component = scriptObject.getControl(controlName);
         if(component == null)
         {
            return new ScriptResult(false, "The control " + controlName + " could not be found.", scriptObject);
         }

         if(component instanceof JFormattedTextField)
         {
            // The owner reads the value, so the text must be committed.
            JFormattedTextField formattedField = (JFormattedTextField) component;
            formattedField.setText(newValue);
            formattedField.commitEdit();
         }
         else if(component instanceof JTextComponent)
         {
            ((JTextComponent) component).setText(newValue);
         }
         else if(component instanceof JComboBox && ((JComboBox) component).isEditable())
         {
            ((JComboBox) component).setSelectedItem(newValue);
         }
         else
         {
            return new ScriptResult(false, "Unable to enter text into " + controlName + " because it is a " + component.getClass().getName(), scriptObject);
         }

         return new ScriptResult(true, "", scriptObject);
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
         initParameters();
      }
      catch(Exception e)
      {
         ErrorUtils.showMessage("Unable to load SAEnterText details from file due to error " + e);
      }
   }

   public void saveXML(StringBuffer contents, int indentLevel)
   {
       contents.append(StringUtils.repeatString("  ", indentLevel) + "<ActionDetails controlName='" + controlName + "'/>" + StringUtils.lineSeparator);
   }
}
