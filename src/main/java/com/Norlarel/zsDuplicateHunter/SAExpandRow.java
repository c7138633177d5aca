package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * Scriptable to expand or collapse rows.
 **/
public class SAExpandRow extends ScriptAction 
{
	/**
	 * The defaults are row 0 and the state "Expanded".
	 */
	public SAExpandRow()
	{
		initParameters();
	}//SAExpandRow
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Row", "0"));
		parameters.add(new ScriptActionParameter("New State", "Expanded", 
												new String[]
												{"Expanded", "Collapsed"}));
	}//initParameters
	
	public String getName() 
	{
		return "Expand Row";
	}//getName
	
	public ScriptResult run(Scriptable scriptObject,
							ArrayList parameters,
							ArrayList scriptVariables,
							StringBuffer result) 
	{
		try
		{
			//Get the DuplicateHunterPane
			DuplicateHunterPane resultsPane = null;
			if (scriptObject instanceof zsDuplicateHunterMain)
			{
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
			}//if
			else
			{
				return new ScriptResult(false, 
										"The scriptable object is not the correct type was "
										+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
			
			//Get the row to expand.
			String rowString = getParameterValue(parameters, "Row", scriptVariables);
			int row = Integer.parseInt(rowString);
			
			//Toggle the row only if it is not already in the requested state.
			boolean rowExpanded = resultsPane.duplicateResults.isRowExpanded(row);
			String newState = getParameterValue(parameters, "New State", scriptVariables);
			boolean needToToggle = false;
			// Any value other than exactly "Expanded" is treated as a request to collapse.
			if (newState.equals("Expanded"))
			{
				if (rowExpanded == false)
				{
					needToToggle = true;
				}//if
			}//if
			else
			{
				if (rowExpanded == true)
				{
					needToToggle = true;
				}//if
			}//else
			
			if (needToToggle)
			{
				// Because this toggles, calling it when the row is already in the requested state
				// would reverse it. With the check above, running "Expanded" twice on row 3
				// expands it once and leaves it expanded.
				resultsPane.duplicateResults.expandRow(row);
			}//if
			
			return new ScriptResult(true, "", scriptObject);
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
	
}//SAExpandRow
