/*
 * Script action that makes the saved option with the given name active on an OptionDisplay target
 * and reports whether the target accepted it.
 */
package com.Norlarel.Options;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASetActiveSavedOption extends ScriptAction {

	public SASetActiveSavedOption() {
		initParameters();
	}

	@Override
	public void initParameters() {
		// Registers the single "Option Name" parameter with an empty default; run reads it back
		// under the same string.
		parameters.add(new ScriptActionParameter("Option Name", ""));
	}
	
	@Override
	public String getName() {
		return "Set Active Saved Option";
	}
	
	@Override
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
		try {
			if (scriptObject instanceof OptionDisplay) {
				OptionDisplay component = (OptionDisplay)scriptObject;
				// The name is resolved through getParameterValue with scriptVariables supplied to
				// the lookup.
				String newName = getParameterValue(parameters, "Option Name", scriptVariables);
				
				// The target decides whether the name is valid; a false return yields a failure
				// message naming it.
				if (component.setSavedOption(newName)) {
					return new ScriptResult(true, "", scriptObject);
				} else {
					return new ScriptResult(false, "Unable to set the current saved option to " + newName + ".", scriptObject);
				}
			} else {
				// Targets that are not an OptionDisplay fail, naming their class.
				return new ScriptResult(false, "The current object was not a valid type to set the current saved option. It was a " + scriptObject.getClass().getName(), scriptObject);			
			}
		} catch (Exception e) {
			return new ScriptResult(false, "Unexpected error trying to set the current saved option.: " + e.toString(), scriptObject);			
		}
	}

}
