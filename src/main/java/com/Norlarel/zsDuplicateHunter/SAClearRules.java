/*
 * Script action that empties the rules list of a LinkCreationRulesPanel. Unlike the actions driven
 * through the main window, it requires the scriptable object itself to be that panel, and it takes
 * no parameters.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * Clears the rules list on the LinkCreationRulesPanel.
 **/
public class SAClearRules extends ScriptAction 
{
	public String getName() {
		return "Clear Rules";
	}//getName
	
	public ScriptResult run(Scriptable scriptObject,
							ArrayList parameters,
							ArrayList scriptVariables,
							StringBuffer result) 
	{
		try
		{
			if (scriptObject instanceof LinkCreationRulesPanel)
			{
				LinkCreationRulesPanel dialog = (LinkCreationRulesPanel)scriptObject;
				dialog.clearRules();				
				return new ScriptResult(true, "", scriptObject);
			}//if
			else
			{
				// Any other scriptable fails with its class name. Exceptions from clearRules are
				// caught below and returned as a failed result.
				return new ScriptResult(false, 
										"The current object was not a valid type. It was a "+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
}//SAClearRules
