/*
 * Script action that clears the main window's last used sessions by calling clearSessions on it.
 * It takes no parameters, and the empty constructor leaves the inherited parameter list untouched.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * Script action to clear the 'Load Last Used Session' value.
 **/
public class SAClearLastUsedSessions extends ScriptAction 
{
	public SAClearLastUsedSessions()
	{
	}//SAClearLastUsedSessions
	
	public String getName() 
	{
		return "Clear Last Used Sessions";
	}//getName

	public ScriptResult run(Scriptable scriptObject,
							ArrayList parameters,
							ArrayList scriptVariables,
							StringBuffer result) 
	{
		
		try
		{
			if (scriptObject instanceof zsDuplicateHunterMain)
			{
				zsDuplicateHunterMain mainDialog = (zsDuplicateHunterMain)scriptObject;
				mainDialog.clearSessions();
				return new ScriptResult(true, "", scriptObject);
			}//if
			else
			{
				// Any other scriptable type fails with a message naming its runtime class.
				return new ScriptResult(false, 
										"The current object was not a valid type to Clear Last Used Sessions. It was a "+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
		}//try
		catch(Exception e)
		{
			// Exceptions thrown by clearSessions become a failed result carrying the exception
			// text.
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
}//SAClearLastUsedSessions
