/*
 * Holds one named script action parameter as a string value with an optional list of allowed
 * values, and writes it to or reads it from a Parameter XML element. saveXML writes the version 2
 * layout: the value sits in a CDATA section inside a Value child, and the allowed values are
 * joined by semicolons into an attribute. loadXML reads that layout and also the version 1 layout,
 * where the value is an attribute. Construction and finalization report allocation and
 * deallocation to ObjectAllocationMonitor.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ScriptActionParameter {

    private String name;
    private String value;
    private String[] validValues = null;

    /**
     * Leaves name and value null until loadXML or setValue fills them.
     */
    protected ScriptActionParameter() {
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public ScriptActionParameter(String name, String value) {
        this(name, value, null);
    }

    public ScriptActionParameter(String name, String value, String[] validValues) {
        ObjectAllocationMonitor.objectAllocated(getClass());
        this.name = name;
        this.value = value;
        this.validValues = validValues;

        if (validValues != null) {
            // Arrays.sort reorders the passed array itself, because the field refers to the
            // caller's array rather than a copy; setValidValues and loadXML store their lists
            // without sorting.
            Arrays.sort(this.validValues);	// Sort valid values

            // A null or empty value defaults to the first entry after sorting, e.g. valid values
            // {"b","a"} with value "" gives "a".
            if ((value == null) || (value.length() == 0)) {
                // If value hasn't been set, set it to the first valid value
                this.value = validValues[0];
            }
        }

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

    public void setValue(String value) {
        this.value = value;
    }

    public String[] getValidValues() {
        return (validValues);
    }

    public void setValidValues(String[] validValues) {
        this.validValues = validValues;
    }

    public void saveXML(StringBuffer contents, int indentLevel) {
        String validValuesText = "";

        if (validValues != null) {
            // Joins the values with ';', the same separator loadXML splits on, then escapes XML
            // characters so the list fits in a quoted attribute.
            validValuesText = "validValues='" + StringUtils.replaceXMLcharacters(StringUtils.convertStringArrayToString(validValues, ";")) + "'";
        }

        contents.append(StringUtils.repeatString("  ", indentLevel) + "<Parameter name='" + StringUtils.replaceXMLcharacters(name) + "' ");
        contents.append(validValuesText + " version='2' >" + StringUtils.lineSeparator);
        contents.append(StringUtils.repeatString("  ", indentLevel + 1) + "<Value>");
        // A null value is written as an empty CDATA section, which loadXML reads back as an empty
        // string.
        contents.append("<![CDATA[" + (value == null ? "" : value) + "]]>");
        contents.append("</Value>" + StringUtils.lineSeparator);
        contents.append(StringUtils.repeatString("  ", indentLevel) + "</Parameter>" + StringUtils.lineSeparator);
    }

    public void loadXML(Element parameterElement) {

        try {
            if (!parameterElement.getTagName().equals("Parameter")) {
                ErrorUtils.showMessage("Unable to load parameter from file because the file format was not " +
                        "correct.  Expected TagName to be Parameter in ScriptActionParemeter.loadXML");
                return;
            }

            // getAttribute returns an empty string when the attribute is absent, so a file with no
            // version takes the Value element path below.
            String version = parameterElement.getAttribute("version");

            name = parameterElement.getAttribute("name");

            if (version.equals("1")) {
                value = parameterElement.getAttribute("value");
            } else {
                Element valueElement = null;

                try {
                    // A NullPointerException from this lookup, or a Value element with no child
                    // node, leaves value as an empty string instead of aborting the load.
                    valueElement = DOMUtil.getFirstChildByName(parameterElement, "Value");
                } catch (NullPointerException npe) {
                }

                if (valueElement == null) {
                    value = "";
                } else {
                    try {
                        Node firstChild = valueElement.getFirstChild();
                        value = firstChild.getNodeValue();
                    } catch (NullPointerException npe) {
                        value = "";
                    }
                }
            }

            if (parameterElement.hasAttribute("validValues") == true) {
                String validValuesText = parameterElement.getAttribute("validValues");
                // String.split drops trailing empty strings, so "a;b;" gives {"a","b"}; the result
                // is kept in file order, not sorted.
                validValues = validValuesText.split(";");
            }
        } catch (Exception e) {
            ErrorUtils.showMessage("Unable to load script action parameter from file due to error " + e + " node "
                    + parameterElement.toString());
        }
    }
}
