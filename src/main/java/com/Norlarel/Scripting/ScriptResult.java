/*
 * Carries the outcome of running one script action: a state code, notes text, the scriptable it
 * ran against and an optional next action. The boolean constructors and setPassed only produce
 * PASSED or FAILED; CONTINUE and END_EXECUTION come only through the byte constructor or direct
 * field writes. getPassFailString and getNotes return the HTML non-breaking-space entity when
 * there is nothing to show.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Util.ObjectAllocationMonitor;

public class ScriptResult {

    public static final byte RESULT_FAILED = 0;
    public static final byte RESULT_PASSED = 1;
    public static final byte RESULT_CONTINUE = 2;
    public static final byte RESULT_END_EXECUTION = 3;
    public byte resultState;
    public String notes;
    /**
     * Null means no next action was chosen; only the four-argument constructor, copy and
     * setNextAction set it.
     */
    public ScriptActionInstance nextAction = null;
    protected Scriptable currentScriptable;
    private static final String passString = "Passed";
    private static final String failString = "Failed";

    public ScriptResult(byte resultState) {
        this.resultState = resultState;
        // "&nbsp;" is the same placeholder getNotes and getPassFailString return when there is
        // nothing to show.
        notes = "&nbsp;";
        currentScriptable = null;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public ScriptResult(boolean passed, String notes, Scriptable currentScriptable) {
        setPassed(passed);
        this.notes = notes;
        this.currentScriptable = currentScriptable;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public ScriptResult(boolean passed, String notes, Scriptable currentScriptable, ScriptActionInstance nextAction) {
        setPassed(passed);
        this.notes = notes;
        this.currentScriptable = currentScriptable;
        this.nextAction = nextAction;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public void setPassed(boolean passed) {
        if (passed) {
            resultState = RESULT_PASSED;
        } else {
            resultState = RESULT_FAILED;
        }
    }

    /**
     * Copies references, so both results then share the same notes string, next action and
     * scriptable.
     */
    protected void copy(ScriptResult resultToCopy) {
        resultState = resultToCopy.resultState;
        notes = resultToCopy.notes;
        nextAction = resultToCopy.nextAction;
        currentScriptable = resultToCopy.currentScriptable;
    }

    @Override
    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    protected void setNextAction(ScriptActionInstance nextAction) {
        this.nextAction = nextAction;
    }

    public String getPassFailString() {
        if (resultState == RESULT_PASSED) {
            return (passString);
        } else if (resultState == RESULT_FAILED) {
            return (failString);
        }
        // CONTINUE, END_EXECUTION and any other code fall through to the placeholder.
        return ("&nbsp;");
    }

    public String getNotes() {
        // notes must be non-null here; the boolean constructors store whatever they are given.
        if (notes.length() == 0) {
            return ("&nbsp;");
        }
        return (notes.toString());
    }
}
