package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.ArrayList;
import java.util.prefs.Preferences;

/** this class defines the link creation rules and the options used with files that aren't matched to a rule */
public class LinkCreationRuleOptions
{
	private boolean enableLinkCreation = false;
	private ArrayList<LinkCreationRule> linkCreationRules = new ArrayList<LinkCreationRule>();
	private int unmatchedFileOption = PRESERVE_FILE;
	
	/**
	 * Values for unmatchedFileOption, which applies to files no rule matches. The default is
	 * PRESERVE_FILE.
	 */
	public static final int DELETE_FILE = 0;
	public static final int PRESERVE_FILE = 1;
	public static final int PROMPT = 2;	
	
	/**
	 * Created lazily on first use. All callers share this one rule list and its settings.
	 */
	private static LinkCreationRuleOptions instance;

    public static LinkCreationRuleOptions getInstance()
    {
        if (instance == null)
            instance = new LinkCreationRuleOptions();

        return instance;
    }
	
	private LinkCreationRuleOptions()
	{
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

    public void finalize() throws Throwable
    {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
	
	/** Getter for property enableLinkCreation.
	 * @return Value of property enableLinkCreation.
	 */
	public boolean isEnableLinkCreation() {
		return enableLinkCreation;
	}
	
	/** Setter for property enableLinkCreation.
	 * @param enableLinkCreation New value of property enableLinkCreation.
	 */
	public void setEnableLinkCreation(boolean enableLinkCreation) {
		this.enableLinkCreation = enableLinkCreation;
	}	

	/** returns the curRuleIndex-th link creation rules */
	public LinkCreationRule getLinkCreationRule(int curRuleIndex)
	{
		// An index outside 0 to count-1 throws IndexOutOfBoundsException.
		return (LinkCreationRule)linkCreationRules.get(curRuleIndex);
	}
	
	/** adds the passed rule to the list of link creation rules */
	public void addLinkCreationRule(LinkCreationRule curRule)
	{
		linkCreationRules.add(curRule);
	}
	
	/** removes the curRuleIndex-th link creation rules */
	public void removeLinkCreationRule(int curRuleIndex)
	{
		linkCreationRules.remove(curRuleIndex);
	}
	
	/** clears the list of link creation rules */
	public void clearLinkCreationRules()
	{
		linkCreationRules.clear();
	}

	/** returns the total number of link creation rules */
	public int getLinkCreationRulesCount()
	{
		return linkCreationRules.size();
	}
	
	/** Getter for property unmatchedFileOption.
	 * @return Value of property unmatchedFileOption.
	 */
	public int getUnmatchedFileOption() {
		return unmatchedFileOption;
	}
	
	/** Setter for property unmatchedFileOption.
	 * @param unmatchedFileOption New value of property unmatchedFileOption.
	 */
	public void setUnmatchedFileOption(int unmatchedFileOption) {
		this.unmatchedFileOption = unmatchedFileOption;
	}
	
	public void savePreferences(Preferences prefs)
	{
		prefs.putBoolean("enableLinkCreation", enableLinkCreation);
		prefs.putInt("unmatchedFileOption", unmatchedFileOption);
		// The count tells loadPreferences how many indexed keys to read. Rule i is stored under
		// keys ending in i.
		prefs.putInt("numLinkCreationRules", linkCreationRules.size());

		// Keys of rules beyond the saved count may remain from earlier saves. They are ignored
		// because loading stops at the count.
		for (int i=0; i < linkCreationRules.size(); i++)
		{
			prefs.put("rules.linkSourceDirectory."+i, linkCreationRules.get(i).getSourceDirectory().getFullPath());				
			prefs.putBoolean("rules.linkIncludeSubFolders."+i, linkCreationRules.get(i).isIncludeSubFolders());				
			prefs.put("rules.linkDestinationDirectory."+i, linkCreationRules.get(i).getDestinationDirectory().getFullPath());				
			prefs.putBoolean("rules.linkPreserveDirectoryStructure."+i, linkCreationRules.get(i).isPreserveDirectoryStructure());				
			prefs.putInt("rules.linkConflictingFileAction."+i, linkCreationRules.get(i).getConflictingFileAction());
		}
	}
	
	public void loadPreferences(Preferences prefs)
	{
		enableLinkCreation = prefs.getBoolean("enableLinkCreation", enableLinkCreation);
		unmatchedFileOption = prefs.getInt("unmatchedFileOption", unmatchedFileOption);
		
		int numLinkCreationRules = prefs.getInt("numLinkCreationRules", 0);

		// Loaded rules are appended to the current list. Loading twice without
		// clearLinkCreationRules gives duplicate rules.
		for (int i=0; i < numLinkCreationRules; i++)
		{
			String source = prefs.get("rules.linkSourceDirectory."+i, "");
			boolean includeSubFolders = prefs.getBoolean("rules.linkIncludeSubFolders."+i, true);
			String destination = prefs.get("rules.linkDestinationDirectory."+i, "");
			boolean preserveDirectory = prefs.getBoolean("rules.linkPreserveDirectoryStructure."+i, true);
			// Missing entries default to USE_LATEST_VERSION, to including subfolders and to
			// preserving the structure.
			int fileAction = prefs.getInt("rules.linkConflictingFileAction."+i, 0);

			linkCreationRules.add(new LinkCreationRule(AbstractFileAdapterManager.getFileAdapter(source), 
														includeSubFolders,
														AbstractFileAdapterManager.getFileAdapter(destination),
														preserveDirectory,
														fileAction)
								  );
		}   	
	}
		
}
