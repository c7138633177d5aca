package com.Norlarel.Scripting;

import java.awt.Component;

/**
 * Implementing classes must also provide public static getStaticScriptActions and
 * getScriptableName methods, which ScriptUtil calls by reflection.
 */
public interface Scriptable {
	
	// retrieves the name that should be used elsewhere to refer to this object
	public String getName();
	
	// called after a focus change to find the scriptable matching the description and class
	public Scriptable getFocusChangeComponent(String description, Class requestedScriptableInterface);
	
	// called to show a dialog with the description and type passed in
	public Scriptable showDialog(String description, Class requestedScriptableInterface);
	
	// called to return the control with the name requested
	public Component getControl(String name);
	
	public String getPropertyValue(String propertyName);

	public boolean isPropertyAString(String propertyName);

	public boolean isActionEnabled(String actionName);
}
