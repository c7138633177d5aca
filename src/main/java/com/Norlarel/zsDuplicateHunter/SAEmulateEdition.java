/*
 * Script action that makes the main window behave as a chosen edition by passing an edition number
 * to setEdition. Its single parameter, Edition to Emulate, offers Professional, Standard and
 * Enterprise and defaults to Enterprise. run maps the chosen name to a number and fails when the
 * scriptable is not a zsDuplicateHunterMain.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * Scriptable for editions of the DuplicateHunter.  It allows you to emulate
 * an edition.
 **/
public class SAEmulateEdition extends ScriptAction 
{
	public SAEmulateEdition()
	{
		initParameters();
	}//SAEmulateEdition
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Edition to Emulate", "Enterprise",
												new String[]
												{"Professional", "Standard", "Enterprise"}));
	}//initParameters
	
	public String getName() 
	{
		return "Emulate Edition";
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
				String emulationEdition = getParameterValue(parameters, "Edition to Emulate", scriptVariables);
				
				//Figure out the emulation edition (2 = Enterprise, 1 = Professional, 0 = Standard)
				int edition = 2;
				// Names are compared exactly, so only Enterprise gives 2 and only Professional
				// gives 1. Standard and any other text, such as "enterprise" in lower case, give
				// 0. The starting value of 2 is always overwritten by one of these branches.
				if (emulationEdition.equals("Enterprise"))
				{
					edition = 2;
				}//if
				else 
				if (emulationEdition.equals("Professional"))
				{
					edition = 1;
				}//if
				else
				{
					edition = 0;
				}//else
				
				
				mainDialog.setEdition(edition);
				return new ScriptResult(true, "", scriptObject);
			}//if
			else
			{
				return new ScriptResult(false, 
										"The current object was not a valid type to emulate edition. It was a "+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
}//SAEmulateEdition
