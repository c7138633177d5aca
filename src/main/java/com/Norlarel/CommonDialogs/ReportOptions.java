/*
 * Holds report formatting choices with defaults and copies them to and from a java.util.prefs node
 * under fixed keys. loadPreferences passes each field's current value as the default, so keys
 * missing from the node leave those fields unchanged.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.prefs.Preferences;

public class ReportOptions {
	public boolean showDate = true;
	public String titleText = "";
	public String headerText = "";
	public String footerText = "";
	public boolean viewAfterCreation = true;
	public boolean showTableBorders = true;
	public int fontSize = 3;
	
	public ReportOptions() {
		super();
		ObjectAllocationMonitor.objectAllocated(getClass());
	}
	
	/**
	 * Counts this instance as deallocated, matching the constructor's objectAllocated call.
	 */
	public void finalize() throws Throwable {
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}
	
	public void savePreferences(Preferences prefs) {
		prefs.putBoolean("showTableBorders", showTableBorders);
		prefs.putBoolean("showDate", showDate);
		prefs.putBoolean("viewAfterCreation", viewAfterCreation);
		prefs.put("titleText", titleText);
		prefs.put("headerText", headerText);
		prefs.put("footerText", footerText);
		prefs.putInt("fontSize", fontSize);		
	}
	
	public void loadPreferences(Preferences prefs) {
		showTableBorders = prefs.getBoolean("showTableBorders", showTableBorders);
		showDate = prefs.getBoolean("showDate", showDate);
		viewAfterCreation = prefs.getBoolean("viewAfterCreation", viewAfterCreation);
		titleText = prefs.get("titleText", titleText);
		headerText = prefs.get("headerText", headerText);
		footerText = prefs.get("footerText", footerText);
		fontSize = prefs.getInt("fontSize", fontSize);
	}
	
	/**
	 * Maps the 1 to 6 size scale to CSS font-size keywords, with 3 as medium. Any value outside 1
	 * to 6, such as a stored 0 or 9, also gives medium.
	 */
	public String getFontSizeText() {
		switch(fontSize) {
		case 1: return "xx-small";
		case 2: return "x-small";
		case 3: return "medium";
		case 4: return "large";
		case 5: return "x-large";
		case 6: return "xx-large";
		default:
			return "medium";
		}		
	}
}
