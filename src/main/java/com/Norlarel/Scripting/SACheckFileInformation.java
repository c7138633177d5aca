/*
 * Script action that turns a path into a file adapter, reads one chosen property of it as a
 * string, and compares that string with an expected value using a chosen operation. initParameters
 * declares the parameters in a fixed order, and run reads them back by name. run picks the
 * property through an if-else chain and flags the child count and the size as non-string before
 * the comparison. An unknown property, a null value or any exception becomes a failed result
 * rather than a thrown error.
 */
package com.Norlarel.Scripting;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileAdapterLocalFile;
import com.Norlarel.FileIO.FileAdapterSnapShot;
import com.Norlarel.FileIO.FileAdapterSnapShotEntry;
import com.Norlarel.FileIO.FileAdapterZipEntry;
import com.Norlarel.FileIO.FileAdapterZipFile;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

public class SACheckFileInformation extends ScriptAction {
	
	public SACheckFileInformation() {
		// Unlike the list and table check actions here, this action needs no list of controls, so
		// the no-argument constructor sets up its parameters itself.
		initParameters();
	}
	
	public void initParameters() {
		parameters.add(new ScriptActionParameter("File to Check", ""));
		// Each choice here needs a matching branch in run; a name with no branch there ends in the
		// "is not valid" result.
		parameters.add(new ScriptActionParameter("Property to Check", "Size", new String[] {"Attributes", "Checksum-Adler32","Checksum-CRC32",
				"Creation Date", "Digest-MD5", "Digest-SHA-1", "Digest-SHA-256", "Digest-SHA-384", "Digest-SHA-512", "Exists", "Is Alias",
				"Is Directory", "Is Empty", "Is File", "Is Hidden File", "Is Removable Media", "Is System File", "Last Modified Time",
				"Number of Children", "Size", "Type"}));
		parameters.add(new ScriptActionParameter("Operation", "equal to", new String[] {"less than", "less than or equal", "equal to", "greater than or equal",
				"greater than", "not equal", "equal ignore case", "starts with", "ends with", }));
		parameters.add(new ScriptActionParameter("Expected Value", ""));		
		// Only the Exists check passes this flag on to the adapter; every other property ignores
		// it.
		parameters.add(new ScriptActionParameter("Refresh Value", "false", new String[] {"true", "false"}));						
	}	
	
	public String getName() {
		return "Check File Information";
	}
	
	public boolean runOnEventDispatch() {
		return false;
	}
	
	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer results) {
		try {
			String fileToCheckPath = getParameterValue(parameters, "File to Check", scriptVariables);
			// Separators are corrected before the lookup so that a path written with either slash
			// style reaches the same adapter.
			fileToCheckPath = IOUtil.correctFileSeparators(fileToCheckPath);
			AbstractFileAdapter fileToCheck = AbstractFileAdapterManager.getFileAdapter(fileToCheckPath);
			
			String propertyToCheck = getParameterValue(parameters, "Property to Check", scriptVariables);
			String refreshString = getParameterValue(parameters, "Refresh Value", scriptVariables);
			// A missing Refresh Value counts as false, which keeps the equals call below from
			// failing on null.
			if (refreshString == null)
				refreshString = "false";
			
			// Only the exact lowercase text "true" turns refresh on; "TRUE" or "yes" count as
			// false.
			boolean refreshValue = refreshString.equals("true");
			String actualValue = null;
			boolean propertyIsString = true; // The majority of enties checked on will be strings - skip processing where this is not the case
			// Each branch turns its property into a string so that one comparison call can handle
			// every kind. The digest index runs from 0 for MD5 to 4 for SHA-512. The checksum
			// index is 1 for Adler32 and 0 for CRC32. Is Directory and Is File pass false where
			// Exists passes the refresh flag.
			if (propertyToCheck.equals("Attributes")) 
				actualValue = fileToCheck.getAttributeString();
			else if (propertyToCheck.equals("Checksum-Adler32")) 
				actualValue = AbstractFileAdapterManager.getChecksumAsString(fileToCheck.getCRC(1));
			else if (propertyToCheck.equals("Checksum-CRC32"))
				actualValue = AbstractFileAdapterManager.getChecksumAsString(fileToCheck.getCRC(0));
			else if (propertyToCheck.equals("Creation Date"))
				actualValue = StringUtils.formatDate(fileToCheck.getCreationDate());
			else if (propertyToCheck.equals("Digest-MD5"))
				actualValue = fileToCheck.getDigest(0);
			else if (propertyToCheck.equals("Digest-SHA-1"))
				actualValue = fileToCheck.getDigest(1);
			else if (propertyToCheck.equals("Digest-SHA-256"))
				actualValue = fileToCheck.getDigest(2);
			else if (propertyToCheck.equals("Digest-SHA-384"))
				actualValue = fileToCheck.getDigest(3);
			else if (propertyToCheck.equals("Digest-SHA-512"))
				actualValue = fileToCheck.getDigest(4);	
			else if (propertyToCheck.equals("Exists"))
				actualValue = Boolean.toString(fileToCheck.exists(refreshValue));
			else if (propertyToCheck.equals("Is Alias"))
				actualValue = Boolean.toString(fileToCheck.isAlias());
			else if (propertyToCheck.equals("Is Directory"))
				actualValue = Boolean.toString(fileToCheck.isDirectory(false));
			else if (propertyToCheck.equals("Is Empty"))
				actualValue = Boolean.toString(fileToCheck.isEmpty());
			else if (propertyToCheck.equals("Is File"))
				actualValue = Boolean.toString(fileToCheck.isFile(false));
			else if (propertyToCheck.equals("Is Hidden File"))
				actualValue = Boolean.toString(fileToCheck.isHiddenFile());
			else if (propertyToCheck.equals("Is Removable Media"))
				actualValue = Boolean.toString(fileToCheck.isRemoveableMedia());
			else if (propertyToCheck.equals("Is System File"))
				actualValue = Boolean.toString(fileToCheck.isSystemFile());
			else if (propertyToCheck.equals("Last Modified Time"))
				actualValue = StringUtils.formatDate(fileToCheck.getLastModifiedTime());
			else if (propertyToCheck.equals("Number of Children")) {
				// Number of Children and Size are the only properties flagged as non-string, so
				// the comparison gets them as numbers, for example a size of 1024 checked as
				// greater than 999.
				actualValue = Integer.toString(fileToCheck.getExistingChildrenCount());
				propertyIsString = false;
			} else if (propertyToCheck.equals("Size")) {
				actualValue = Long.toString(fileToCheck.getSize());				
				propertyIsString = false;
			} else if (propertyToCheck.equals("Type")) {
				// A local file reports Directory or File. An adapter class not listed in this
				// chain leaves actualValue null, which ends in the null-value result below.
				if (fileToCheck instanceof FileAdapterLocalFile) {
					if (fileToCheck.isDirectory(false))
						actualValue = "Directory";
					else
						actualValue = "File";
				} else if (fileToCheck instanceof FileAdapterZipFile) {
					actualValue = "Zip File";
				} else if (fileToCheck instanceof FileAdapterZipEntry) {
					actualValue = "Zip Entry";
				} else if (fileToCheck instanceof FileAdapterSnapShot) {
					actualValue = "Snapshot";
				} else if (fileToCheck instanceof FileAdapterSnapShotEntry) {
					actualValue = "Snapshot Entry";
				}
			} else {
				// An unrecognised property name fails the step with its name in the notes instead
				// of throwing.
				return new ScriptResult(false, new StringBuffer().append("The specified Property to Check ").
						append(propertyToCheck).
						append(" is not valid.").toString(), scriptObject);
				
			}
			
			// A null value, for example from the Type branch with an unlisted adapter class, fails
			// the step here before any comparison is tried.
			if (actualValue == null) {
				return new ScriptResult(false, new StringBuffer().append("The specified Property to Check ").
						append(propertyToCheck).
						append(" has a null value.").toString(), scriptObject);
			}
			
			// Operation and Expected Value are read only after a usable actual value exists, so an
			// invalid property fails before they are resolved.
			String operation = getParameterValue(parameters, "Operation", scriptVariables);
			String expectedValue = getParameterValue(parameters, "Expected Value", scriptVariables);
			
			StringBuffer resultText = new StringBuffer();			
			// The comparison fills resultText, which becomes the notes of the step's result.
			boolean result =  ScriptUtil.compareActualToExpectedValues(actualValue, expectedValue, operation, propertyIsString, resultText);
									
			return new ScriptResult(result, resultText.toString(), scriptObject);
		} catch (Exception e) { 
			// Any exception is logged and returned as a failed step, not passed on to the caller.
			// This includes a null adapter from the lookup, which throws on the first property
			// call.
			zsLogger.writeError("Received error checking file information", e);
			return new ScriptResult(false, new StringBuffer().append("Unexpected error trying to check variable: ").append(e.toString()).toString(), scriptObject);
		}
	}

}
