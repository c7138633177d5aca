/*
 * Script action that loads a saved session file into the main window. The Session Name parameter
 * is treated as a file path, and run checks that the file exists before calling loadSession. That
 * call gets false as its second argument and a buffer that collects warnings, and run returns the
 * load result together with those warnings.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.util.ArrayList;

/**
 * Script action to load a session file.
 **/
public class SALoadSession extends ScriptAction 
{
	public SALoadSession()
	{
		initParameters();
	}//SALoadSession
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Session Name", ""));
	}//initParameters
	
	public String getName() 
	{
		return "Load Session";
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
				//Get the session name
				zsDuplicateHunterMain mainDialog = (zsDuplicateHunterMain)scriptObject;
				File sessionFile = new File(getParameterValue(parameters, "Session Name", scriptVariables));
				
				//Check session existence.
				if (!sessionFile.exists())
				{
					// A missing file fails before loadSession is called, and the message includes
					// the path.
					return new ScriptResult(false, "Unable to load session.  The specified session " +sessionFile+ " does not exist.", 
											scriptObject);
				}//if
				
				//The session exists do the load.
				StringBuffer warnings = new StringBuffer();
				// The return value of loadSession decides success. The buffer's contents, possibly
				// empty, become the result message whether or not the load succeeded.
				boolean loadResult = mainDialog.loadSession(sessionFile, false, warnings);
				return new ScriptResult(loadResult, warnings.toString(), scriptObject);
			}//if
			else
			{
				return new ScriptResult(false, 
										"The current object was not a valid type to load session. It was a "+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
		}//try
		catch(Exception e)
		{
			// This message says the error came while loading a session, unlike the generic text in
			// sibling actions.
			return new ScriptResult(false, "Unexpected error trying to load session: "+e.toString(), scriptObject);
		}//catch
	}//run
}//SALoadSession
