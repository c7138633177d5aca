package com.Norlarel.Scripting;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Action used to change to a different dialog. This action is implemented differently 
 * from others as the dialog changes.<br>
 *
 */
public class SAShowDialog extends ScriptAction
{
   // The various components that are reachable through this script action.
   private HashMap focusableComponents;
   
   public SAShowDialog()
   {
   }

   /**
    * Constructor that takes a map of dialog names to their classes. These dialogs are now the only ones 
    * a user may select in this script action.
    */
   public SAShowDialog(HashMap focusableComponents)
   {
      this.focusableComponents = focusableComponents;
      initParameters();
   }

   public void initParameters()
   {
      // The list is replaced rather than appended to, so calling this again after loadXML leaves a
      // single parameter.
      parameters = new ArrayList();

      Set keys = focusableComponents.keySet();
      Object[] focusableObjects = keys.toArray();

      String[] focusableNames = new String[focusableObjects.length];
      for(int i = 0; i < focusableObjects.length; i++)
      {
         focusableNames[i] = focusableObjects[i].toString();
      }
      // Sort the array before displaying it. This makes it much easier to parse in the front end GUI.
      Arrays.sort(focusableNames);

      // At least one component is required. An empty map makes focusableNames[0] throw, and from
      // loadXML that ends in the error message.
      parameters.add(new ScriptActionParameter("Dialog to Open", focusableNames[0], focusableNames));
   }

   public String getName()
   {
      return "Show Dialog";
   }
   
   /**
    * Shows the selected dialog and makes it the new target of the script.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String selectedTarget = getParameterValue(parameters, "Dialog to Open", scriptVariables);

         // The returned Scriptable becomes the target for the following actions through the
         // result.
         Scriptable newTarget = scriptObject.showDialog(selectedTarget, getNextTargetClass(scriptObject.getClass(), parameters, false));

         return new ScriptResult(true, "", newTarget);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to show the dialog: " + e.toString(), scriptObject);
      }
   }

   public Class getNextTargetClass(Class startingTarget, ArrayList parameters, boolean onFailure)
   {
      // With no parameters, or after a failure, the dialog has not changed, so the current target
      // class stands.
      if(parameters.size() == 0 || onFailure)
      {
         return startingTarget;
      }

      // Get the name of the selected target out of parameters
      String selectedTarget = getParameterValue(parameters, "Dialog to Open", new ArrayList());
      
      // The name here is read with an empty variable list, so no variable substitution is done,
      // unlike in run.
      Object selectedTargetClass = this.focusableComponents.get(selectedTarget);
      if(selectedTargetClass == null)
      {
         if(this.focusableComponents.size() == 0)
         {
            throw new NullPointerException("Could not getNextTargetClass in SAShowDialog, selectedTarget is "
                  + selectedTarget + " parameters.size()= " + parameters.size() + ", focusableComponents.size()="
                  + focusableComponents.size());
         }
         // Fall back to the first available component.
         selectedTargetClass = this.focusableComponents.get(this.focusableComponents.keySet().iterator().next());
      }
      
      // HashMap order is unspecified, so a fallback may not match the alphabetically first name
      // that is the parameter default.
      return (Class) selectedTargetClass;

   }

   public void loadXML(Element actionElement)
   {
      try
      {
         // getElementsByTagName matches FocusableComponent elements at any depth below
         // actionElement.
         NodeList focusableComponentsNodes = actionElement.getElementsByTagName("FocusableComponent");
         this.focusableComponents = new HashMap();
         int componentsLength = focusableComponentsNodes.getLength();
         for(int i = 0; i < componentsLength; i++)
         {
            Element currentItem = (Element) focusableComponentsNodes.item(i);
            String className = currentItem.getAttribute("class");
            // An unknown class name throws, which ends the load. The map then keeps the entries
            // read so far, and parameters are not rebuilt.
            Class focusableClass = Class.forName(className);
            // A repeated name replaces the earlier entry.
            this.focusableComponents.put(currentItem.getAttribute("name"), focusableClass);
         }

         initParameters();
      }
      catch(Exception e)
      {
         ErrorUtils.showMessage("Unable to load SAShowDialog details from file due to error " + e);
      }
   }

   public void saveXML(StringBuffer contents, int indentLevel)
   {
      contents.append(StringUtils.repeatString("  ", indentLevel) + "<ActionDetails>"+StringUtils.lineSeparator);
      
      Set keys = this.focusableComponents.keySet();
      Iterator keyIterator = keys.iterator();
      // Entries are written in HashMap order, not sorted.
      while(keyIterator.hasNext())
      {
         Object curKey = keyIterator.next();
         
         Class curClass = (Class) this.focusableComponents.get(curKey);
         // A missing class is written as the text "null", which Class.forName cannot resolve when
         // the file is loaded.
         String className = "null";
         if(curClass != null)
         {
            className = curClass.getName();
         }
         
         contents.append(StringUtils.repeatString("  ", indentLevel + 1) + "<FocusableComponent name='" + curKey.toString() + "' class='" + className + "'/>"+StringUtils.lineSeparator);
      }

      contents.append(StringUtils.repeatString("  ", indentLevel) + "</ActionDetails>"+StringUtils.lineSeparator);
   }
}
