/*
 * Lets a script add one link creation rule to a LinkCreationRulesPanel. It reads five text
 * parameters, turns the two flags into booleans and passes everything to the panel's addRule. Any
 * other current object, or any exception, gives a failed result instead.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

public class SAAddRule extends ScriptAction
{
	public SAAddRule()
	{
		super();
		this.initParameters();
	}

	public void initParameters()
	{
		parameters.add(new ScriptActionParameter("Source Directory", ""));
		// Offers only "true" and "false", the two texts that run parses below.
		parameters.add(new ScriptActionParameter("Include Sub Folders", "true", new String[] {"true", "false"}));
		parameters.add(new ScriptActionParameter("Destination Directory", ""));
		parameters.add(new ScriptActionParameter("Preserve Directory Structure", "true", new String[] {"true", "false"}));
		// These labels have the same text and order as conflicts in LinkCreationRuleTableModel,
		// where a label's position is its stored number. Keep both lists in step.
		parameters.add(new ScriptActionParameter("Conflicting File Action", "Use Latest Version", new String[] {"Use Latest Version", "Cancel Deletion", "Replace Destination File", "Link To Destination", "Add Version Number To File", "Prompt"}));
	}

	public String getName()
	{
		return "Add Rule";
	}

	public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer sb)
	{
		try
		{
			LinkCreationRulesPanel dialog = null;

			// The rule can only be added while the script is focused on the link rules panel; any
			// other object is refused by class name.
			if(scriptObject instanceof LinkCreationRulesPanel)
			{
				dialog = (LinkCreationRulesPanel)scriptObject;
			}
			else
			{
				return new ScriptResult(false, "The current object was not a valid type. It was a " + scriptObject.getClass().getName(), scriptObject);
			}

			String sourceDir = this.getParameterValue(parameters, "Source Directory", scriptVariables);
			String includeSubFolders = this.getParameterValue(parameters, "Include Sub Folders", scriptVariables);
			String destinationDir = this.getParameterValue(parameters, "Destination Directory", scriptVariables);
			String preserveDirectoryStructure = this.getParameterValue(parameters, "Preserve Directory Structure", scriptVariables);
			String conflictingFileAction = this.getParameterValue(parameters, "Conflicting File Action", scriptVariables);

			// Boolean.valueOf gives true only for "true", in any letter case. Any other text, such
			// as "yes", becomes false.
			dialog.addRule(sourceDir, Boolean.valueOf(includeSubFolders).booleanValue(), destinationDir, Boolean.valueOf(preserveDirectoryStructure).booleanValue(), conflictingFileAction);
			zsLogger.write("After addRule in SAAddRule");
			return new ScriptResult(true, "", (Scriptable)scriptObject);
		}
		catch(Exception e)
		{
			// Unlike SAAddFolderToSearch, this reports the exception only through its toString
			// text.
			return new ScriptResult(false, "Unexpected error: " + e.toString(), scriptObject);
		}
	}
}
