/*
 * Script action that clears file selections in the duplicate results, either across all files or
 * within a group, by running one of two action objects on the main window's duplicateHunterPane.
 * The constructor registers a Deselect Command parameter with those two choices, defaulting to
 * Deselect All Files. run resolves the command against the script variables and picks the matching
 * action.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SADeselect extends ScriptAction 
{
	public SADeselect()
	{
		initParameters();
	}//SADeselect()
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Deselect Command", "Deselect All Files",
												new String[]
												{"Deselect All Files", "Deselect Files in Group"}));
	}//initParameters
	
	public String getName() 
	{
		return "Deselect";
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
										"The scriptable object is not the correct type to collapse all results was "
										+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
			
			String deselectCommand = getParameterValue(parameters, "Deselect Command", scriptVariables);		
			// The match is exact and case sensitive. Any value other than Deselect All Files,
			// including a misspelling or a different case, falls through to deselecting the files
			// in the group.
			if (deselectCommand.equals("Deselect All Files"))
			{
				resultsPane.deselectAllAction.doAction(true);
			}//if
			else
			{
				resultsPane.deselectGroupAction.doAction(true);
			}//else

			return new ScriptResult(true, "", scriptObject);
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
	
}//SADeselect
