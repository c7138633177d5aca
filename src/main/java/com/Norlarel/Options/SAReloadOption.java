/*
 * Script action that asks an OptionDisplay target to reload its current saved option and reports
 * the outcome as a ScriptResult.
 */
package com.Norlarel.Options;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SAReloadOption extends ScriptAction {

	public SAReloadOption() {
		// No parameters are registered, so run ignores its parameters list.
		initParameters();
	}

	@Override
	public void initParameters() {
	}
	
	@Override
	public String getName() {
		return "Reload Current Option";
	}
	
	@Override
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
		try {
			if (scriptObject instanceof OptionDisplay) {
				OptionDisplay component = (OptionDisplay)scriptObject;
				
				// reloadCurrentOption returns nothing, so success is reported whenever it returns
				// without throwing; any failure only shows up through the catch below.
				component.reloadCurrentOption();
				return new ScriptResult(true, "", scriptObject);
			} else {
				// Targets that are not an OptionDisplay fail, naming their class.
				return new ScriptResult(false, "The current object was not a valid type to reload the current saved option. It was a " + scriptObject.getClass().getName(), scriptObject);			
			}
		} catch (Exception e) {
			return new ScriptResult(false, "Unexpected error trying to reload the current saved option: " + e.toString(), scriptObject);			
		}
	}

}
