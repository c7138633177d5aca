/*
 * Script action that checks whether a given row of a named JTree is expanded, compares that
 * boolean with an expected true or false, and can store it in a script variable. Unlike the other
 * check actions here, it compares and updates the variable itself rather than through ScriptUtil.
 * It builds an HTML-tagged message only when the check fails.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JTree;

public class SACheckTreeNodeExpanded extends ScriptAction {
	
	/**
	 * The no-argument constructor leaves the parameter list empty.
	 */
	public SACheckTreeNodeExpanded() { }
	
	public SACheckTreeNodeExpanded(String[] availableTrees) {
		initParameters(availableTrees);
	}
	
	public void initParameters(String[] availableTrees) {
		// availableTrees must have at least one entry, since its first entry is the default tree.
		parameters.add(new ScriptActionParameter("Tree", availableTrees[0], availableTrees));		
		parameters.add(new ScriptActionParameter("Row", "0"));		
		parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"equal to", "not equal", "no check"}));
		parameters.add(new ScriptActionParameter("Expected Value", "true", new String[] {"true", "false"}));	
		parameters.add(new ScriptActionParameter("Variable To Set", ""));			
	}
	
	public String getName() {
		return "Check Tree Node Value";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer results) {
		
		try {
			String treeName = getParameterValue(parameters, "Tree", scriptVariables);
			// Row counts the rows that are currently shown, not a node path, so a node's row moves
			// as nodes above it expand or collapse.
			int row = Integer.parseInt(getParameterValue(parameters, "Row", scriptVariables));
	
			JTree tree = (JTree) scriptObject.getControl(treeName);
			if (tree == null) {
				return new ScriptResult(false, new StringBuffer().append("The specified tree ").
				append(treeName).
				append(" could not be found.").toString(), scriptObject);
			}
				
			// A row number with no shown row reads as not expanded rather than throwing.
			boolean actualValue = tree.isExpanded(row);
			
			String operation = getParameterValue(parameters, "Operation", scriptVariables);
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);
			// Boolean.valueOf gives true only for "true" in any letter case; any other text,
			// including empty text, counts as false.
			boolean expectedBoolean = Boolean.valueOf(expectedValue).booleanValue();
			boolean result = false;
			// An operation other than these three leaves result false, so the step fails.
			if (operation.equals("equal to")) {
				if (actualValue == expectedBoolean)
					result = true;
			} else if (operation.equals("not equal")) {
				if (actualValue != expectedBoolean)
					result = true;
			} else if (operation.equals("no check")) {
				result = true;
			}
			
			String resultText = "";
			// A passing step returns empty notes. A failing one names the actual and expected
			// values in bold tags.
			if (!result)
				resultText = new StringBuffer().append("Expected '<b>").append(actualValue).append("</b>' to be ").append(operation).append(" '<b>").
				append(expectedValue).append("</b>'").toString();
					
			String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);		
			// An empty variable name skips the store. A name with no matching variable adds a note
			// but does not change whether the step passed.
			if (variableToSet.length() != 0) {
				ScriptActionVariable curVar = getVariable(scriptVariables, variableToSet);
				if (curVar == null) {
					resultText = new StringBuffer().append(resultText).append(" could not find variable to set ").append(variableToSet).toString();
				} else {
					curVar.setValue(Boolean.toString(actualValue));
				}				
			}
											
			return new ScriptResult(result, resultText, scriptObject);
		} catch (Exception e) {
			return new ScriptResult(false, new StringBuffer().append("Unexpected error trying to check tree node expanded: ").
					append(e.toString()).toString(), scriptObject);
		}
	}	
}
