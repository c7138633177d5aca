package com.Norlarel.Scripting;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import org.w3c.dom.Element;

/**
 * A named script variable held as text. Each arithmetic operation parses the text again to decide
 * between long, double and string handling.
 */
public class ScriptActionVariable {

    private String name;
    private String value;
    private boolean isString;	// true if the variable may only ever hold a string value
    public static final byte VALUE_TYPE_STRING = 0;
    public static final byte VALUE_TYPE_DOUBLE = 1;
    public static final byte VALUE_TYPE_LONG = 2;


    protected ScriptActionVariable() {
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public ScriptActionVariable(String name, String value, boolean isString) {
        this.name = name;
        this.value = value;
        this.isString = isString;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    @Override
    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public String getName() {
        return (name);
    }

    public String getValue() {
        return (value);
    }

    /**
     * @return simple string representation
     *
     */
    @Override
    public String toString() {
        return (name + '=' + value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Double.toString always adds a fraction, so 1.5 + 1.5 is stored as "3.0" and from then on
     * counts as a double, not a long.
     */
    public void setValue(double value) {
        this.value = Double.toString(value);
    }

    public void setValue(long value) {
        this.value = Long.toString(value);
    }

    /**
     * Returns the value of this item converted to a double.  If
     * the value can not be converted to a number, a NaN is returned.
     *
     * @return double version of current value
     */
    public double getValueAsDouble() {
        double doubleNumber;

        try {
            doubleNumber = Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            // A stored "NaN" gives the same result, so callers cannot tell it apart from
            // unparsable text.
            return (Double.NaN);	// Not a valid number
        }
        return (doubleNumber);
    }

    /**
     * Returns the value of this item converted to a long.  If
     * the value can not be converted to a number, a Long.MIN_VALUE is returned.
     *
     * @return long version of current value
     */
    public long getValueAsLong() {
        long longNumber;

        try {
            longNumber = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            // A stored value of Long.MIN_VALUE looks the same as unparsable text.
            return (Long.MIN_VALUE);	// Not a valid number
        }
        return (longNumber);
    }

    /**
     * Returns true if this variable can only contain string data
     *
     * @return true if variable must be a string value
     */
    public boolean isString() {
        return (isString);
    }

    public void setIsString(boolean isString) {
        this.isString = isString;
    }

    /**
     * Applies Set, Add, Subtract, Multiply or Divide with newValue. Operation names are
     * case-sensitive. Any failed result leaves the stored value unchanged. Both operands long
     * gives long arithmetic, either a string gives concatenation for Add and failure otherwise,
     * and anything else uses double arithmetic.
     */
    public ScriptResult doOperation(String operation, String newValue, Scriptable scriptObject) {
        double doubleValue = Double.NaN;
        long longValue = Long.MIN_VALUE;

        try {
            // Both parses run up front. Their fallback values are never used, because each branch
            // below is taken only after getValueType has confirmed that the parse it uses
            // succeeds.
            doubleValue = Double.parseDouble(newValue);
        } catch (NumberFormatException nfe) {
        }

        try {
            longValue = Long.parseLong(newValue);
        } catch (NumberFormatException nfe) {
        }


        // Stores the text as given, with no type check.
        if (operation.equals("Set")) {
            setValue(newValue);
        } else if (operation.equals("Add")) {
            // For example "5" + "abc" gives "5abc", "2" + "3" gives "5", and "2" + "0.5" gives
            // "2.5".
            if ((getValueType() == ScriptActionVariable.VALUE_TYPE_STRING) || (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_STRING)) {
                // If either item is a string, then treat entire operation as a string
                setValue(getValue() + newValue);
            } else if ((getValueType() == ScriptActionVariable.VALUE_TYPE_LONG) && (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_LONG)) {
                // Long arithmetic wraps on overflow, so Long.MAX_VALUE plus 1 gives
                // Long.MIN_VALUE.
                setValue(getValueAsLong() + longValue);
            } else {
                setValue(getValueAsDouble() + doubleValue);
            }
        } else if (operation.equals("Subtract")) {
            if ((getValueType() == ScriptActionVariable.VALUE_TYPE_STRING) || (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_STRING)) {
                // Strings can not be subtracted
                return (new ScriptResult(false, "The specified variable and/or variable were not numeric.", scriptObject));
            } else if ((getValueType() == ScriptActionVariable.VALUE_TYPE_LONG) && (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_LONG)) {
                setValue(getValueAsLong() - longValue);
            } else {
                setValue(getValueAsDouble() - doubleValue);
            }
        } else if (operation.equals("Multiply")) {
            if ((getValueType() == ScriptActionVariable.VALUE_TYPE_STRING) || (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_STRING)) {
                // Strings can not be multiplied
                return (new ScriptResult(false, "The specified variable and/or variable were not numeric.", scriptObject));
            } else if ((getValueType() == ScriptActionVariable.VALUE_TYPE_LONG) && (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_LONG)) {
                setValue(getValueAsLong() * longValue);
            } else {
                setValue(getValueAsDouble() * doubleValue);
            }
        } else if (operation.equals("Divide")) {
            if ((getValueType() == ScriptActionVariable.VALUE_TYPE_STRING) || (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_STRING)) {
                // Strings can not be divided
                return (new ScriptResult(false, "The specified variable and/or variable were not numeric.", scriptObject));
            } else if ((getValueType() == ScriptActionVariable.VALUE_TYPE_LONG) && (getValueType(newValue) == ScriptActionVariable.VALUE_TYPE_LONG)) {
                // Zero is checked before dividing. Long division truncates toward zero, so "7" /
                // "2" gives "3".
                if (longValue == 0) {
                    return (new ScriptResult(false, "Division by zero error.", scriptObject));
                }
                setValue(getValueAsLong() / longValue);
            } else {
                // -0.0 == 0 is true, so negative zero is rejected as well.
                if (doubleValue == 0) {
                    return (new ScriptResult(false, "Division by zero error.", scriptObject));
                }

                setValue(getValueAsDouble() / doubleValue);
            }
        } else {
            return (new ScriptResult(false, "The specified operation " + operation + " is not supported.", scriptObject));
        }

        return (new ScriptResult(true, "", scriptObject));
    }

    public byte getValueType() {
        return (getValueType(value));
    }

    /**
     * Returns the value type for the given value, this method will return
     * one of the following:
     * <ul>
     *	  <li>ScriptActionVariable.VALUE_TYPE_STRING
     *    <li>ScriptActionVariable.VALUE_TYPE_DOUBLE
     *    <li>ScriptActionVariable.VALUE_TYPE_LONG
     *</ul>
     *
     *@return Value type
     */

    public byte getValueType(String valueToCheck) {

        if (valueToCheck == null) {
            return (VALUE_TYPE_STRING);
        }

        // Long is tried first, so "42" counts as a long while "42.0" and "1e3" count as doubles.
        try {
            Long.parseLong(valueToCheck);
            return (VALUE_TYPE_LONG);
        } catch (NumberFormatException nfe) {
        }

        try {
            Double.parseDouble(valueToCheck);
            return (VALUE_TYPE_DOUBLE);
        } catch (NumberFormatException nfe) {
        }

        return (VALUE_TYPE_STRING);
    }

    /* Saves this object in XML format to the specified string buffer
	 *
	 * @param  contents   Output string buffer where text is added
	 * @param  indentLevel Number of levels to indent line
	*/

    public void saveXML(StringBuffer contents, int indentLevel) {
        // Writes format version 1, with the value stored as an attribute.
        contents.append(StringUtils.repeatString("  ", indentLevel) + "<Variable name='" + StringUtils.replaceXMLcharacters(name) + "' value='" + StringUtils.replaceXMLcharacters(value) + "' isString='" + isString + "' version='1'/>" + StringUtils.lineSeparator);
    }

    public void loadXML(Element parameterElement) {

        try {
            if (!parameterElement.getTagName().equals("Variable")) {
                ErrorUtils.showMessage("Unable to load variable from file because the file format was not correct.");
                return;
            }

            parameterElement.getAttribute("version");

            name = parameterElement.getAttribute("name");
            value = parameterElement.getAttribute("value");
            // This is true only for "true" in any case. A missing attribute gives false.
            isString = new Boolean(parameterElement.getAttribute("isString"));

        } catch (Exception e) {
            ErrorUtils.showMessage("Unable to load script action variable from file due to error " + e);
        }
    }
}
