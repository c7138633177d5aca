/*
 * Script action that writes the current duplicate results to a CSV file through the pane's
 * saveCSV. Its one parameter names the target file and defaults to empty, and it needs a
 * zsDuplicateHunterMain as the scriptable.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.io.File;
import java.util.ArrayList;

public class SAExportToCSV extends ScriptAction 
{
	public SAExportToCSV()
	{
		initParameters();
	}//SAExportToCSV
	
	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("File to Save To", ""));
	}//initParameters
	
	public String getName() 
	{
		return "Export to CSV";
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
				// The path is used as given, with no existence or writability check here. Any
				// failure while saving surfaces as an exception and is reported as a failed
				// result.
				File resultsFile = new File(getParameterValue(parameters, "File to Save To", scriptVariables));
				mainDialog.duplicateHunterPane.saveCSV(resultsFile);
				return new ScriptResult(true, "", scriptObject);
			}//if
			else
			{
				// Other scriptable types fail with their class name.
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
}//SAExportToCSV
