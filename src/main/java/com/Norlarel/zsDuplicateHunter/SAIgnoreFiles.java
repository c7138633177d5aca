/*
 * Script action that marks files as ignored in the duplicate results, either only the selected
 * ones or the selected ones together with their duplicates. A single Ignore Command parameter,
 * defaulting to Ignore Selected, chooses between the pane's ignoreGroupAction and
 * ignoreGroupAndDuplicatesAction.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SAIgnoreFiles extends ScriptAction 
{
	public SAIgnoreFiles()
	{
		initParameters();
	}//SAIgnoreFiles()
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Ignore Command", "Ignore Selected",
												new String[]
												{"Ignore Selected", "Ignore Selected and Duplicates of Selected"}));
	}//initParameters
	
	public String getName() 
	{
		return "Ignore Files";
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
										"The scriptable object is not the correct type to ignore files was "
										+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
			
			String ignoreCommand = getParameterValue(parameters, "Ignore Command", scriptVariables);		
			// The choice is an exact, case-sensitive match. Only Ignore Selected runs
			// ignoreGroupAction; every other value, not just the second listed option, runs the
			// wider action that also covers duplicates.
			if (ignoreCommand.equals("Ignore Selected"))
			{
				resultsPane.ignoreGroupAction.doAction(true);
			}//if
			else
			{
				resultsPane.ignoreGroupAndDuplicatesAction.doAction(true);
			}//else

			// Success only means the chosen action returned without throwing.
			return new ScriptResult(true, "", scriptObject);
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
	
}//SAIgnoreFiles
