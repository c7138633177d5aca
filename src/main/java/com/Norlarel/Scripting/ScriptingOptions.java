/*
 * Holds the scripting subsystem's settings as static state shared by the whole program: the script
 * and results folders, display and logging flags, global variables, and a most-recent-first list
 * of up to ten recently run scripts. loadPreferences fills this state from java.util.prefs using
 * fixed "scripts." keys, and savePreferences writes it back with the same keys. Lists are stored
 * as a count key plus indexed keys. The folder getters fall back to "scripts" and
 * "scripts/results" under the executable's directory when nothing was set.
 * addScriptToRecentlyUsedList reorders the recent list and notifies registered listeners.
 */
package com.Norlarel.Scripting;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.zsLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.prefs.Preferences;

public class ScriptingOptions {
	
	private static AbstractFileAdapter scriptingFolder = null;
	private static AbstractFileAdapter resultsFolder = null;
	/**
	 * The three values displayTypeAfterRun can take; they are saved as an int and cast back to
	 * byte on load.
	 */
	public static final byte DISPLAY_FULL_RESULTS_AFTER_RUN = 0;
	public static final byte DISPLAY_PASS_FAIL_AFTER_RUN = 1;
	public static final byte DISPLAY_NOTHING_AFTER_RUN = 2;
	public static byte displayTypeAfterRun = ScriptingOptions.DISPLAY_FULL_RESULTS_AFTER_RUN;
	public static boolean includeDateInResultsFile = true;
	public static ArrayList globalVariables = new ArrayList();
	public static boolean logScriptActions = false;
	public static LinkedList recentlyUsedScripts = new LinkedList();
	public static final int maxRecentlyUsedScripts = 10;
	private static ArrayList recentlyUsedScriptsListeners = new ArrayList();
	public static boolean trackHistory = true;
	public static boolean logErrorsAndIgnore = true;
	public static boolean showScriptMonitor = true;
	
	/**
	 * Duplicates are not checked, so a listener added twice is notified twice per update.
	 */
	public static void addRecentlyUsedScriptsListener(RecentlyRunScriptsListener listener) {
		recentlyUsedScriptsListeners.add(listener);
	}
	
	public static void removeRecentlyUsedScriptsListener(RecentlyRunScriptsListener listener) {
		// Removes only the first equal occurrence.
		int listenerIndex = recentlyUsedScriptsListeners.indexOf(listener);
		if (listenerIndex != -1) {
			recentlyUsedScriptsListeners.remove(listenerIndex);
		}
	}
	
	/**
	 * Sets recentlyUsedScripts and globalVariables to null, so later calls that touch either list,
	 * such as loadPreferences, savePreferences or addScriptToRecentlyUsedList, throw
	 * NullPointerException.
	 */
	public static void unload() {
		recentlyUsedScripts = null;
		recentlyUsedScriptsListeners.clear();
		scriptingFolder = null;
		resultsFolder = null;
		globalVariables.clear();
		globalVariables = null;
	}

	public static void loadPreferences(Preferences prefs, Scriptable startingObject) {
		String defaultScriptingFolder = IOUtil.appendFileToPath(IOUtil.exeDir().getPath(), "scripts");
		String scriptFolderPath = prefs.get("scripts.scripting_folder", defaultScriptingFolder);
		// Going through the setter creates the folder if it does not exist yet.
		setScriptingFolder(AbstractFileAdapterManager.getFileAdapter(scriptFolderPath));
		String defaultResultsFolder = IOUtil.appendFileToPath(IOUtil.exeDir().getPath(), "scripts/results");
		String resultsFolderPath = prefs.get("scripts.results_folder", defaultResultsFolder);
		setResultsFolder(AbstractFileAdapterManager.getFileAdapter(resultsFolderPath));
		// The current field value is the default, so settings missing from the preferences keep
		// their existing value.
		displayTypeAfterRun = (byte)prefs.getInt("scripts.display_type", displayTypeAfterRun);
		includeDateInResultsFile = prefs.getBoolean("scripts.include_date", includeDateInResultsFile);
		logScriptActions = prefs.getBoolean("scripts.logScriptActions", logScriptActions);
		trackHistory = prefs.getBoolean("scripts.trackHistory", trackHistory);
		logErrorsAndIgnore = prefs.getBoolean("scripts.logErrorsAndIgnore", logErrorsAndIgnore);
		showScriptMonitor = prefs.getBoolean("scripts.showScriptMonitor", showScriptMonitor);
		// Globals are rebuilt from keys such as scripts.global_variables.0.name, .value and
		// .isString, for indices below the stored count.
		globalVariables.clear();
		int numGlobalVariables = prefs.getInt("scripts.num_global_variables", 0);
		for (int i = 0; i < numGlobalVariables; i++) {
			String variableName = prefs.get("scripts.global_variables."+i+".name", "");
			String variableValue = prefs.get("scripts.global_variables."+i+".value", "");
			boolean isString = prefs.getBoolean("scripts.global_variables."+i+".isString", true);
			ScriptActionVariable newGlobal = new ScriptActionVariable(variableName, variableValue, isString);
			globalVariables.add(newGlobal);
		}
		// Capped at maxRecentlyUsedScripts. Paths that no longer exist are skipped, so if 3 are
		// stored and one was deleted, only 2 are loaded.
		int numRecentlyUsedScripts = prefs.getInt("scripts.numRecentlyUsedScripts", 0);
		if (numRecentlyUsedScripts > maxRecentlyUsedScripts) {
			numRecentlyUsedScripts = maxRecentlyUsedScripts;
		}
		recentlyUsedScripts.clear();
		for (int i = 0; i < numRecentlyUsedScripts; i++) {
			String lastScriptPath = prefs.get("scripts.recentlyUsedScriptPath."+i, "");
			AbstractFileAdapter lastScriptAdapter = AbstractFileAdapterManager.getFileAdapter(lastScriptPath);
			if (lastScriptAdapter.exists()) {
				recentlyUsedScripts.add(lastScriptAdapter);
			}
		}
	}
	
	public static void savePreferences(Preferences prefs) {
		// Folders are written only if set; otherwise the keys keep their previous values.
		if (scriptingFolder != null) {
			prefs.put("scripts.scripting_folder", scriptingFolder.getFullPath());
		}
		if (resultsFolder != null) {
			prefs.put("scripts.results_folder", resultsFolder.getFullPath());
		}
		prefs.putInt("scripts.display_type", displayTypeAfterRun);
		prefs.putBoolean("scripts.include_date", includeDateInResultsFile);
		prefs.putBoolean("scripts.logScriptActions", logScriptActions);
		prefs.putBoolean("scripts.trackHistory", trackHistory);
		prefs.putBoolean("scripts.logErrorsAndIgnore", logErrorsAndIgnore);
		prefs.putBoolean("scripts.showScriptMonitor", showScriptMonitor);
		int varSize = globalVariables.size();
		// The count is written first. Stale indexed keys left from a longer earlier list are not
		// removed, but loadPreferences ignores them because it reads only up to the count.
		prefs.putInt("scripts.num_global_variables", varSize);
		for (int i = 0; i < varSize; i++) {
			ScriptActionVariable curVariable = (ScriptActionVariable)globalVariables.get(i);
			prefs.put("scripts.global_variables."+i+".name", curVariable.getName());
			prefs.put("scripts.global_variables."+i+".value", curVariable.getValue());
			prefs.putBoolean("scripts.global_variables."+i+".isString", curVariable.isString());
		}
		int numRecentlyUsedScripts = recentlyUsedScripts.size();
		prefs.putInt("scripts.numRecentlyUsedScripts", numRecentlyUsedScripts);
		for (int i = 0; i < numRecentlyUsedScripts; i++) {
			AbstractFileAdapter lastUsedScript = (AbstractFileAdapter)recentlyUsedScripts.get(i);
			prefs.put("scripts.recentlyUsedScriptPath."+i, lastUsedScript.getFullPath());
		}
	}
	
	/**
	 * Lazily falls back to the default "scripts" folder. Unlike setScriptingFolder, this does not
	 * create the folder on disk.
	 */
	public static AbstractFileAdapter getScriptingFolder() {
		if (scriptingFolder == null) {
			String defaultScriptingFolder = IOUtil.appendFileToPath(IOUtil.exeDir().getPath(), "scripts");
			scriptingFolder = AbstractFileAdapterManager.getFileAdapter(defaultScriptingFolder);
		}
		return scriptingFolder;
	}
	
	public static String getScriptingFolderName() {
		return getScriptingFolder().getFullPath();
	}
	
	public static void setScriptingFolder(AbstractFileAdapter newScriptingFolder) {
		scriptingFolder = newScriptingFolder;
		if (!scriptingFolder.exists()) {
			try {
				scriptingFolder.createWithParents(false);
			} catch (IOException ioe) {
				zsLogger.write("Could not create scripting folder "+scriptingFolder);
			}
		}
	}
	
	public static AbstractFileAdapter getResultsFolder() {
		if (resultsFolder == null) {
			String defaultResultsFolder = IOUtil.appendFileToPath(IOUtil.exeDir().getPath(), "scripts/results");
			resultsFolder = AbstractFileAdapterManager.getFileAdapter(defaultResultsFolder);
		}
		return resultsFolder;
	}
	
	public static String getResultsFolderPath() {
		return getResultsFolder().getFullPath();
	}
	
	/**
	 * Mirrors the script's location under the scripting folder inside the results folder and
	 * creates that directory if needed. A script outside the scripting folder (detected when
	 * getRelativePath returns the parent's full path unchanged) uses the results folder itself.
	 */
	public static String getResultsFolderPath(AbstractFileAdapter scriptFile) {
		String relativePath = ""; // an unsaved script has no folder: results go directly into the results folder
		if (scriptFile != null) {
			AbstractFileAdapter parentOfScript = scriptFile.getParent();
			relativePath = parentOfScript.getRelativePath(scriptingFolder);
			if (relativePath.equals(parentOfScript.getFullPath())) {
				relativePath = ""; // because not relative to scripting folder so don't worry about it.
			}
		}
		String resultsPath = IOUtil.appendFileToPath(getResultsFolder().getFullPath(), relativePath);
		File resultsFile = new File(resultsPath);
		if (!resultsFile.exists()) {
			// The return value of mkdirs is ignored, so the path is returned even if the directory
			// could not be created.
			resultsFile.mkdirs();
		}
		return resultsPath;
	}
	
	/**
	 * Returns the script's path relative to the scripting folder, or just the script's name when
	 * it is unsaved or lies outside that folder.
	 */
	public static String getRelativeScriptName(Script script) {
		AbstractFileAdapter scriptPath = script.getSourceFile();
		if (scriptPath == null) {
			return script.getName();
		} else {
			String relativePath = scriptPath.getRelativePath(scriptingFolder);
			if (relativePath.equals(scriptPath.getFullPath())) {
				// not a child dir, so just use the script name.
				return script.getName(); 
			} else {
				return relativePath;
			}
		}
	}
	
	public static void setResultsFolder(AbstractFileAdapter newResultsFolder) {
		resultsFolder = newResultsFolder;
		if (!resultsFolder.exists()) {
			try {
				resultsFolder.createWithParents(false);
			} catch (IOException ioe) {
				zsLogger.write("Could not create results folder "+resultsFolder);
			}
		}
	}
	
	/**
	 * Moves the script to the front, relying on the adapter's equals to find an earlier entry, and
	 * then trims the list to ten entries. Listeners are notified even when the script was already
	 * first.
	 */
	public static void addScriptToRecentlyUsedList(Script script) {
		AbstractFileAdapter scriptSource = script.getSourceFile();
		if (scriptSource == null) {
			return; // an unsaved script has no file to remember
		}
		if (recentlyUsedScripts.contains(scriptSource)) {
			recentlyUsedScripts.remove(scriptSource);
		}
		recentlyUsedScripts.addFirst(scriptSource);
		while (recentlyUsedScripts.size() > maxRecentlyUsedScripts) {
			recentlyUsedScripts.removeLast();
		}
		int listenersSize = recentlyUsedScriptsListeners.size();
		for (int i = 0; i < listenersSize; i++) {
			RecentlyRunScriptsListener curListener = (RecentlyRunScriptsListener)recentlyUsedScriptsListeners.get(i);
			curListener.recentlyUsedScriptsUpdated();
		}
	}
	
}
