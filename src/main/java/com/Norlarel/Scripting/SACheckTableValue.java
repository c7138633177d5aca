/*
 * Script action that reads one cell of a named JTable as text, compares it with an expected value
 * and can copy it into a script variable. Cell text that parses as a float is compared as a
 * number, and any other text as a string. A missing table, bad indices, an empty cell or any other
 * exception give a failed result.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JTable;

public class SACheckTableValue extends ScriptAction {
	
	/**
	 * The no-argument constructor leaves the parameter list empty.
	 */
	public SACheckTableValue() { }
	
	public SACheckTableValue(String[] availableTables) {
		initParameters(availableTables);
	}
	
	public void initParameters(String[] availableTables) {
		// availableTables must have at least one entry, since the first one is the default table.
		parameters.add(new ScriptActionParameter("Table", availableTables[0], availableTables));		
		parameters.add(new ScriptActionParameter("Row", "0"));		
		parameters.add(new ScriptActionParameter("Column", "0"));
		parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal",
				"greater than", "not equal", "equal ignore case", "starts with", "ends with", "no check"}));
		parameters.add(new ScriptActionParameter("Expected Value", ""));	
		parameters.add(new ScriptActionParameter("Variable To Set", ""));					
	}
	
	public String getName() {
		return "Check Table Value";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer results) {
		
		try {
			String tableName = getParameterValue(parameters, "Table", scriptVariables);
			// Row and Column are parsed as ints. Text that is not a number throws and is reported
			// by the catch block.
			int row = Integer.parseInt(getParameterValue(parameters, "Row", scriptVariables));
			int col = Integer.parseInt(getParameterValue(parameters, "Column", scriptVariables));

			JTable table = (JTable) scriptObject.getControl(tableName);
			if (table == null) {
				return new ScriptResult(false, new StringBuffer().append("The specified table ").
				append(tableName).
				append(" could not be found.").toString(), scriptObject);
			}
			// getValueAt takes view indices, so sorting the rows or moving columns changes which
			// cell of the model is read. A null cell throws on toString.
			String actualValue = table.getValueAt(row, col).toString();
			
			boolean propertyIsString = true;
			// Text such as "12" or "1e3" parses and is compared as a number. "12 kg" fails to
			// parse and stays a string.
			try {
				Float.parseFloat(actualValue);
				propertyIsString = false;
			} catch (NumberFormatException nfe) {}
				
			String operation = getParameterValue(parameters, "Operation", scriptVariables);
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);

			boolean result = false;
			
			StringBuffer resultText = new StringBuffer();			
			result =  ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, propertyIsString, resultText);
										
			String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);	
			// The cell text is stored even when the comparison fails.
			ScriptUtil.updateVariable(variableToSet, actualValue, scriptVariables, resultText);
							
			return new ScriptResult(result, resultText.toString(), scriptObject);
		} catch (Exception e) {
			return new ScriptResult(false, new StringBuffer().append("Unexpected error trying to check table value: ").
					append(e.toString()).toString(), scriptObject);
		}
	}
	

}
