/*
 * Removes a rule from a link-creation rules panel when that panel is the script target. It takes
 * no parameters, so the constructor adds none.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

public class SARemoveRule extends ScriptAction
{
    public SARemoveRule()
    {
    }

    public String getName() {
        return "Remove Rule";
    }

    public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result) {
        try {
            // A null target fails this test and then throws on getClass() in the else branch. The
            // catch turns that into an unexpected-error failure that returns the null target.
            if (scriptObject instanceof LinkCreationRulesPanel) {
                LinkCreationRulesPanel dialog = (LinkCreationRulesPanel) scriptObject;
                dialog.removeRule();
                return new ScriptResult(true,"",scriptObject);                
            }
            else
                return new ScriptResult(false,new StringBuffer().append("The current object was not a valid type. It was a ").append(scriptObject.getClass().getName()).toString(),scriptObject);
        }
        catch(Exception e) {
            return new ScriptResult(false,new StringBuffer().append("Unexpected error: ").append(e.toString()).toString(),scriptObject);
        }
    }
}
