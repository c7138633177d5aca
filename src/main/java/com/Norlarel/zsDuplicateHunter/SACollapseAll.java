/*
 * Script action that collapses every group in the duplicate results by running the pane's
 * collapseAllAction. It requires the scriptable to be a zsDuplicateHunterMain and takes no
 * parameters.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SACollapseAll extends ScriptAction 
{
	public String getName() 
	{
		return "Collapse All";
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
				// Success is reported once doAction returns; any exception it throws is caught
				// below as a failed result.
				resultsPane.collapseAllAction.doAction(true);
				return new ScriptResult(true, "", scriptObject);
			}//if
			
			return new ScriptResult(false, 
										"The scriptable object is not the correct type to collapse all results was "
										+scriptObject.getClass().getName(), 
										scriptObject);
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
	
}//SACollapseAll
