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
 * Moves the script to a different component of the current object, or back to the previous
 * object. A component mapped to null (such as "Previous") returns to the previous object.
 */
public class SAChangeFocus extends ScriptAction
{
   // The components that are reachable through this script action, name to Class.
   private HashMap focusableComponents;

   public SAChangeFocus()
   {
   }

   public SAChangeFocus(HashMap focusableComponents)
   {
      this.focusableComponents = focusableComponents;
      initParameters();
   }

   public void initParameters()
   {
      parameters = new ArrayList();

      Set keys = focusableComponents.keySet();
      Object[] focusableObjects = keys.toArray();

      String[] focusableNames = new String[focusableObjects.length];
      for(int i = 0; i < focusableObjects.length; i++)
      {
         focusableNames[i] = focusableObjects[i].toString();
      }
      Arrays.sort(focusableNames);

      parameters.add(new ScriptActionParameter("Component to Focus", focusableNames[0], focusableNames));
   }

   public String getName()
   {
      return "Change Focus";
   }

   /**
    * Asks the current object for the selected component and makes it the new target.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String selectedTarget = getParameterValue(parameters, "Component to Focus", scriptVariables);

         Scriptable newTarget = scriptObject.getFocusChangeComponent(selectedTarget, getNextTargetClass(scriptObject.getClass(), parameters, false));

         // A name mapped to null always goes back, whatever the object returned, so the run keeps
         // in step with the targets the editor worked out.
         if(focusableComponents != null && focusableComponents.containsKey(selectedTarget) && focusableComponents.get(selectedTarget) == null)
         {
            newTarget = null;
         }

         return new ScriptResult(true, "", newTarget);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to change focus: " + e.toString(), scriptObject);
      }
   }

   public Class getNextTargetClass(Class startingTarget, ArrayList parameters, boolean onFailure)
   {
      if(parameters.size() == 0 || onFailure)
      {
         return startingTarget;
      }

      String selectedTarget = getParameterValue(parameters, "Component to Focus", new ArrayList());

      // containsKey tells a name mapped to null (go back) from an unknown name (stay).
      if(focusableComponents == null || !focusableComponents.containsKey(selectedTarget))
      {
         return startingTarget;
      }

      return (Class) focusableComponents.get(selectedTarget);
   }

   public void loadXML(Element actionElement)
   {
      try
      {
         NodeList focusableComponentsNodes = actionElement.getElementsByTagName("FocusableComponent");
         this.focusableComponents = new HashMap();
         int componentsLength = focusableComponentsNodes.getLength();
         for(int i = 0; i < componentsLength; i++)
         {
            Element currentItem = (Element) focusableComponentsNodes.item(i);
            String className = currentItem.getAttribute("class");
            Class focusableClass = null;
            if(className.length() != 0 && !className.equals("null"))
            {
               focusableClass = Class.forName(className);
            }
            this.focusableComponents.put(currentItem.getAttribute("name"), focusableClass);
         }

         initParameters();
      }
      catch(Exception e)
      {
         ErrorUtils.showMessage("Unable to load SAChangeFocus details from file due to error " + e);
      }
   }

   public void saveXML(StringBuffer contents, int indentLevel)
   {
      contents.append(StringUtils.repeatString("  ", indentLevel) + "<ActionDetails>" + StringUtils.lineSeparator);

      Set keys = this.focusableComponents.keySet();
      Iterator keyIterator = keys.iterator();
      while(keyIterator.hasNext())
      {
         Object curKey = keyIterator.next();

         Class curClass = (Class) this.focusableComponents.get(curKey);
         String className = "null";
         if(curClass != null)
         {
            className = curClass.getName();
         }

         contents.append(StringUtils.repeatString("  ", indentLevel + 1) + "<FocusableComponent name='" + curKey.toString() + "' class='" + className + "'/>" + StringUtils.lineSeparator);
      }

      contents.append(StringUtils.repeatString("  ", indentLevel) + "</ActionDetails>" + StringUtils.lineSeparator);
   }
}
