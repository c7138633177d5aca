/*
 * Contract for a component that holds saved options; the script actions in this package cast their
 * target to it and report its delete, reload, save and set results.
 */
package com.Norlarel.Options;

public interface OptionDisplay {

	public void setSavedOption(SavedOption newOption);

	public boolean setSavedOption(String newOptionName);
	
	public void updateCurrentOptions();

	public void updateOptions(SavedOption newOptions);

	public boolean deleteCurrentOption();

	public void saveCurrentOption();

	public void reloadCurrentOption();
	
	public void currentOptionSaved();
	
	public boolean saveCurrentOptionAs(String newOptionName);
	
}
