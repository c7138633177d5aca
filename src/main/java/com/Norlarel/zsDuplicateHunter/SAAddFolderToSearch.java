/*
 * Lets a script add one folder, given by its path, to the duplicate search of the main window's
 * duplicate hunter pane. It works only when the script's current object is zsDuplicateHunterMain.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorUtils;

import java.util.ArrayList;

public class SAAddFolderToSearch extends ScriptAction
{
	public SAAddFolderToSearch()
	{
		super();
		this.initParameters();
	}

	public void initParameters()
	{
		// The name "Folder Path" must match the lookup in run; the default is an empty path.
		parameters.add(new ScriptActionParameter("Folder Path", ""));
	}

	public String getName()
	{
		return "Add Folder To Search";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer sb)
	{
		try
		{
			DuplicateHunterPane resultsPane = null;

			// Any other scriptable object fails, and the message names its class.
			if(scriptObject instanceof zsDuplicateHunterMain)
			{
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
			}
			else
			{
				return new ScriptResult(false, "The scriptable object is not the correct type was " + scriptObject.getClass().getName(), scriptObject);
			}

			// getParameterValue receives the script variables too, so the path can be taken from
			// them.
			String folderPath = this.getParameterValue(parameters, "Folder Path", scriptVariables);

			resultsPane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(folderPath));

			return new ScriptResult(true, "", scriptObject);
		}
		catch(Exception e)
		{
			// Any exception becomes a failed result with a formatted message instead of escaping
			// the script.
			return new ScriptResult(false, ErrorUtils.getFormattedErrorMessage("Unexpected error ", e, 10), scriptObject);
		}
	}
}
