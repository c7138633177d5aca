/*
 * Script action that expands the children of one row in the duplicate results, identified by its
 * Row parameter, which defaults to 0. run reads the pane from the main window and hands the parsed
 * row to expandChildren.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * Scriptable to expand the children of a row.
 **/
public class SAExpandChildren extends ScriptAction 
{
	public SAExpandChildren()
	{
		initParameters();
	}//SAExpandChildren
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Row", "0"));
	}//initParameters
	
	public String getName() 
	{
		return "Expand Children";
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
				//Get the row to expand.
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
				String rowString = getParameterValue(parameters, "Row", scriptVariables);
				// The resolved parameter text must be a plain integer. Integer.parseInt throws on
				// text like "2.5", and the catch reports that as an unexpected error.
				int row = Integer.parseInt(rowString);
				// No range check is done here, so whatever expandChildren does with an
				// out-of-range row decides the outcome; a thrown exception becomes a failed
				// result.
				resultsPane.duplicateResults.expandChildren(row);
				return new ScriptResult(true, "", scriptObject);
			}//if
			
			return new ScriptResult(false, 
										"The scriptable object is not the correct type was "
										+scriptObject.getClass().getName(), 
										scriptObject);
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
	
}//SAExpandChildren
