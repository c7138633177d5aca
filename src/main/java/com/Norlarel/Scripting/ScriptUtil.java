/*
 * Reflectively calls static methods on classes implementing Scriptable, compares a script's actual
 * values with expected ones, and resolves script parameters and variables. Parameters and
 * variables are plain ArrayLists of ScriptActionParameter and ScriptActionVariable objects that
 * are scanned linearly. getParameterValue finds a parameter by exact name and then runs
 * translateVariables, which substitutes {name} placeholders and {Current Time}.
 * compareActualToExpectedValues returns pass or fail and appends an HTML-formatted explanation to
 * a caller-owned StringBuffer; updateVariable writes a value back into the variable list.
 */
package com.Norlarel.Scripting;

import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class ScriptUtil {
	
	/**
	 * Cached Class object for Scriptable, loaded by name on first use and then shared by
	 * getScriptActions and getScriptableName.
	 */
	static Class scriptableInterface;
	
	/**
	 * Returns whatever the class's public static getStaticScriptActions() returns, cast to
	 * ArrayList; no instance is needed because invoke is given a null target.
	 */
	public static ArrayList getScriptActions(Class scriptableClass) {
		if (scriptableClass == null) {
			throw new NullPointerException("Unable to getScriptActions because scriptableClass was null");
		}
		try {
			if (scriptableInterface == null) {
				scriptableInterface = classForName("com.Norlarel.Scripting.Scriptable");
			}
			// This exception is thrown inside the try, so the catch (Exception) below catches it
			// and rethrows it wrapped in a second RuntimeException whose message contains this
			// one.
			if (!scriptableInterface.isAssignableFrom(scriptableClass)) {
				throw new RuntimeException("Specified class is not derived from Scriptable "+scriptableClass.getName());
			}
			Method getNameStaticMethod = scriptableClass.getMethod("getStaticScriptActions");
			// If getStaticScriptActions is an instance method, invoke with a null target throws
			// NullPointerException, which ends up wrapped by the generic catch below.
			return (ArrayList)getNameStaticMethod.invoke(null);
		} catch (InvocationTargetException ite) {
			zsLogger.write("Unable to getScriptActions for class "
					+scriptableClass.getName()
					+" due to InvocationTargetException"
					+StringUtils.lineSeparator
					+"Cause was: "+ite.getCause());
			throw new RuntimeException("Unable to getScriptActions for class "
					+scriptableClass.getName()
					+" due to InvocationTargetException"
					+StringUtils.lineSeparator
					+"Cause was: "+ite.getCause());
		} catch (Exception e) {
			throw new RuntimeException("Unable to getScriptActions for class "+scriptableClass.getName()+" due to error "+e);
		}
	}
	
	/**
	 * Same reflective lookup as getScriptActions, but calls the class's public static
	 * getScriptableName() and casts the result to String.
	 */
	public static String getScriptableName(Class scriptableClass) {
		if (scriptableClass == null) {
			throw new NullPointerException("Unable to getScriptableName because scriptableClass was null");
		}
		try {
			if (scriptableInterface == null) {
				scriptableInterface = classForName("com.Norlarel.Scripting.Scriptable");
			}
			if (!scriptableInterface.isAssignableFrom(scriptableClass)) {
				throw new RuntimeException("Specified class is not derived from Scriptable "+scriptableClass.getName());
			}
			Method getNameStaticMethod = scriptableClass.getMethod("getScriptableName");
			return (String)getNameStaticMethod.invoke(null);
		} catch (InvocationTargetException ite) {
			zsLogger.write("Unable to getScriptableName for class "
					+scriptableClass.getName()
					+" due to InvocationTargetException"
					+StringUtils.lineSeparator
					+"Cause was: "+ite.getCause());
			throw new RuntimeException("Unable to getScriptableName for class "
					+scriptableClass.getName()
					+" due to InvocationTargetException"
					+StringUtils.lineSeparator
					+"Cause was: "+ite.getCause());
		} catch (Exception e) {
			throw new RuntimeException("Unable to getScriptableName for class "+scriptableClass.getName()+" due to error "+e);
		}
	}

	/**
	 * Returns true when actualValue stands in the given relation to expectedValue, and always
	 * appends a message to resultText without clearing it. With propertyIsString false, both
	 * values go through Double.parseDouble, and a NumberFormatException reaches the caller.
	 */
	public static boolean compareActualToExpectedValues(String actualValue, String expectedValue, String operation, boolean propertyIsString, StringBuffer resultText) {
		boolean result = false;
		StringBuffer additionalNotes = new StringBuffer();
		// Non-empty strings are normalised before any operation, so comparisons and the result
		// message use the normalised text.
		if (propertyIsString) {
			if (actualValue.length() > 0) {
				actualValue = StringUtils.replaceNonVisibleWhitespaceAndHTMLcharacters(actualValue);
				actualValue = IOUtil.correctFileSeparators(actualValue);
			}
			if (expectedValue.length() > 0) {
				expectedValue = StringUtils.replaceNonVisibleWhitespaceAndHTMLcharacters(expectedValue);
				expectedValue = IOUtil.correctFileSeparators(expectedValue);
			}
			if (operation.equals("less than")) {
				// compareTo orders strings by UTF-16 code unit, not numerically: "10" is less than
				// "9" and "B" is less than "a".
				if (actualValue.compareTo(expectedValue) < 0) {
					result = true;
				}
			} else if (operation.equals("less than or equal")) {
				if (actualValue.compareTo(expectedValue) <= 0) {
					result = true;
				}
			} else if (operation.equals("equal to")) {
				if (actualValue.equals(expectedValue)) {
					result = true;
				}
				// Diagnostic notes for a failed equality. For actual "abc" and expected "abd", the
				// note reports position 2 with 'c' against 'd'. For "ab" against "abc", only the
				// length note appears, because the first two characters match.
				if (!result) {
					if (actualValue.length() != expectedValue.length()) {
						additionalNotes.append("<br>Strings are not the same length");
					}
					int endOfChars = Math.min(actualValue.length(), expectedValue.length());
					for (int i = 0; i < endOfChars; i++) {
						if (actualValue.charAt(i) != expectedValue.charAt(i)) {
							additionalNotes.append("<br>The first difference was found at position "+i+" character from actual value was "+actualValue.charAt(i)+" character from expected value was "+expectedValue.charAt(i)+".");
							break;
						}
					}
				}
			} else if (operation.equals("greater than or equal")) {
				if (actualValue.compareTo(expectedValue) >= 0) {
					result = true;
				}
			} else if (operation.equals("greater than")) {
				if (actualValue.compareTo(expectedValue) > 0) {
					result = true;
				}
			} else if (operation.equals("not equal")) {
				if (actualValue.compareTo(expectedValue) != 0) {
					result = true;
				}
			} else if (operation.equals("equal ignore case")) {
				if (actualValue.compareToIgnoreCase(expectedValue) == 0) {
					result = true;
				}
			} else if (operation.equals("starts with")) {
				if (actualValue.startsWith(expectedValue)) {
					result = true;
				}
			} else if (operation.equals("ends with")) {
				if (actualValue.endsWith(expectedValue)) {
					result = true;
				}
			} else if (operation.equals("no check")) {
				result = true;
			} else {
				result = false;
				zsLogger.write("INVALID OPERATION - "+operation+" in ScriptUtil.compareActualToExpectedValues");
				operation = "INVALID OPERATION - "+operation;
			}
		} else {
			// "no check" is tested before parsing, so it passes even when the values are not
			// numbers.
			if (operation.equals("no check")) {
				result = true;
			} else {
				double expectedNumber = Double.parseDouble(expectedValue);
				double actualNumber = Double.parseDouble(actualValue);
				if (operation.equals("less than")) {
					if (actualNumber < expectedNumber) {
						result = true;
					}
				} else if (operation.equals("less than or equal")) {
					if (actualNumber <= expectedNumber) {
						result = true;
					}
				} else if (operation.equals("equal to")) {
					// Exact double equality: "1" and "1.0" are equal, but "NaN" is never equal to
					// itself.
					if (actualNumber == expectedNumber) {
						result = true;
					}
				} else if (operation.equals("greater than or equal")) {
					if (actualNumber >= expectedNumber) {
						result = true;
					}
				} else if (operation.equals("greater than")) {
					if (actualNumber > expectedNumber) {
						result = true;
					}
				} else if (operation.equals("not equal")) {
					// Renamed only so the failure message reads "to be not equal to".
					operation = "not equal to";
					if (actualNumber != expectedNumber) {
						result = true;
					}
				} else if (operation.equals("equal ignore case")) {
					if (actualNumber == expectedNumber) {
						result = true;
					}
				} else {
					result = false;
					zsLogger.write("INVALID OPERATION - "+operation+" in ScriptUtil.compareActualToExpectedValues");
					operation = "INVALID OPERATION - "+operation;
				}
			}
		}
		if (!result) {
			String comparisonType = "Strings";
			if (!propertyIsString) {
				comparisonType = "Numbers";
			}
			// For example, a failed numeric "less than" on actual 5 and expected 3 appends
			// "Expected '<b>5</b>' to be less than '<b>3</b>' compared as Numbers".
			resultText.append("Expected '<b>"+actualValue+"</b>' to be "+operation+" '<b>"+expectedValue+"</b>' compared as "+comparisonType+additionalNotes.toString()); 
		} else {
			resultText.append("Actual value was "+actualValue);
		}
		return result;
	}

	/**
	 * Returns null when no parameter has this name; otherwise returns its value after placeholder
	 * substitution.
	 */
	public static String getParameterValue(ArrayList parameters, String parameterName, ArrayList variables) {
		ScriptActionParameter curParam = getParameter(parameters, parameterName);
		if (curParam != null) {
			return translateVariables(curParam.getValue(), variables); // allows substitution of variables for parameters
		}
		return null;
	}
	
	/**
	 * Case-sensitive name match. With duplicate names, the first one in list order wins.
	 */
	public static ScriptActionParameter getParameter(ArrayList parameters, String parameterName) {
		int parametersSize = parameters.size();
		for (int i = 0; i < parametersSize; i++) {
			ScriptActionParameter curParam = (ScriptActionParameter)parameters.get(i);
			if (curParam.getName().equals(parameterName)) {
				return curParam;
			}
		}
		return null;
	}
	
	// translates variables and date for parameters passed in
	private static String translateVariables(String parameterValue, ArrayList variables) {
		// With no variables, only {Current Time} is replaced.
		if (variables.size() == 0) {
			if (parameterValue == null) return null;
			return StringUtils.replaceAll(parameterValue, "{Current Time}", StringUtils.formatDate(new Date()), false, false);
		}
		// Each pass works on the previous result, so a placeholder introduced by an earlier
		// variable's value can be replaced by a later variable. {Current Time} is replaced last,
		// so a variable with that name takes precedence.
		String translatedString = parameterValue;
		int variablesSize = variables.size();
		for (int i = 0; i < variablesSize; i++) {
			ScriptActionVariable curVar = (ScriptActionVariable)variables.get(i);
			String variableValue = curVar.getValue();
			translatedString = StringUtils.replaceAll(translatedString, "{"+curVar.getName()+"}", variableValue, false, false);
		}
		translatedString = StringUtils.replaceAll(translatedString, "{Current Time}", StringUtils.formatDate(new Date()), false, false);
		return translatedString;
	}


	public static String getVariableValue(ArrayList variables, String variableName) {
		ScriptActionVariable curVar = getVariable(variables, variableName);
		if (curVar != null) {
			return curVar.getValue();
		}
		return null;
	}
	
	/**
	 * Case-insensitive, unlike getParameter: "Count" finds a variable named "count". The first
	 * match in list order wins.
	 */
	public static ScriptActionVariable getVariable(ArrayList variables, String variableName) {
		int variablesSize = variables.size();
		for (int i = 0; i < variablesSize; i++) {
			ScriptActionVariable curVar = (ScriptActionVariable)variables.get(i);
			if (curVar.getName().equalsIgnoreCase(variableName)) {
				return curVar;
			}
		}
		return null;
	}
	
	/**
	 * Does nothing for a null or empty name. An existing variable keeps its string/number flag and
	 * only gets the new value. A missing one is added as a string variable and the creation is
	 * noted in resultText.
	 */
	public static void updateVariable(String variableToSet, String actualValue, ArrayList scriptVariables, StringBuffer resultText) {
		if (variableToSet != null && variableToSet.length() != 0) {
			ScriptActionVariable curVar = getVariable(scriptVariables, variableToSet);
			if (curVar == null) {
				curVar = new ScriptActionVariable(variableToSet, actualValue, true);
				scriptVariables.add(curVar);
				resultText.append(" could not find variable to set "+variableToSet+" created a new variable.");
			} else {
				curVar.setValue(actualValue);
			}
		}
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an Error, which the callers' catch (Exception)
	 * clauses do not intercept.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
