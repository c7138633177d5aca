/*
 * Script action that checks whether a given row of the duplicate results is expanded and reports a
 * pass or fail. The constructor registers a Row parameter defaulting to 0 and an Expected Value
 * parameter offering true or false. run resolves both through getParameterValue with the script
 * variables and reads the row state from the main window's duplicateHunterPane. It then compares
 * that state with the expected value as text; any exception, such as a non-numeric row, becomes a
 * failed result rather than escaping.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SACheckRowExpanded extends ScriptAction
{
	public SACheckRowExpanded()
	{
		initParameters();
	}//SACheckRowExpanded
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Row", "0"));
		parameters.add(new ScriptActionParameter("Expected Value", "",
												new String[]
												{"true", "false"}));
	}//initParameters
	
	public String getName() 
	{
		return "Check Row Expanded";
	}//getName

	public ScriptResult run(Scriptable scriptObject,
							ArrayList parameters,
							ArrayList scriptVariables,
							StringBuffer result) 
	{
		
		try
		{

			String row = getParameterValue(parameters, "Row", scriptVariables);
			String actualValue = null;
			DuplicateHunterPane resultsPane = null;
			
			if (scriptObject instanceof zsDuplicateHunterMain)
			{
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
			}//if
			else
			{
				return new ScriptResult(false, 
										"The scriptable object is not the correct type was "
										+scriptObject.getClass().getName(), 
										scriptObject);
			}//else
			
			// The row state is turned into the text "true" or "false" so it can be compared with
			// the parameter text. Integer.parseInt throws on text like "abc", and that exception
			// lands in the catch.
			actualValue = Boolean.toString(resultsPane.duplicateResults.isRowExpanded(Integer.parseInt(row)));
			
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);
			
			boolean resultValue = false;
			
			// The comparison ignores case, so an expected value of "TRUE" matches an expanded row.
			resultValue = actualValue.equalsIgnoreCase(expectedValue);
			
			//Figure out data for the result.
			String resultText = "";
			if (resultValue == false)
			{
				// Any expected value other than true, ignoring case, is reported as expecting a
				// collapsed row.
				if (expectedValue.equalsIgnoreCase("true"))
				{
					resultText = "Expected row to be expanded. It was collapsed.";
				}//if
				else
				{
					resultText = "Expected row to be collapsed. It was expanded.";
				}//else
			}//if
			
			return new ScriptResult(resultValue, resultText, scriptObject);
		}//try
		catch(Exception e)
		{
			return new ScriptResult(false, "Unexpected error: "+e.toString(), scriptObject);
		}//catch
	}//run
}//SACheckRowExpanded
