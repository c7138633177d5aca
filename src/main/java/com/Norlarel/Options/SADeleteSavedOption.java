/*
 * Script action that deletes the target's current saved option, turning the boolean from
 * deleteCurrentOption into a success or failure ScriptResult.
 */
package com.Norlarel.Options;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SADeleteSavedOption extends ScriptAction {

	public SADeleteSavedOption() {
		// initParameters registers nothing, so the parameters list handed to run is never read.
		initParameters();
	}

	@Override
	public void initParameters() {
	}
	
	@Override
	public String getName() {
		return "Delete Saved Option";
	}
	
	@Override
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
		try {
			if (scriptObject instanceof OptionDisplay) {
				OptionDisplay component = (OptionDisplay)scriptObject;
				
				// A false return becomes a failed result with a fixed message; the component gives
				// no reason.
				if (component.deleteCurrentOption()) {
					return new ScriptResult(true, "", scriptObject);
				} else {
					return new ScriptResult(false, "Unable to delete the current saved option.", scriptObject);
				}
			} else {
				// Targets that are not an OptionDisplay fail with their class name in the message;
				// a null target throws here and is caught below.
				return new ScriptResult(false, "The current object was not a valid type to delete the current saved option.  It was a " + scriptObject.getClass().getName(), scriptObject);			
			}
		} catch (Exception e) {
			// Any exception is returned as a failed result instead of reaching the caller.
			return new ScriptResult(false, "Unexpected error trying to delete the current saved option: " + e.toString(), scriptObject);			
		}
	}

}
