/*
 * Runs a script, which is a graph of ScriptActionInstance objects linked by pass and fail
 * successors, against a starting Scriptable. It writes an HTML results page and an optional CSV
 * history, saves and loads the script as XML, and exposes the same graph to Swing as both a tree
 * model and a list model. The outer run sets up shared per-run state (the static monitor frame,
 * the robot, the indent level and the "Script Passes" variable), builds the HTML skeleton and
 * calls the inner run loop. That loop sends each action through runAction to the end, goto, loop,
 * continue, subscript or basic handler. Subscripts are new Script objects loaded from file that
 * share the parent's variable list and summary buffer, so a top-level run must start before any
 * nested one.
 */
package com.Norlarel.Scripting;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.CodeTimer;
import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Script extends DefaultTreeModel implements ListModel {
	
	/**
	 * Head of the action graph: each action can have a pass successor and a fail successor, and
	 * navigation, saving, listing and running all start here.
	 */
	private ScriptActionInstance startingAction;
	private AbstractFileAdapter sourceFile = null;
	private String name = "Untitled Script";
	private Scriptable startObject;
	
	// This is used in loadFromFile
	private Class startObjectClass;
	
	/**
	 * HTML results of the run in progress. It is rebuilt at the start of each outer run and set to
	 * null once the results file is saved.
	 */
	private StringBuffer results;
	private Date lastRunDate = null;
	private boolean lastRunPassed = true;
	
	private DefaultMutableTreeNode rootNode;
	
	/**
	 * Static, so nested subscript runs share it. The top-level run resets it to 0, and
	 * runSubScript raises it while children run so that their rows are indented further.
	 */
	private static int scriptIndentLevel = 0;
	/**
	 * Actions whose result state was 0 (failed) are pushed here. A later state-2 result pops the
	 * most recent one and resumes at its pass action.
	 */
	private Stack lastBranchAction = new Stack();
	/**
	 * Static and shared by nested runs. After every action, runAction waits for it to go idle. It
	 * is null outside a top-level run or when it could not be created.
	 */
	private static Robot robot = null;
	
	private ArrayList listListeners = new ArrayList();
	
	private static final boolean debugHistory = false;
	
	/**
	 * Created by each top-level run and reused by subscript runs in the same thread of execution.
	 * It is null between top-level runs, so a non-top-level run needs one already active.
	 */
	private static ScriptMonitorFrame scriptMonitor = null;

	public Script(Scriptable startObject, Class startObjectClass) {
		// The superclass needs a root at construction time, so a placeholder node is passed and
		// then replaced by a node whose user object is this script.
		super(new DefaultMutableTreeNode());

		rootNode = new DefaultMutableTreeNode(this);
		setRoot(rootNode);
		
		this.startObject = startObject;
		
		Stack startingClassStack = new Stack();
		startingClassStack.push(startObjectClass);
		// A new script holds a single SAEndScript action whose class stack starts with the
		// starting object's class, so running it ends at once.
		startingAction = new ScriptActionInstance(startingClassStack, 
											new SAEndScript(), new ArrayList() );
		startingAction.setParent(this);
		
		nodeStructureChanged(rootNode);
		
		// List listeners get one event covering the script row plus every action row.
		fireContentsChanged(this, 0, getSize());
		
		// Paired with the decrement in finalize, so the monitor can count live Script instances.
		ObjectAllocationMonitor.objectAllocated(getClass());
	}
	
	public void finalize() throws Throwable {
		super.finalize();
		
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}	

	public String getName() {
		return name;
	}
	
	public AbstractFileAdapter run() {
		// Runs as a top-level script: the variable list is created inside, and the summary buffer
		// passed here is discarded by the caller.
		return run(true, null, new StringBuffer());
	}
	
	/**
	 * This method runs the specified script by follow the events and data inputs.
	 * 
	 * @param topLevelScript		Used to track sub scripts in the same run.
	 *            
	 * @param scriptVariablesRuntime	Variables used during the script run.  
	 * 		Note that these variables get modified during the run so they really to
	 * 		be viewed as outputs
	 * 
	 */
	public AbstractFileAdapter run(boolean topLevelScript, ArrayList scriptVariablesRuntime, 
										StringBuffer parentSummaryResults) {
		
		if (topLevelScript) {
			scriptMonitor = new ScriptMonitorFrame();
			if (ScriptingOptions.showScriptMonitor) {
				scriptMonitor.setVisible(true);
			}
		}
		// For a nested run this relies on the monitor created by the enclosing top-level run,
		// which is still set at this point.
		scriptMonitor.enterScript(ScriptingOptions.getRelativeScriptName(this));
		
		ScriptActionVariable passFailVariable = null;
		
		// This checks for an unhandled error occuring at the root level of a script
		boolean scriptFailedPriorToStart = false;

		CodeTimer timer = new CodeTimer(true);
		
		// We save the beginning of where the summary results would be added to the parentSummaryResults
		//   We store this position here because there may be more 
		//   information in the passed in parentSummaryResults if it is a subscript.
		//   After we actually finish generating our results, we will know
		//   what the summary results string is and we can generate the 
		//   link to where the Result file is located at when we are done   
		int summaryPosition = parentSummaryResults.length();
		
		if (topLevelScript) {
			if (sourceFile != null) {
				ScriptingOptions.addScriptToRecentlyUsedList(this);
			}
			
			// Initialize robot
			try {
				// A new robot is made for each top-level run. If creation fails, the field stays
				// null and runAction skips waiting for idle.
				robot = new Robot();
			} catch (AWTException ae) {
				// We can't use the robot
				zsLogger.write("Could not create robot due to exception " + ae);
			}
			
			if (ScriptingOptions.logErrorsAndIgnore) {
				// Only the top-level run switches error ignoring on, and it switches it back off
				// at the end, so nested runs inherit the setting.
				ErrorDialog.ignoreAllErrors = true;
			}
			
			// Create our variables for the runTime
			scriptVariablesRuntime = new ArrayList();
			// The pass flag starts as "true" and is placed first, ahead of the global variables.
			// Actions and subscripts find it by name in this shared list.
			passFailVariable = new ScriptActionVariable("Script Passes",
								"true", true);
			scriptVariablesRuntime.add(passFailVariable);
			scriptVariablesRuntime.addAll(ScriptingOptions.globalVariables);			
		}
		else {
			// A nested run reuses the caller's flag object. The caller's list must contain a
			// variable named "Script Passes", since the next statement dereferences it.
			passFailVariable = ScriptUtil.getVariable(scriptVariablesRuntime, 
	    			"Script Passes");
		}
		
		// If the parent had already failed, the flag is reset to "true" for this run so the
		// child's result reflects only its own actions. The failure is restored after the run.
		if (passFailVariable.getValue().equals("false")) {
			passFailVariable.setValue("true");
			scriptFailedPriorToStart = true;
		}		
		
		if (topLevelScript) {
			scriptIndentLevel = 0;
		}
		// Each Script object has its own buffer. Subscripts are separate Script instances, so
		// their pages do not mix with this one.
		results = new StringBuffer();
		
        // Add HTML headers
		results.append( "<html><head><title>Results of Script " + name + 
				"</title></head><body>" + StringUtils.lineSeparator);
		
		// Add Heading
		lastRunDate = new Date();
		results.append(
				"<h1>Results of running Script " + name + "</h1>" +
				StringUtils.lineSeparator);
		
		// Add run Summary
		results.append(
			"Script started at " + StringUtils.formatDate(lastRunDate) + 
			"<br>" + StringUtils.lineSeparator);
		results.append("Overall Script Result: ");
		// Offset just after "Overall Script Result: ", where the pass or fail text is inserted
		// once the run has finished.
		int resultInsertionPoint = results.length();
		results.append("<br />" + StringUtils.lineSeparator);
		results.append("<h2>Results Summary</h2>" + StringUtils.lineSeparator);		
		results.append(
			"<table border='1' >" + StringUtils.lineSeparator + 
			"<tr><th>Script</th><th>Result</th><th>Elapsed Time</th></tr>" + StringUtils.lineSeparator);
		// Offset inside the summary table, before its closing tag, where this script's own summary
		// row and the rows of its subscripts go.
		int summaryInsertionPoint = results.length();
		results.append(
			"</table>" + StringUtils.lineSeparator);
		results.append("<h2>Detailed Results</h2>" + StringUtils.lineSeparator);
		results.append(
			"<table border='1' width='100%'>" + StringUtils.lineSeparator +
			"<tr><th>Action</th><th>Start Time</th><th>Result</th><th>Notes</th></tr>" +
					StringUtils.lineSeparator);		
		
		// The branch stack starts empty on every run, so a state-2 result with no earlier failure
		// ends the run.
		lastBranchAction = new Stack();
		StringBuffer summaryResults = new StringBuffer();
		
		// Actually run the core of the script
		run(results, scriptVariablesRuntime, summaryResults);
		
		results.append("</table>" + StringUtils.lineSeparator);
		
		results.append("</body></html>");
		
		// Now we determine whether or not the entire run passed		
		String overallResult = "Passed";
		// The flag still reads "true" only when no action in this run set it to "false", because
		// it was forced to "true" above.
		if (passFailVariable.getValue().equals("true")) {
			lastRunPassed = true;
		}
		else {
			overallResult = "<font color='red'><b>Failed</b></font>";
			lastRunPassed = false;
		} 
		// This insert comes before the summary insert and lies earlier in the buffer, so it shifts
		// the later summary offset.
		results.insert(resultInsertionPoint, overallResult);
			
		// True when the flag is anything other than "false". It is read before the prior failure
		// is restored below, so it describes this run alone.
		boolean scriptFailed = !passFailVariable.getValue().equals("false");
		
		// For subscripts we need to ensure we don't fail the parent script
		if (scriptFailedPriorToStart) {
			// Restores the failure carried in from the parent, so a passing subscript cannot clear
			// an earlier failure of the script that called it.
			passFailVariable.setValue("false");
		}
		
		String resultValue = "Passed";
		String unFormattedResultValue = "Passed";
		// The link text shown to the parent reads Failed exactly when the flag was "false" after
		// this run's own actions.
		if (!scriptFailed) {
			resultValue = "<font color='red'><b>Failed</b></font>";
			unFormattedResultValue = "Failed";
		}
		
		if (topLevelScript) {
			if (ScriptingOptions.logErrorsAndIgnore) {
				ErrorDialog.ignoreAllErrors = false;
			}

			// Remove the robot
			robot = null;			
		}
		
		timer.stop();
		
		// Add Summary to parentSummaryResults
		summaryResults.insert(0, "<tr><td>" + name + "</td><td>" +
				overallResult + "</td><td>" + timer.toString() + "</td></tr>");

		// The offset was taken before overallResult was inserted earlier in the buffer. For
		// "Passed", everything after the insertion point moved 6 characters, so that length is
		// added.
		results.insert(summaryInsertionPoint + overallResult.length(), 
				summaryResults.toString());		
		
		// Save results
		AbstractFileAdapter resultsFile = saveResults();
		
		// Clear results
		results = null;
		
		// Update parentSummaryResults with link to results file and store
		//    in summaryResults - note that the subscript summary information 
		//    is always inserted BEFORE parent summary information in parentSummaryResults
		try {					
			parentSummaryResults.insert(summaryPosition, 
					"<tr><td>" + StringUtils.repeatString("&nbsp;", 3) + "<a href='" + 
					resultsFile.getURL() + "'>" + name + "</a></td><td>" +
					resultValue + "</td><td>" + timer.toString() + "</td></tr>");			
		}
		catch (MalformedURLException mue) {
			// just in case there is a problem getting the file we use the full
			// path.  We still need to parse it into a html link to work
			// correctly with Mozilla 
			parentSummaryResults.insert(summaryPosition, 
					"<tr><td>" + StringUtils.repeatString("&nbsp;", 3) + "<a href='" + 
					resultsFile.getFullPath() + "'>" + name + "</a></td><td>" +
					resultValue + "</td><td>" + timer.toString() + "</td></tr>");						
		}
		
		// we don't write a history if the script was stopped by the user
		if (!scriptMonitor.getStopScriptRequested()) {
			saveHistory(unFormattedResultValue, timer.getElapsedSeconds());
		}
		
		scriptMonitor.exitScript();
		
		// clean up the script monitor
		if (topLevelScript) {
			// Only the top-level run disposes of the monitor. Clearing the static field lets the
			// next top-level run create a fresh one.
			scriptMonitor.setVisible(false);
			scriptMonitor.dispose();
			scriptMonitor = null;
		}
		
		return resultsFile;
	}
	
	public boolean getLastRunPassed() {
		return lastRunPassed;
	}
	
	/**
	 * This method runs the specified script by follow the events and data inputs.
	 * 
	 * @param scriptVariablesRuntime	Variables used during the script run.  
	 * 		Note that these variables get modified during the run so they really to
	 * 		be viewed as outputs
	 * 
	 */
	public void run(StringBuffer results, ArrayList scriptVariablesRuntime, 
			StringBuffer summaryResults) {
		
		// The size of the script variables that were passed in
		int runtimeVariableCount = scriptVariablesRuntime.size();
		
		// description of how to verify the entire script
		ScriptActionInstance nextActionToRun = startingAction;
		
		// These shadows the script as it runs
		Stack scriptableStackRuntime = new Stack();
		// The runtime stack of Scriptable objects starts with the script's starting object.
		// Actions read the current object with peek.
		scriptableStackRuntime.push(startObject);
		Scriptable currentScriptable = startObject;
		
		results.append(
				"<tr><td><b><a name='" + name + "'>Starting " + 
				name + "</a></b></td><td>" + StringUtils.formatDate(new Date()) + 
				"</td><td>&nbsp;</td><td>&nbsp;</td></tr>");
		
		// Run this script
		while (nextActionToRun != null) {
			ScriptResult curResult = runAction(results, scriptVariablesRuntime, 
					scriptableStackRuntime, nextActionToRun, summaryResults);
			
			// 3: stop the run
			if (curResult.resultState == 3) {
				// No variables get cleaned up
				break;
			}

			// 2: continue with the pass action of the last branch
			if (curResult.resultState == 2) {
				// With no failed branch point left to resume, a null action ends the while loop.
				if (lastBranchAction.size() == 0) {
					nextActionToRun = null;
				}
				else {
					nextActionToRun = (ScriptActionInstance)lastBranchAction.pop();
					if (nextActionToRun != null) {
						nextActionToRun = nextActionToRun.getOnPassAction();
					}
				}
			}
			else { 
				// 0: failed action, remember it as a branch point
				if (curResult.resultState == 0){
					// The failed action is remembered before moving on, so a later continue action
					// can return to its pass successor.
					lastBranchAction.push(nextActionToRun);
				}
				// Any other state follows the next action carried in the result. A null next
				// action ends the loop.
				nextActionToRun = curResult.nextAction;
				currentScriptable = curResult.currentScriptable;
			}
		}
	}	
		
	/**
	 * Appends one CSV row of date, result and run time to "<name>-history.csv" in the results
	 * folder, writing the header only when the file is new.
	 */
	private void saveHistory(String result, float runTimeInSeconds) {
		if (ScriptingOptions.trackHistory) {
			try {		
				String resultsPath = ScriptingOptions.getResultsFolderPath(sourceFile);
				String historyFilename = IOUtil.appendFileToPath(resultsPath, name + "-" + 
						"history" + ".csv");
				File historyFile = new File(historyFilename);
				
				boolean createHeader = !historyFile.exists();
				// Opened in append mode so earlier runs stay in the file.
				FileWriter writer = new FileWriter(historyFile, true);
				try {
					if (createHeader) {
						writer.write("Date of run,Results,Run Time (seconds)" + StringUtils.lineSeparator);
					}
					writer.write("\"" + StringUtils.formatDate(new Date()) + "\"," + result +
							",\"" + runTimeInSeconds + "\"" + StringUtils.lineSeparator);
					writer.flush();
				} finally {
					// Closing in finally releases the file even when a write fails. The failure
					// itself is logged by the catch below and does not stop the run.
					writer.close();
				}
				
				if (debugHistory) {
					zsLogger.write("Saving History file " + historyFilename);
				}
			}
			catch (Exception e) {
				zsLogger.writeError("Unable to save history for " + name +
						" due to exception ", e);
				
			}
		}
	}
	
	/**
	 * Writes the opening cells of one action row, then sends the action to the handler for its
	 * type. Each handler is responsible for closing the row.
	 */
	private ScriptResult runAction(StringBuffer results, ArrayList scriptVariablesRuntime, 
			Stack scriptableStackRuntime, ScriptActionInstance nextActionToRun,
			StringBuffer summaryResults) {
		
		try {
			if (scriptMonitor.getStopScriptRequested()) {
				results.append(
						"<tr><td>Script stopped by user</td><td>" + 
						StringUtils.formatDate(new Date()) +
						"</td><td>&nbsp;</td><td>&nbsp;</td></tr>" + StringUtils.lineSeparator);
				// A stop request is checked before each action, so the current action completes
				// and the next one is not started.
				return new ScriptResult((byte) 3);
			}
	
			//General processing of an element
			int indentLevel = (nextActionToRun.getIndentLevel() + scriptIndentLevel) * 4;
			String nextActionName = nextActionToRun.toString();
			results.append(
					"<tr><td>" + 
					StringUtils.repeatString("&nbsp;", indentLevel) + 
					nextActionName +
					"</td><td>" + StringUtils.formatDate(new Date()) +
					"</td>");
	
			if (ScriptingOptions.logScriptActions) {
				zsLogger.write(
					StringUtils.repeatString(" ", indentLevel) + nextActionName);
			}
			
			// Set the Current Action
			scriptMonitor.setCurrentAction(nextActionName);
			
			//End Script action
			if (nextActionToRun.getAction() instanceof SAEndScript) {
				results.append("<td>Passed</td><td>&nbsp;</td></tr>" + 
						StringUtils.lineSeparator);
				// Reaching the end action returns state 3, so the run loop stops.
				return new ScriptResult((byte) 3);
			}
			
			//Go to action
			if (nextActionToRun.getAction() instanceof SAGoTo) {
				return runGoToAction(results, scriptVariablesRuntime, 
						scriptableStackRuntime, nextActionToRun);
			}		
	
			//Loop action
			if (nextActionToRun.getAction() instanceof SALoop) {
				// Nested actions append whole rows while this action runs. runLoopAction inserts
				// its closing cells at the position saved before the body runs, so they finish its
				// own row, not the last nested one.
				ScriptResult result = runLoopAction(results, scriptVariablesRuntime,
						scriptableStackRuntime, nextActionToRun, summaryResults);
				
				return result;
			}
			
			//continue action
			if (nextActionToRun.getAction() instanceof SAContinue) {
				results.append("<td>Passed</td><td>&nbsp;</td></tr>" +
						StringUtils.lineSeparator);
				// State 2 makes the run loop resume at the pass action of the most recent failed
				// action.
				return new ScriptResult((byte) 2);
			}
			
			//Run sub Script action
			if (nextActionToRun.getAction() instanceof SACallScript) {
				// The subscript appends rows of its own while running. The closing cells are
				// inserted at this saved offset so they complete this action's row.
				int positionToInsertResults = results.length();
				ScriptResult result = runSubScript(results, scriptVariablesRuntime,
						scriptableStackRuntime, nextActionToRun, summaryResults);
				
				results.insert(positionToInsertResults, "<td>" + 
						result.getPassFailString() + "</td><td>" + 
						result.getNotes() + "</td></tr>" + StringUtils.lineSeparator);
				return result;
			}
			
			//Normal processing
			return runBasicAction(results, scriptVariablesRuntime, scriptableStackRuntime, 
					nextActionToRun);
		}
		finally {
			// After every action we wait for robot to settle down
			// so that the next action is not affected by the previous one
			if (robot != null) {
				// Placed in finally so the wait happens after every action, whichever branch
				// returned.
				robot.waitForIdle();
			}
		}
	}
	
	/**
	 * Runs either one script file or every script found in a directory, each as a new Script that
	 * shares this run's variables and summary buffer. It returns one result covering all of them.
	 */
	private ScriptResult runSubScript(StringBuffer results, 
			ArrayList scriptVariablesRuntime,
			Stack scriptableStackRuntime, ScriptActionInstance nextActionToRun,
			StringBuffer summaryResults) {
		
		// Increment the indent
		scriptIndentLevel++;		
		
		Scriptable scriptObject = (Scriptable)scriptableStackRuntime.peek();
		try {
			// "Script Path" takes priority, and "Script File" is read only when it is null.
			String scriptToRun = nextActionToRun.getParameterValue("Script Path", 
					scriptVariablesRuntime);
			if (scriptToRun == null) {
				// Try filename
				scriptToRun = nextActionToRun.getParameterValue("Script File", 
						scriptVariablesRuntime);
			}
			scriptToRun = IOUtil.correctFileSeparators(scriptToRun);
			AbstractFileAdapter scriptPath = AbstractFileAdapterManager.getFileAdapter(scriptToRun);			
			
			// A missing path becomes a failed result whose next action is the pass action.
			if (!scriptPath.exists()) {
				ScriptResult result = new ScriptResult(false, "The specified script " +
						scriptToRun + " does not exist.", scriptObject, 
						nextActionToRun.getOnPassAction());
				
				nextActionToRun.updateNextActionForResult(result, scriptVariablesRuntime,
						scriptableStackRuntime);
				return result;				
			}
			
			boolean allScriptsPass = true;
			StringBuffer notes = new StringBuffer();
			
			// Check if this is a
			// directory, a file
			if (!scriptPath.isFile(false)) {
				AbstractFileAdapterList childScripts = scriptPath.getFilteredChildren(
						false,
						true,
						false,
						true);
					
				int childScriptsSize = childScripts.size();
	            
				notes.append("Found " + childScriptsSize + 
						" files within the script directory to process.<br /><ul>");
				
				for (int i = 0; i < childScriptsSize; i++) {
					// If the user requests that we stop the script, then we immediately exit.
					if (scriptMonitor.getStopScriptRequested() == true) {
						notes.append("<li>Script stopped by user</li>");
						break;
					}
					
					Script childScript = new Script(scriptObject, scriptObject.getClass());
					try {
						childScript.loadFromFile(childScripts.get(i));
					} 
					catch (RuntimeException rte) {
						notes.append("<li>" + "Ignored File " + childScripts.get(i) +
								" because it could not be loaded</li>");
						continue;
					}
					
					// increase script indent level showing it's a subscript
					scriptIndentLevel++;

					if (ScriptingOptions.logScriptActions) {
						zsLogger.write(
							StringUtils.repeatString(" ", scriptIndentLevel) + " Running SubScript "
							+ childScripts.get(i).toString());
					}
					
					// Passing false makes the child reuse the shared flag, monitor and robot, and
					// add its linked summary row to this run's summary buffer.
					AbstractFileAdapter subScriptResults = childScript.run(false, 
							scriptVariablesRuntime, summaryResults);
					
					if (!childScript.getLastRunPassed()) {
						notes.append("<li>Child Script <a href='" + subScriptResults.getURL() +
							"'>" + childScripts.get(i) + "</a> failed</li>");
						allScriptsPass = false;						
					}
					else {
						notes.append("<li>Child Script <a href='" + subScriptResults.getURL() +
								"'>" + childScripts.get(i) + "</a> passed</li>");
					}

					scriptIndentLevel--;
				}
				
				notes.append("</ul>");
			}
			else {
				// A single file is loaded from the original path string. Only a failure is noted,
				// and a pass leaves the notes empty.
				Script subScript = new Script(scriptObject, scriptObject.getClass());		
				subScript.loadFromFile(AbstractFileAdapterManager.getFileAdapter(scriptToRun));
				AbstractFileAdapter subScriptResults = subScript.run(false, 
						scriptVariablesRuntime, summaryResults);
				
				if (!subScript.getLastRunPassed()) {
					notes.append("Child Script <a href='" + subScriptResults.getURL() +
						"'>" + scriptToRun + "</a> failed</br>");
					allScriptsPass = false;
				}
			}
				
			ScriptResult result = new ScriptResult(allScriptsPass, notes.toString(), 
					scriptObject);
			nextActionToRun.updateNextActionForResult(result, scriptVariablesRuntime,
					scriptableStackRuntime);
			return result;			
		}
		catch (Exception e) {
			// Any exception, including a load failure for a single file, becomes a failed result
			// whose notes hold the exception text.
			ScriptResult result = new ScriptResult(false, "Unexpected error trying to " +
					"run script: " + e.toString(), scriptObject);
			nextActionToRun.updateNextActionForResult(result, scriptVariablesRuntime,
					scriptableStackRuntime);
			return result;
		}
		finally {
			scriptIndentLevel--;
		}
	}
	
	/**
	 * Runs the fail-successor action repeatedly while the loop condition holds. The loop variable
	 * sits in the runtime list for the duration, so actions can read it by name.
	 */
	private ScriptResult runLoopAction(StringBuffer results, 
			ArrayList scriptVariablesRuntime,
			Stack scriptableStackRuntime, ScriptActionInstance nextActionToRun,
			StringBuffer summaryResults) {
		
		// The loop's closing cells are inserted here after all iterations, because each iteration
		// appends complete rows of its own.
		int insertLocation = results.length();		
		
		// Figure out the starting, increment and ending values
		// as well as the operations and the loop variable name	
		
		try {
			String loopVariableName = nextActionToRun.getParameterValue(
					"Loop Variable Name", scriptVariablesRuntime);
			
			String startingValue = nextActionToRun.getParameterValue("Starting Value",
					scriptVariablesRuntime);
			
			String endLoopOperation = nextActionToRun.getParameterValue(
					"End Loop Operation", scriptVariablesRuntime);
			
			String endingValue = nextActionToRun.getParameterValue("Ending Value",
					scriptVariablesRuntime);
	
			String incrementOperation = nextActionToRun.getParameterValue(
					"Increment Operation", scriptVariablesRuntime);
			
			String incrementValue = nextActionToRun.getParameterValue("Increment Value",
					scriptVariablesRuntime);
			
			// The variable starts at the starting value, and the false flag is passed to the
			// constructor as the third argument.
			ScriptActionVariable loopVariable = new ScriptActionVariable(
					loopVariableName, startingValue, false);		
			scriptVariablesRuntime.add(loopVariable);
			
			while (true) {
				// Check for ending value
				boolean checkResult = ScriptUtil.compareActualToExpectedValues( 
						loopVariable.getValue(), endingValue, endLoopOperation, 
						loopVariable.isString(), new StringBuffer() );
				
				if (!checkResult) {
					// The variable is removed from the list only when the loop ends normally.
					scriptVariablesRuntime.remove(loopVariable);
					results.insert(insertLocation, 
						"<td>Passed</td><td>&nbsp;</td></tr>" + StringUtils.lineSeparator);
					ScriptResult result = new ScriptResult(true, "", 
							(Scriptable)scriptableStackRuntime.peek(),
							nextActionToRun.getOnPassAction());
					
					nextActionToRun.updateNextActionForResult(result, scriptVariablesRuntime,
							scriptableStackRuntime);					
					return result;
				}
				
				// Run the loop action
				ScriptActionInstance loopAction = nextActionToRun.getOnFailAction();
				runAction(results, scriptVariablesRuntime, scriptableStackRuntime, 
						loopAction, summaryResults);
				
				// Increment the loop variable by the proper value and opperation
				loopVariable.doOperation(incrementOperation, incrementValue, 
						(Scriptable)scriptableStackRuntime.peek());
			}
		}
		catch (Exception e) {
			// Something went wrong with evaluating the expression
			results.insert(insertLocation, 
					"<td><font color='red'><b>Failed</b></font></td>" +
					"<td>Unable to run loop due to error " + e.toString() + 
					"</td></tr>" + StringUtils.lineSeparator);
			// Any error while evaluating or running the loop returns state 3, which stops the
			// whole run.
			return new ScriptResult((byte) 3);
		}		
	}
	
	private ScriptResult runGoToAction(StringBuffer results, 
			ArrayList scriptVariablesRuntime,
			Stack scriptableStackRuntime, ScriptActionInstance nextActionToRun) {
		// The step number is read through the action definition with the instance's parameters and
		// the current variables.
		String stepNumber = nextActionToRun.getAction().getParameterValue(
				nextActionToRun.getParameters(), "Step Number", scriptVariablesRuntime);
		
		try {
			nextActionToRun = getActionByStepNumber(stepNumber);
			
			if (nextActionToRun == null) {
				results.append(
				"<td><font color='red'><b>Failed</b></font></td>" +
				"<td>Could not find action for step " + stepNumber 
				+ "</td></tr>" + StringUtils.lineSeparator);
			}
			else {
				results.append("<td>Passed</td><td>&nbsp;</td></tr>" +
						StringUtils.lineSeparator);
			}
			// A missing step still gives a pass result, but its next action is null, so the run
			// follows no further action from here.
			return new ScriptResult(true, "", (Scriptable)scriptableStackRuntime.peek(), 
					nextActionToRun);
		}
		catch (Exception e) {
			results.append(
					"<td><font color='red'><b>Failed</b></font></td><td>" +
					"Unable to find an action with a step number " + stepNumber + "</td></tr>" +
					StringUtils.lineSeparator);
			nextActionToRun = null;
			return new ScriptResult((byte) 3);
		}
	}
	
	/**
	 * Runs an ordinary action either on the Swing event thread or on the current thread. Its
	 * Passed or Failed cells are inserted at the offset saved before the action, since the action
	 * gets the results buffer and may append to it.
	 */
	private ScriptResult runBasicAction(StringBuffer results, 
			final ArrayList scriptVariablesRuntime,
			final Stack scriptableStackRuntime, 
			final ScriptActionInstance nextActionToRun) {

		if (nextActionToRun.getAction() instanceof SACallScript) {
			scriptIndentLevel++;
		}
		
		int insertionPoint = results.length();
		// Now we actually run the action
		final ScriptResult finalResult = new ScriptResult((byte) 0);
		
		if (nextActionToRun.runOnEventDispatch()) {
			// Run on the Event Dispatch Thread
			
			try {
				// invokeAndWait blocks until the action has finished on the event thread, so the
				// holder is filled before it is read below.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					ScriptResult curResult = nextActionToRun.run(
								(Scriptable)scriptableStackRuntime.peek(), 
								scriptVariablesRuntime, scriptableStackRuntime, results);
					
						finalResult.copy(curResult);
					}
				});
			}
			catch (Exception e) {
				// An interrupt or an exception thrown inside the action during invokeAndWait
				// becomes a failed result with a fixed note.
				ScriptResult curResult = new ScriptResult(false, 
						"Unable to run action on Event Dispatch Thread", 
						(Scriptable)scriptableStackRuntime.peek());
				finalResult.copy(curResult);				
			}
		}
		else {
			// Run on current thread 
		ScriptResult curResult = nextActionToRun.run(
					(Scriptable)scriptableStackRuntime.peek(), 
					scriptVariablesRuntime, scriptableStackRuntime, results);
	
			finalResult.copy(curResult);			
		}		
		

		String notes = finalResult.notes;
		if (notes.length() == 0) {
			// An empty note would leave an empty table cell, so a non-breaking space is used
			// instead.
			notes = "&nbsp;";
		}
		
		// Only state 0 is shown as Failed. Every other state is shown as Passed.
		if (finalResult.resultState == 0) {
			results.insert(insertionPoint, "<td><font color='red'><b>Failed</b></font></td><td>" 
					+ notes + "</td></tr>" + StringUtils.lineSeparator);
		}
		else {
			results.insert(insertionPoint, "<td>Passed</td><td>" + 
					notes + "</td></tr>" + StringUtils.lineSeparator);
		}
		
		if (nextActionToRun.getAction() instanceof SACallScript) {
			scriptIndentLevel--;
		}
		
		return finalResult;
	}

	/**
	 * Checks the starting action's ID first, then asks the starting action to search the rest of
	 * the graph. The result is null when no action matches.
	 */
	protected ScriptActionInstance getActionByStepNumber(String stepNumber) {
		if (startingAction.getID().equals(stepNumber)) {
			return startingAction;
		}
		
		return startingAction.getActionByStepNumber(stepNumber);
	}
	
	
	public String toString() {
		return name;
	}
	
	/**
	 * Wraps the starting action's HTML in an ordered list inside a minimal page headed by the
	 * script name.
	 */
	public void saveAsHTML(StringBuffer contents) {
		
		contents.append("<HTML>");
		contents.append("<body>");
		contents.append("<h1>" + name + "</h1>");
		contents.append("<ol>");
		
		startingAction.saveAsHTML(contents);
		
		contents.append("</ol>");
		contents.append("</body>");
		contents.append("</HTML>");
	}

	/**
	 * Renames the script to the file's short name, then writes the action graph as XML with the
	 * starting object's class and name as attributes. loadFromFile checks that class.
	 */
	public void saveFile(AbstractFileAdapter sourceFile) {
		this.sourceFile = sourceFile;
		
		if (!name.equals(sourceFile.getShortName())) {
			name = sourceFile.getShortName();
			rootNode.setUserObject(name);
			// Only the script row at index 0 changes, so just that interval is reported.
			fireContentsChanged(this, 0, 0);
		}
		
		StringBuffer contents = new StringBuffer();
		contents.append("<Script name='" + StringUtils.replaceXMLcharacters(name) + 
			"' startingObjectType='" + startObject.getClass().getName() +
 			"' startingObjectName='" + startObject.getName() +
 			"'" + 
			"  version='1'>");
		contents.append(StringUtils.lineSeparator);
		
		startingAction.saveXML(contents, 1);
		
		contents.append("</Script>");
		contents.append(StringUtils.lineSeparator);

		try {
			// A write failure is shown to the user and not thrown, so callers cannot tell whether
			// saving succeeded.
			sourceFile.saveContents(contents.toString(), "UTF-8");
		}
		catch (IOException ioe) {
			ErrorUtils.showMessage("Unable to save script to file " +
					sourceFile.toString() + " due to error " + ioe);
		}
	}
	
	/**
	 * Replaces this script's name and action graph with the ones stored in the XML file. The
	 * current starting object must be compatible with the saved type.
	 */
	public void loadFromFile(AbstractFileAdapter sourceFile) {
		// Debugging variable to determine where a failure to load occurred
		int location = 0;
		
		this.sourceFile = sourceFile;

		if (!sourceFile.exists()) {
			// Thrown before the try, so this message is not rewrapped. The other RuntimeExceptions
			// below are caught by the catch at the end and rewrapped with the location.
			throw new RuntimeException("The specified file " + sourceFile.toString() +
					" does not exist.  Cannot load script.");
		}
		
		try {				
			// Load the Document
			String fileContents = sourceFile.getContents("UTF-8");
			if ( (fileContents == null) || (fileContents.length() == 0) ) {
				throw new RuntimeException("Unable to read the file " +
					sourceFile.toString() + " the file was empty. ");
			}
			
			Document sourceContents = DOMUtil.parseFile(fileContents);
			location = 1;
	
			if (sourceContents == null) {
				throw new RuntimeException(
						"Unable to parse the file " + sourceFile.toString() +
						" it does not appear to be a valid file. " + StringUtils.lineSeparator + 
						DOMUtil.getLastError());
			}
	
			Element scriptElement = sourceContents.getDocumentElement();
			location = 2;
	
			if (!scriptElement.getTagName().equals("Script") ) {
				ErrorUtils.showMessage("Unable to load script from file " +
						sourceFile.toString() + " because the file format was not correct.");
				// A wrong root element is reported with a dialog and a normal return, leaving the
				// old actions in place and the caller unaware of the failure.
				return;
			}
	
			scriptElement.getAttribute("version");
			location= 3;
	
			name = scriptElement.getAttribute("name");
			location= 4;
			rootNode.setUserObject(name);
			
			location= 5;
			// The class must be loadable by name. Otherwise the exception is rewrapped with
			// location 5.
			startObjectClass = Class.forName(scriptElement.getAttribute("startingObjectType"));
	
			location= 6;
			// The saved type must be the current starting object's class or a superclass of it. The
			// name has already been replaced by this point.
			if (!startObjectClass.isAssignableFrom(startObject.getClass())) {
				ErrorUtils.showMessage("The Saved starting object (" + 
					startObjectClass.getName() + ") does not match the current " +
					"starting object(" + startObject.getClass().getName() + ")." +
					"  Unable to load script." + StringUtils.lineSeparator + 
					sourceFile.toString());
	
				return;
			}
	
			startingAction.loadXML(DOMUtil.getFirstElement(scriptElement, "Action"));

			location= 7;
			
			// Tree and list views are told about the new graph only after loading succeeds.
			nodeStructureChanged(rootNode);
			
			fireContentsChanged(this, 0, getSize());
		}
		catch (Exception e) {
			throw new RuntimeException( "Unable to load script from file " + sourceFile.toString() + 
					" due to error at location " + location + StringUtils.lineSeparator + e);
		}
	}
	
	public AbstractFileAdapter getSourceFile() {
		return sourceFile;
	}
	
	public ScriptActionInstance getStartAction() {
		return startingAction;
	}
	
	public void setStartAction(ScriptActionInstance startAction) {
		this.startingAction = startAction;
		// The new start action is told its parent script, as the constructor does.
		startingAction.setParent(this);
	}
	
	/**
	 * Saves the current results to "<name>-results.html" in the results folder. When dated files
	 * are on and a run date exists, the file name also gets the run date and time in the
	 * yyyy-MM-dd-HH-mm format.
	 */
	public AbstractFileAdapter saveResults() {
		String resultsPath = ScriptingOptions.getResultsFolderPath(sourceFile);
		String resultsFilename = name + "-" + 
			"results" + ".html";
		
		if (ScriptingOptions.includeDateInResultsFile && (lastRunDate != null)) {
			resultsFilename = name + "-" + "results-" + 
				StringUtils.formatDate(lastRunDate,"yyyy-MM-dd-HH-mm") + 
				".html";
		}
			
		AbstractFileAdapter resultsFile = 
			AbstractFileAdapterManager.getFileAdapter(
				IOUtil.appendFileToPath(resultsPath, resultsFilename));
		
		try {
			// Parent folders are created before saving. An IOException is shown to the user, and
			// the adapter is still returned so callers can build the link.
			resultsFile.createWithParents(true);
			resultsFile.saveContents(getResults());	
		}
		catch (IOException ioe) {
			ErrorUtils.showMessage("Unable to save the results to " + 
					resultsFile.getFullPath() + " due to error" + 
					StringUtils.lineSeparator + ioe);
		}		
		
		return resultsFile;
	}
	
	public String getResults() {
		return results.toString();
	}
	
	/**
	 * Plain-text listing: the script name, a "WITH" line naming the starting object, then the
	 * actions starting at indent 0.
	 */
	public String getScriptAsText() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(name + StringUtils.lineSeparator);
		buffer.append("WITH " + startObject.getName() + StringUtils.lineSeparator);
		startingAction.getScriptAsText(buffer,0);
		return buffer.toString();
		
	}

	// ListModel Methods
	public int getSize() {
		// One extra row for the script itself at index 0, ahead of the action rows.
		int size = 1 + startingAction.getSize();
		return size;
	}

	/**
	 * Index 0 is the script itself. Action numbering starts at 1 with the starting action.
	 */
	public Object getElementAt(int index) {
		if (index == 0) {
			return this;
		}
		
		ScriptActionInstance curAction = getElementAt(index, startingAction, new IntegerHolder(1));
		return curAction;
	}
	
	/**
	 * Numbers actions depth-first, each action first, then its fail branch in full, then its pass
	 * branch. With a start action S that has fail action F and pass action P, S is 1, F is 2 and P
	 * is 3.
	 */
	public ScriptActionInstance getElementAt(int index, 
			ScriptActionInstance curAction, IntegerHolder curIndex) {
		
		if (index == curIndex.value) {
			return curAction;
		}
		
		ScriptActionInstance foundAction = null;
		if (curAction.getOnFailAction() != null) {
			// The counter is raised before descending, so when the fail subtree does not contain
			// the index, the counter has already passed all of that subtree's actions.
			curIndex.value++;
			foundAction = getElementAt(index, curAction.getOnFailAction(), curIndex);
		}
		
		if ( (foundAction == null) && 
			 (curAction.getOnPassAction() != null) ) {
			curIndex.value++;
			foundAction = getElementAt(index, 
					curAction.getOnPassAction(), curIndex);
		}
		
		return foundAction;
	}
	
	/**
	 * A mutable counter shared across the recursive calls, so an index advanced inside one branch
	 * is seen by the caller when it moves on to the next branch.
	 */
	private class IntegerHolder {
		public int value = 0;
		
		IntegerHolder(int value) {
			this.value = value;
		}
	}
	
	public void addListDataListener(ListDataListener l) {
		listListeners.add(l);
	}
	
	public void removeListDataListener(ListDataListener l) {
		listListeners.remove(l);
	}
	
	/**
	 * Sends one CONTENTS_CHANGED event covering index0 to index1 to every registered list
	 * listener.
	 */
	protected void fireContentsChanged(Object source, int index0, int index1) {
		ListDataEvent event = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, 
				index0, index1);
		int listenersSize = listListeners.size();
		for (int i = 0; i < listenersSize; i++) {
			((ListDataListener)listListeners
				.get(i))
				.contentsChanged(event);
		}
	}
	
	/**
	 * Listeners receive this event through contentsChanged, though its type is INTERVAL_ADDED.
	 */
	protected void fireIntervalAdded(Object source, int index0, int index1) {
		ListDataEvent event = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, 
				index0, index1);
		int listenersSize = listListeners.size();
		for (int i = 0; i < listenersSize; i++) {
			((ListDataListener)listListeners.get(i)).contentsChanged(event);
		}
	}  
	
	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		ListDataEvent event = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, 
				index0, index1);
		int listenersSize = listListeners.size();
		for (int i = 0; i < listenersSize; i++) {
			((ListDataListener)listListeners.get(i)).contentsChanged(event);
		}
	}
	
	// TreeNodes Methods
	public Object getRoot() {
		return rootNode;
	}
	
	/**
	 * The root's children are the pass chain starting at the start action. An action's children
	 * are its fail action followed by that fail action's pass chain. Index 0 is the fail action
	 * and index 1 is its pass successor.
	 */
	public Object getChild(Object parent, int index) {
		Object childObject = null;
		if (parent instanceof DefaultMutableTreeNode) {
			childObject = getPassActionByIndex(startingAction, index, 0);
		}
		else {
			// Needs to be ScriptActionInstance
			ScriptActionInstance parentAction = (ScriptActionInstance)parent;
			if (parentAction.getOnFailAction() != null) {
				if (index == 0) {
					childObject = parentAction.getOnFailAction();
				}
				else {
					childObject = getPassActionByIndex(parentAction.getOnFailAction(), 
						index, 0);
				}
			}
		}		
		return childObject;
	}
	
	/**
	 * Walks the pass links from startAction, which counts as startIndex. It returns null when the
	 * chain ends before reaching index.
	 */
	private ScriptActionInstance getPassActionByIndex(
			ScriptActionInstance startAction, int index, int startIndex) {
		int curIndex = startIndex;
		ScriptActionInstance curPassAction = startAction;
		while (curPassAction != null) {
			if (curIndex == index) {
				return curPassAction;
			}
			curIndex++;
			curPassAction = curPassAction.getOnPassAction();
		}
		
		return null;
		
	}
	
	/**
	 * Counts the same sequences getChild indexes: the start action's pass chain for the root, and
	 * the fail action's pass chain for an action. An action with no fail action has zero children.
	 */
	public int getChildCount(Object parent) {
		int numChildren = 0;
		if (parent instanceof DefaultMutableTreeNode) {
			numChildren = getNumPassAction(startingAction);
		}
		else {
			ScriptActionInstance parentAction = (ScriptActionInstance)parent;
			numChildren = getNumPassAction(parentAction.getOnFailAction());
		}
		return numChildren;
	}
	
	/**
	 * Returns 0 when the sequence is null, since the loop then never runs.
	 */
	private int getNumPassAction(ScriptActionInstance firstActionInSequence) {
		int numChildren = 0;
		ScriptActionInstance curPassAction = firstActionInSequence;
		
		while (curPassAction != null) {
			numChildren++;
			curPassAction = curPassAction.getOnPassAction();
		}
		
		return numChildren;
	}
	
	public boolean isLeaf(Object node) {
		if (node instanceof ScriptActionInstance) {
			ScriptActionInstance curAction = (ScriptActionInstance)node;
			// An action is a leaf exactly when it has no fail action, matching getChildCount
			// returning 0. The root is never a leaf.
			return (curAction.getOnFailAction() == null);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Compares by identity along the pass links and returns -1 when the action is not in the
	 * chain, as TreeModel expects for a child that is not found.
	 */
	public int getIndexOfPassAction(ScriptActionInstance actionToFind, 
		ScriptActionInstance firstActionInSequence, int startIndex) {
	
		int curIndex = startIndex;
		ScriptActionInstance curPassAction = firstActionInSequence;
		
		while (curPassAction != null) {
			if (curPassAction == actionToFind) {
				return curIndex;
			}
			curIndex++;
			curPassAction = curPassAction.getOnPassAction();
		}	
		
		return -1;
	}
	
	public int getIndexOfChild(Object parent, Object child) {
		int childIndex = -1;
		
		if (parent instanceof DefaultMutableTreeNode) {
			childIndex = getIndexOfPassAction((ScriptActionInstance)child, startingAction, 0);
		}
		else if (parent instanceof Script) {
			childIndex = getIndexOfPassAction((ScriptActionInstance)child, startingAction, 0);
		}
		else {
			ScriptActionInstance parentAction = (ScriptActionInstance)parent;
			childIndex = getIndexOfPassAction((ScriptActionInstance)child, 
					parentAction.getOnFailAction(), 0);
		}	
		
		return childIndex;
	}	
	
	/**
	 * Two different Script objects are equal only when both have a source file and those files are
	 * equal. Unsaved scripts equal only themselves.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		
		if ( (o instanceof Script) && 
				(sourceFile != null) && 
				(((Script)o).getSourceFile() != null) ) {
			return sourceFile.equals(((Script)o).getSourceFile());
		}
		
		return false;
	}
	
}
