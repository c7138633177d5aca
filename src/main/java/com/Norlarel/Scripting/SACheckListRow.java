/*
 * Script action that reads the text of one row from a named JList or JComboBox, compares it with
 * an expected value and can copy it into a script variable. Row text that parses as a float is
 * passed to the comparison as a number, and any other text as a string. A name that matches
 * nothing, a control of another type, or any exception gives a failed result.
 */
package com.Norlarel.Scripting;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JList;

public class SACheckListRow extends ScriptAction {
	
	/**
	 * The no-argument constructor leaves the parameter list empty.
	 */
	public SACheckListRow() { }
	
	public SACheckListRow(String[] availableLists) {
		initParameters(availableLists);
	}
	
	public void initParameters(String[] availableLists) {
		// availableLists must have at least one entry, since the first one becomes the default
		// choice.
		parameters.add(new ScriptActionParameter("List", availableLists[0], availableLists));		
		parameters.add(new ScriptActionParameter("Row", "0"));		
		parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal",
				"greater than", "not equal", "equal ignore case", "no check", "starts with", "ends with"}));
		parameters.add(new ScriptActionParameter("Expected Value", ""));	
		parameters.add(new ScriptActionParameter("Variable To Set", ""));			
	}
	
	public String getName() {
		return "Check List Row";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer results) {
				
		try {
			String listName = getParameterValue(parameters, "List", scriptVariables);
			// Row is a zero-based index. Text that is not a number throws here and is reported by
			// the catch block.
			int row = Integer.parseInt(getParameterValue(parameters, "Row", scriptVariables));
	
			Component component = scriptObject.getControl(listName);
			String actualValue = null;
			// JList and JComboBox give access to their items in different ways, so each type is
			// read through its own API.
			if (component instanceof JList) {
				JList list = (JList) component;
						
				if (list == null) {
					return new ScriptResult(false, new StringBuffer().append("The specified list ").
					append(listName).
					append(" could not be found.").toString(), scriptObject);
				}
				
				// A row out of range, or a null element, throws here and ends in the generic error
				// result.
				actualValue = list.getModel().getElementAt(row).toString();
			} else if (component instanceof JComboBox) {
				JComboBox list = (JComboBox) component;			
				
				if (list == null) {
					return new ScriptResult(false, new StringBuffer().append("The specified list ").
					append(listName).
					append(" could not be found.").toString(), scriptObject);
				}
				
				actualValue = list.getItemAt(row).toString();
			} else {
				// A null component means the name matched nothing. Any other component type is
				// reported as the wrong type.
				return new ScriptResult(false, new StringBuffer().append("The specified list ").
						append(listName).
						append(component == null ? " could not be found." : " was not of the correct type to check the list row.").toString(), scriptObject);
			}
				
			boolean propertyIsString = true;
			// Row text such as "3.5" or "42" parses and is compared as a number. Text such as
			// "abc" throws, is caught, and is compared as a string.
			try {
				Float.parseFloat(actualValue);
				propertyIsString = false;
			} catch (NumberFormatException nfe) {}
		
			String operation = getParameterValue(parameters, "Operation", scriptVariables);
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);		
					
			StringBuffer resultText = new StringBuffer();			
			boolean result =  ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, propertyIsString, resultText);
		
			String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);	
			// The actual value is stored even when the comparison fails, so later steps can still
			// use what was found.
			ScriptUtil.updateVariable(variableToSet, actualValue, scriptVariables, resultText);

			return new ScriptResult(result, resultText.toString(), scriptObject);
		} catch (Exception e) {
		
			return new ScriptResult(false, new StringBuffer().append("Unexpected error trying to check list row: ").append(e.toString()).toString(), scriptObject);
		}
	}	
}
