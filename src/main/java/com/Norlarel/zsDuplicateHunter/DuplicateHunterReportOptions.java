/*
 * Extends the shared report options with three duplicate-hunt flags and a fixed title, and stores
 * the flags in Java Preferences next to the base options.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.ReportOptions;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.prefs.Preferences;

/**
 * Class used to keep track of DuplicateHunter specific report options.
 */
public class DuplicateHunterReportOptions extends ReportOptions {
	/**
	 * All three flags default to true, and these values are also the fallbacks when
	 * loadPreferences finds no stored key.
	 */
	public boolean showOptionsUsed = true;
	public boolean showDirectoriesSearched = true;
	public boolean showVisibleResultsOnly = true;
	
	public DuplicateHunterReportOptions() {
		super();
		this.titleText = "Duplicate Hunt Results";
        ObjectAllocationMonitor.objectAllocated(getClass());
	}

    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public void savePreferences(Preferences prefs) {
		super.savePreferences(prefs);
		prefs.putBoolean("showOptionsUsed", showOptionsUsed);
		prefs.putBoolean("showDirectoriesSearched", showDirectoriesSearched);
		prefs.putBoolean("showVisibleResultsOnly", showVisibleResultsOnly);
	}
	
	/**
	 * Each flag's current value serves as its default, so loading before any save keeps the field
	 * initializers; the keys match those written by savePreferences.
	 */
	public void loadPreferences(Preferences prefs) {
		super.loadPreferences(prefs);
		showOptionsUsed = prefs.getBoolean("showOptionsUsed", showOptionsUsed);
		showDirectoriesSearched = prefs.getBoolean("showDirectoriesSearched", showDirectoriesSearched);
        showVisibleResultsOnly = prefs.getBoolean("showVisibleResultsOnly", showVisibleResultsOnly);
	}
	
}
