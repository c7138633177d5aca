/*
 * Script action that saves an OptionDisplay target's current option under a new name taken from
 * its single parameter.
 */
package com.Norlarel.Options;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASaveOptionsAs extends ScriptAction {

	public SASaveOptionsAs() {
		initParameters();
	}

	@Override
	public void initParameters() {
		// Registers the one parameter with an empty default; run looks it up by this exact name,
		// so both strings must change together.
		parameters.add(new ScriptActionParameter("New Option Name", ""));
	}
	
	@Override
	public String getName() {
		return "Save Options As";
	}
	
	@Override
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
		try {
			if (scriptObject instanceof OptionDisplay) {
				OptionDisplay component = (OptionDisplay)scriptObject;
				// The value is fetched under the name registered in initParameters, with
				// scriptVariables passed along to the lookup.
				String newName = getParameterValue(parameters, "New Option Name", scriptVariables);
				
				// The name is passed on unchecked; if saveCurrentOptionAs returns false, the
				// failure message includes the rejected name.
				if (component.saveCurrentOptionAs(newName)) {
					return new ScriptResult(true, "", scriptObject);
				} else {
					return new ScriptResult(false, "Unable to save the current saved option as " + newName + ".", scriptObject);
				}
			} else {
				// Targets that are not an OptionDisplay fail, naming their class.
				return new ScriptResult(false, "The current object was not a valid type to save the current saved option as a new name.. It was a " + scriptObject.getClass().getName(), scriptObject);			
			}
		} catch (Exception e) {
			// Exceptions, including one from the parameter lookup, become a failed result.
			return new ScriptResult(false, "Unexpected error trying to save the current saved option as a new name: " + e.toString(), scriptObject);			
		}
	}

}
