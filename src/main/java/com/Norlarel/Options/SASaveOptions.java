/*
 * Script action that tells an OptionDisplay target to save its current saved option and reports
 * the outcome as a ScriptResult.
 */
package com.Norlarel.Options;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SASaveOptions extends ScriptAction {

	public SASaveOptions() {
		// No parameters are registered, so run ignores its parameters list.
		initParameters();
	}

	@Override
	public void initParameters() {
	}
	
	@Override
	public String getName() {
		return "Save Options";
	}
	
	@Override
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
		try {
			if (scriptObject instanceof OptionDisplay) {
				OptionDisplay component = (OptionDisplay)scriptObject;
				
				// saveCurrentOption returns nothing, so success means only that no exception was
				// thrown; errors reach the script only through the catch.
				component.saveCurrentOption();
				return new ScriptResult(true, "", scriptObject);
			} else {
				return new ScriptResult(false, "The current object was not a valid type to save the current saved option. It was a " + scriptObject.getClass().getName(), scriptObject);			
			}
		} catch (Exception e) {
			return new ScriptResult(false, "Unexpected error trying to save the current saved option: " + e.toString(), scriptObject);			
		}
	}

}
