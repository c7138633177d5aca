/*
 * Script action that empties the list of folders to search on the main window's
 * duplicateHunterPane. run only acts when the scriptable is a zsDuplicateHunterMain; any other
 * type gives a failed result naming its class, and exceptions become a failed result.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorUtils;

import java.util.ArrayList;

/**
 * Script action to clear the folders to search
 **/
public class SAClearFoldersToSearch extends ScriptAction 
{
	public String getName() {
		return "Clear Folders To Search";
	}//getName
	
	public ScriptResult run(Scriptable scriptObject,
							ArrayList parameters,
							ArrayList scriptVariables,
							StringBuffer result) {
		try
		{
			DuplicateHunterPane resultsPane = null;
			if (scriptObject instanceof zsDuplicateHunterMain)
			{
				resultsPane = ((zsDuplicateHunterMain)scriptObject).duplicateHunterPane;
				resultsPane.clearFoldersToSearch();
				return new ScriptResult(true, "", scriptObject);
			}//if
			
			return new ScriptResult(false, 
										"The scriptable object is not the correct type was "
										+scriptObject.getClass().getName(), 
										scriptObject);
		}//try
		catch(Exception e)
		{
			// Unlike most sibling actions, the error text is built by
			// ErrorUtils.getFormattedErrorMessage, passing 10, rather than from e.toString().
			return new ScriptResult(false,ErrorUtils.getFormattedErrorMessage("Unexpected error ", e, 10), scriptObject);
		}//catch
	}//run
	
}//SAClearFoldersToSearch
