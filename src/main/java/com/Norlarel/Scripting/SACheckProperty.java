/*
 * Script action that checks a named property of the scripted object against an expected value and
 * can copy the property's value into a script variable. The property names offered as choices come
 * from the array constructor or from the AvailableProperty elements that loadXML reads. Both set
 * that list before calling initParameters, because the Property parameter takes its choices from
 * it. saveXML writes the list back in the form loadXML reads. run keeps one result object and sets
 * its passed flag and notes on each exit path.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SACheckProperty extends ScriptAction {
	
	/**
	 * Names offered as choices for the Property parameter. The field stays null until the array
	 * constructor or loadXML sets it.
	 */
	private String[] availableProperties;
		
	/**
	 * Leaves both the properties and the parameters empty; loadXML fills the names first and then
	 * the parameters.
	 */
	public SACheckProperty() { }
	
	public SACheckProperty(String[] availableProperties) {
		this.availableProperties = availableProperties;
		initParameters();
	}
	
	public void initParameters() {
		parameters.add(new ScriptActionParameter("Property", "", availableProperties));
		parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal", 
				"greater than", "not equal", "equal ignore case", "starts with", "ends with", "no check" }));
		parameters.add(new ScriptActionParameter("Expected Value", ""));	
		parameters.add(new ScriptActionParameter("Variable To Set", ""));			
	}
	
	public String getName() {
		return "Check Property";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer results) {				
		// Starts as passed with empty notes. Each return path below sets passed and notes before
		// returning.
		ScriptResult finalResult = new ScriptResult(true, "", scriptObject);
		
		try {
			String property = getParameterValue(parameters, "Property", scriptVariables);
			String actualValue = null;
			// A NullPointerException from the lookup is reported as an inaccessible property, with
			// a message apart from the generic error one.
			try {
				actualValue = scriptObject.getPropertyValue(property);
			} catch(NullPointerException npe) {
				finalResult.setPassed(false);
				finalResult.notes = new StringBuffer().append("The specified property ").
				append(property).
				append(" is not accessible.").toString();
			
				return finalResult;
			}
					
			// A null value is reported as a property this object does not support, which is a
			// separate case from the inaccessible one above.
			if (actualValue == null) {
				finalResult.setPassed(false);
				finalResult.notes = new StringBuffer().append("The specified property ").
				append(property).
				append(" is not supported by this object.").toString();
			
				return finalResult;
			}
			
			// Unlike the list and table checks, which parse the value, this check asks the
			// scripted object whether the property is a string.
			boolean propertyIsString = scriptObject.isPropertyAString(property);
							
			String operation = getParameterValue(parameters, "Operation", scriptVariables);
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);		
			
			boolean result = false;			
					
			StringBuffer resultText = new StringBuffer();			
			result =  ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, propertyIsString, resultText);
														
			String variableToSet = getParameterValue(parameters, "Variable To Set", scriptVariables);	
			// The value is stored whatever the outcome of the comparison.
			ScriptUtil.updateVariable(variableToSet, actualValue, scriptVariables, resultText);

			finalResult.setPassed(result);
			finalResult.notes = resultText.toString();			
								
			return finalResult;
		} catch (Exception e) {
			zsLogger.writeError("Unexepected error trying to check property ", e);
			
			finalResult.setPassed(false);
			finalResult.notes = new StringBuffer().append("Unexpected error trying to check property: ").
								append(e.toString()).toString();
			return finalResult;
		}		
	}	
	
	public void loadXML(Element actionElement) {
		try {
			//Parse out the available properties
			ArrayList availablePropertyNodes = DOMUtil.getChildElementsByTag(actionElement, "AvailableProperty");
			int propertiesSize = availablePropertyNodes.size();
			// The array is sized to the number of elements found, so a definition with no
			// AvailableProperty children gives an empty list of choices.
			availableProperties = new String[propertiesSize];
			for (int i = 0; i < propertiesSize; i++) {
				Element currentItem = (Element) availablePropertyNodes.get(i);			
				String name = currentItem.getAttribute("name");
				availableProperties[i] = name;
			}
			
			// The names are all read first because the Property parameter takes its choices from
			// availableProperties.
			initParameters();
		} catch(Exception e) {
			// A load error is shown to the user as a message and not rethrown.
			ErrorUtils.showMessage(new StringBuffer().append("Unable to load SACheckProperty details from file due to error ").append(e).toString());
		}
	}
	
	public void saveXML(StringBuffer contents, int indentLevel) {
		// Writes one AvailableProperty element for each name, one level deeper than the
		// ActionDetails wrapper. With indentLevel 1, the wrapper gets two spaces and each entry
		// gets four.
		contents.append(new StringBuffer().append(StringUtils.repeatString("  ", indentLevel)).append("<ActionDetails>").append(StringUtils.lineSeparator).toString());
		for (int i = 0; i < availableProperties.length; i++) {
			contents.append(new StringBuffer().append(StringUtils.repeatString("  ", indentLevel + 1)).append("<AvailableProperty name='")
					.append(availableProperties[i]).append("'/>").append(StringUtils.lineSeparator).toString());
		}
		contents.append(new StringBuffer().append(StringUtils.repeatString("  ", indentLevel)).append("</ActionDetails>").append(StringUtils.lineSeparator).toString());
	}
}
