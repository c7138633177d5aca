/*
 * A script action named "Check For Updates". When run against an UpdateDialog, it reads its
 * Version parameter and asks the dialog to check for that version. initParameters declares the
 * parameter either as free text or limited to a given list of versions, and run reports failure
 * for any other object type.
 */
package com.Norlarel.Util;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SACheckForUpdates extends ScriptAction {
	
	public SACheckForUpdates() {
		
	}
	
	public SACheckForUpdates(String [] validVersions) {
		
		initParameters(validVersions);
		
	}
	
	public void initParameters(String [] validVersions) {
		
		if (validVersions == null) {
			
			parameters.add(new ScriptActionParameter("Version", ""));
			
		}
		else {
			
			// The last listed version becomes the default value. An empty array throws
			// ArrayIndexOutOfBoundsException here.
			parameters.add(new ScriptActionParameter("Version", validVersions[validVersions.length-1], validVersions));
			
		}
		
	}
	
	public String getName() {
		
		return "Check For Updates";
		
	}
	
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
		
		if (scriptObject instanceof UpdateDialog) {
			
			UpdateDialog dialog = (UpdateDialog)scriptObject;
			
			// parameters here is run's own argument, not the inherited list filled by
			// initParameters. The value is looked up by name, with scriptVariables passed along to
			// getParameterValue.
			String versionToCheck = getParameterValue(parameters, "Version", scriptVariables);
			
			dialog.checkForUpdate(versionToCheck, true);
			
			return new ScriptResult(true, "", scriptObject);
			
		}
		else {
			
			return new ScriptResult(false, "The current object was not a valid type to check for updates. It was a " + scriptObject.getClass().getName(), scriptObject);
			
		}
		
	}
	
}
