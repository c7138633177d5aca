/*
 * Script action that calls moveUp or moveDown on a LinkCreationRulesPanel to shift a rule in its
 * list. Its Move Direction parameter defaults to Move Down, and the scriptable itself must be the
 * panel.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * Moves a rule up or down on the LinkCreationRulesPanel.
 **/
public class SAMoveRule extends ScriptAction 
{
	public SAMoveRule()
	{
		initParameters();
	}//SAMoveRule
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Move Direction", "Move Down", new String[] {"Move Up", "Move Down"}));
	}//initParameters
	
	public String getName() 
	{
		return "Move Rule";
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
				String moveDirection = getParameterValue(parameters, "Move Direction", scriptVariables);
				// Only the exact text Move Up moves up; every other value, including "move up" in
				// lower case, moves down.
				if (moveDirection.equals("Move Up"))
				{
					dialog.moveUp();
				}//if
				else
				{
					dialog.moveDown();
				}//else
				// Success is reported once the move call returns; this action does not check the
				// rule's new position.
				return new ScriptResult(true, "", scriptObject);
			}//if
			else
			{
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
}//SAMoveRule
