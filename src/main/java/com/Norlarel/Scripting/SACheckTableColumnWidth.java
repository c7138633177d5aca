/*
 * Script action that reads the current width of one column of a named JTable, compares it as a
 * number with an expected value, and can store the width in a script variable. A missing table, a
 * control of another type, a bad column index or any other exception gives a failed result.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SACheckTableColumnWidth extends ScriptAction {
	
	/**
	 * The no-argument constructor leaves the parameter list empty.
	 */
	public SACheckTableColumnWidth() { }
	
	public SACheckTableColumnWidth(String[] availableTables) {
		initParameters(availableTables);
	}
	
	public void initParameters(String[] availableTables) {
		// availableTables must have at least one entry, since its first entry is the default
		// table.
		parameters.add(new ScriptActionParameter("Table", availableTables[0], availableTables));		
		parameters.add(new ScriptActionParameter("Column", "0"));		
		parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal",
				"greater than", "not equal", "no check"}));
		parameters.add(new ScriptActionParameter("Expected Value", ""));	
		parameters.add(new ScriptActionParameter("Variable To Set", ""));					
	}
	
	public String getName() {
		return "Check Table Column Width";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer results) {
		
		try {
			String tableName = getParameterValue(parameters, "Table", scriptVariables);
			// Text that is not a number throws here, and the catch block turns it into a failed
			// result.
			int col = Integer.parseInt(getParameterValue(parameters, "Column", scriptVariables));
	
			// The cast throws if the name refers to a control of another type, and the catch block
			// reports that as an unexpected error.
			JTable table = (JTable) scriptObject.getControl(tableName);
			if (table == null) {
				return new ScriptResult(false, new StringBuffer().append("The specified table ").
				append(tableName).
				append(" could not be found.").toString(), scriptObject);
			}
	
			//Get the requested column
			TableColumnModel columnModel = table.getColumnModel();
			// The index is looked up in the column model in view order, so after the user moves
			// columns the same index can name a different column.
			TableColumn curColumn = columnModel.getColumn(col);
	
			String actualValue = Integer.toString(curColumn.getWidth());
			
			String operation = getParameterValue(parameters, "Operation", scriptVariables);
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);
			
			boolean result = false;
			
			StringBuffer resultText = new StringBuffer();			
			// Passing false marks the width as numeric, so "less than 100" holds for a width of
			// 75.
			result =  ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, false, resultText);
										
			String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);	
			// The width is stored whatever the outcome of the comparison.
			ScriptUtil.updateVariable(variableToSet, actualValue, scriptVariables, resultText);
	
			return new ScriptResult(result, resultText.toString(), scriptObject);
		} catch (Exception e) {
			return new ScriptResult(false, new StringBuffer().append("Unexpected error trying to check table value: ").
					append(e.toString()).toString(), scriptObject);
		}
	}	
}
