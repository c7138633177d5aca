package com.Norlarel.Scripting;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Represents an object that can be executed by Scripter.
 *
 */
public abstract class ScriptAction implements Comparable
{
   /** Contains the parameters the user can modify in order to control this action. */
   protected ArrayList parameters = new ArrayList();

   /**
    * Returns the name used to describe this action.
    */
   public abstract String getName();

   /**
    * Returns the array of parameters the user can modify in order to control 
    * the behaviour of this action.
    */
   public ArrayList getParameters()
   {
      // The live list is returned, not a copy, so changes made by callers affect this action.
      return parameters;
   }

   /**
    * Initialize the parameters for this script action. By default, this method does nothing
    * as only some subclasses have parameters.
    */
   public void initParameters()
   {
   }

   /**
    * The work that will be done by this action on the target passed in.
    * 
    * @param scriptObject The current target for the script. This will technically change
    *        during the script if a ScriptAction needs to open a new dialog.
    * @param parameters The parameters that have been set for this action.
    * @param scriptVariables The current variables for this Script.
    * @param result A StringBuffer for results that can be viewed by the user.
    * @return A script result object describing the outcome of the action that was just
    *         attempted during the script.
    */
   public abstract ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables,
         StringBuffer result);

   /**
    * Returns true if this action is capable of failing. 
    * Most actions are of this type and so should return true. 
    */
   public boolean canFail()
   {
      return true;
   }

   /**
    * Returns the name for this action, so that it can conveniently be placed in
    * a combo box or list.
    */
   public String toString()
   {
      return getName();
   }

   /**
    * Returns true if this action should be run on the event dispatch thread.
    * Most actions are of this type and so should return true. 
    */
   public boolean runOnEventDispatch()
   {
      return true;
   }

   /**
    * Equality depends only on getName. Actions of different classes with the same name are equal,
    * while SASetDropDownList actions for different controls are not.
    */
   public boolean equals(Object o)
   {
      if(o instanceof ScriptAction)
      {
         ScriptAction equalAction = (ScriptAction) o;
         if(getName().equals(equalAction.getName()))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns a parameter as a string, after doing whatever key substitutions
    * are necessary.
    * 
    * If the value stored in the named parameter is null, instead the defaultValue parameter
    * is returned.
    */
   public String getParameterValue(ArrayList parameters, String parameterName, ArrayList variables, String defaultValue)
   {
      String parameterValue = ScriptUtil.getParameterValue(parameters, parameterName, variables);

      // Handle values not defined with a default value
      if(parameterValue == null)
      {
         // defaultValue may itself be null, in which case null is still returned.
         parameterValue = defaultValue;
      }

      return parameterValue;
   }

   /**
    * Returns a parameter as a string, after doing whatever key substitutions
    * are necessary.
    */
   public String getParameterValue(ArrayList parameters, String parameterName, ArrayList variables)
   {
      return ScriptUtil.getParameterValue(parameters, parameterName, variables);
   }

   /**
    * Returns a variable as a string, after doing whatever key substitutions
    * are necessary. 
    */
   public String getVariableValue(ArrayList variables, String variableName)
   {
      return ScriptUtil.getVariableValue(variables, variableName);
   }

   /**
    * Returns a variable as a ScriptActionVariable, after doing whatever key substitutions
    * are necessary. 
    */
   public ScriptActionVariable getVariable(ArrayList variables, String variableName)
   {
      return ScriptUtil.getVariable(variables, variableName);
   }

   /**
    * Compares actions by name so that they appear in a logical order when sorted.
    */
   public int compareTo(Object o)
   {
      // The other object's toString is used, so any object can be compared. For ScriptActions the
      // order follows getName, which agrees with equals. A null argument throws.
      return this.toString().compareTo(o.toString());
   }

   /**
    * Used by Scripter to decide which parent class to use for the next dialog this action will create.
    * This is not applicable for most actions, so the default behaviour is to simply return the class passed in as starting target.
    */
   public Class getNextTargetClass(Class startingTarget, ArrayList parameters, boolean onFailure)
   {
      return startingTarget;
   }

   /**
    * Used by Scripter to decide which parent class to use for the next dialog(s) this action will interact with.
    * This is not applicable for most actions, so the default behaviour is to simply return the class passed in as starting target.
    */
   public Class[] getNextTargetClassArray(Class startingTarget, ArrayList parameters, boolean onFailure)
   {
      // Wrapping the single answer means a subclass that overrides only getNextTargetClass also
      // works through this method.
      return new Class[] { getNextTargetClass(startingTarget, parameters, onFailure) };
   }

   /**
    * Loads any additional information that is specific to this action type.
    * 
    * By default, this method does nothing.
    */
   public void loadXML(Element actionElement)
   {
   }

   /**
    * Saves any additional information that is specific to this action type,
    * starting at an indent level of zero.
    */
   public final void saveXML(StringBuffer contents)
   {
      // Final, so the no-indent form always delegates to the overridable variant.
      saveXML(contents, 0);
   }

   /**
    * Saves any additional information that is specific to this action type.
    * 
    * By default, this method does nothing.
    */
   public void saveXML(StringBuffer contents, int indentLevel)
   {
   }

   public boolean isBranchTerminator()
   {
      // Defaults to false. Subclasses that end a branch override this.
      return false;
   }
}
