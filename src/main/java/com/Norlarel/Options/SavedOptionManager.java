/*
 * Singleton that keeps an in-memory list of SavedOption objects read from the .zsOpt files in the
 * saved_options folder under the executable directory. The constructor scans that folder once;
 * later lookups only filter the list by type and name. addSavedOption creates a file and adds a
 * clone, removeSavedOption deletes the file and drops the entry, and unload discards the instance
 * so the next getInstance rescans the folder.
 */
package com.Norlarel.Options;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.AdvancedFileAdapterFilter;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.io.IOException;
import java.util.ArrayList;

public class SavedOptionManager {

	/**
	 * Created on first getInstance call and set back to null by unload.
	 */
	private static SavedOptionManager instance;
	
	/**
	 * Mixed types share this raw list; every read casts the entry back to SavedOption.
	 */
	private ArrayList savedOptions = new ArrayList();

	private static final boolean debugOptions = false;
	
	private SavedOptionManager() {
		
		AdvancedFileAdapterFilter filter = new AdvancedFileAdapterFilter();
		
		// Slot 0 accepts only files ending in .zsOpt, the same extension addSavedOption and
		// SavedOption.setName use.
		filter.setFilter(0, AdvancedFileAdapterFilter.INCLUDE_MATCHING_FILES, "*.zsOpt");
		
		AbstractFileAdapterList savedOptionsList = null;

		try {
			// If listing fails the error is only logged and the manager starts with an empty list.
			savedOptionsList = getSavedOptionsPath().getFilteredChildren(false, true, false, false, filter);
		} catch (IOException ioe) {
			zsLogger.write("Unable to load options due to error: " + ioe);
		}

		if (savedOptionsList != null) {

			int optionsSize = savedOptionsList.size();

			for (int i = 0; i < optionsSize; i++) {

				// createSavedOption shows its own error and can return null; null results are
				// skipped so one bad file does not stop the scan.
				SavedOption newSavedOption = SavedOption.createSavedOption(savedOptionsList.get(i));
				
				if (newSavedOption != null) {
					savedOptions.add(newSavedOption);
				}
			}
		}
		
		ObjectAllocationMonitor.objectAllocated(getClass());
	}
	
	/**
	 *	Makes the singleton SavedOptionManager empty and prepares it to be deleted.
	 */
	public static void unload() {
		// Only the reference is dropped; in-memory changes are lost and the next getInstance
		// rereads the folder.
		instance = null;
	}

	public void finalize() {
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}
	
	public static SavedOptionManager getInstance() {
		if (instance == null) {
			instance = new SavedOptionManager();
		}
		
		return instance;
	}
	
	/**
	 * Builds a new list, so callers can change it freely; with entries of types A, B, A, asking
	 * for A returns the first and third in order.
	 */
	public ArrayList getSavedOptions(String type) {
		ArrayList optionsByType = new ArrayList();
		
		int optionsSize = savedOptions.size();
		for (int i = 0; i < optionsSize; i++) {
			SavedOption curOption = (SavedOption)savedOptions.get(i);
			
			if (curOption.type.equals(type))
				optionsByType.add(curOption);
		}
		
		return optionsByType;
	}
	
	/**
	 * Returns the first entry whose type and name both match, or null.
	 */
	public SavedOption getSavedOption(String type, String name) {
		
		int optionsSize = savedOptions.size();
		
		for (int i = 0; i < optionsSize; i++) {
	
			SavedOption curOption = (SavedOption)savedOptions.get(i);
	
			if (curOption.type.equals(type) && curOption.name.equals(name))
				return curOption;
		}
		
		return null;
	}
	
	/**
	 *	Adds the savedOption to the saved_options directory under the given name.  The file is created
	 *	immediately.
	 */
	public SavedOption addSavedOption(String name, SavedOption options) {
		if (options == null) {
			throw new NullPointerException("options cannot be null in SavedOptionManager.addSavedOption");
		}
		
		// The name is not checked for uniqueness here; callers can use isUniqueName first.
		AbstractFileAdapter savedOptionFile = AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(getSavedOptionsPath().toString(),
																													name + ".zsOpt"));
		try {
			savedOptionFile.create(true);
		} catch (IOException ioe) {
			ErrorUtils.showMessage("Unable to create savedOption file: " + savedOptionFile);
			return null;
		}
		
		try {
			// Nothing is written to the file here; the copy gets the new sourceFile and name, and
			// its contents reach disk only when save is called on it.
			SavedOption newOptions = (SavedOption)options.clone();
			
			newOptions.sourceFile = savedOptionFile;
			newOptions.name = name;
			
			savedOptions.add(newOptions);
			
			return newOptions;
		} catch (CloneNotSupportedException cnse) {
			ErrorDialog.showException("Could not clone SavedOption in SavedOptionManager.addSavedOption", cnse);
			return null;
		}
	}
	
	/**
	 *	Removes the SavedOption given from the list of saved options and deletes its source file from
	 *	disk.
	 */
	public void removeSavedOption(SavedOption savedOptionToRemove) {
		// The file is deleted before the list entry; indexOf relies on SavedOption.equals, which
		// compares names only, so the first entry with that name is removed whatever its type.
		savedOptionToRemove.sourceFile.delete();
		
		savedOptions.remove(savedOptions.indexOf(savedOptionToRemove));
	}
	
	/**
	 * Rebuilt on every call from the executable directory.
	 */
	public static AbstractFileAdapter getSavedOptionsPath() {
		return AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(IOUtil.exeDir().toString(),
			"saved_options"));
	}
	
	/**
	 * Checks names across all types with case-sensitive equals, so a name used by any type counts
	 * as taken.
	 */
	public boolean isUniqueName(String name) {
		int optionsSize = savedOptions.size();
		
		for (int i = 0; i < optionsSize; i++) {
			SavedOption curOption = (SavedOption)savedOptions.get(i);
			
			if (curOption.name.equals(name))
				return false;
		}
		
		return true;
	}
}
