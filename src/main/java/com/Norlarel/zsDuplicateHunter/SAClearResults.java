/*
 * Script action that clears the duplicate results shown on the main window's duplicateHunterPane.
 * It needs a zsDuplicateHunterMain as the scriptable and takes no parameters.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SAClearResults extends ScriptAction 
{
	public String getName() 
	{
		return "Clear Results";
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
				// Success is reported as soon as clearResults returns; only a thrown exception
				// turns this into a failed result.
				resultsPane.clearResults();
				return new ScriptResult(true, "", scriptObject);
			}//if
			
			// Reached only when the scriptable is some other type.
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
	
}//SAClearResults
