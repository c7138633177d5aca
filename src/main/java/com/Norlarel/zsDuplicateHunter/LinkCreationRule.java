package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.ThreadSafeJOptionPane;
import com.Norlarel.Util.zsLogger;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** this class defines the rules used to determine whether a file should be replaced by a link to another file  */
public class LinkCreationRule
{
	private AbstractFileAdapter sourceDirectory;
	private boolean includeSubFolders;
	private AbstractFileAdapter destinationDirectory;
	private boolean preserveDirectoryStructure;
	private int conflictingFileAction;

	/**
	 * Values for conflictingFileAction. They decide what renameAdapter does when the target file
	 * already exists.
	 */
	public static final int USE_LATEST_VERSION = 0;
	public static final int CANCEL_DELETION = 1;
	public static final int REPLACE_DESTINATION_FILE = 2;
	public static final int LINK_TO_DESTINATION = 3;
	public static final int ADD_VERSION_NUMBER_TO_FILE = 4;
	public static final int PROMPT = 5;
	
	private static final boolean debugApplyRule = false;
	
	/** Creates a new instance of LinkCreationRule */
	public LinkCreationRule(AbstractFileAdapter sourceDirectory, boolean includeSubFolders, 
							AbstractFileAdapter destinationDirectory, boolean preserveDirectoryStructure,
							int conflictingFileAction)
	{
		this.sourceDirectory = sourceDirectory;
		this.includeSubFolders = includeSubFolders;
		this.destinationDirectory = destinationDirectory;
		this.preserveDirectoryStructure = preserveDirectoryStructure;
		this.conflictingFileAction = conflictingFileAction;
        ObjectAllocationMonitor.objectAllocated(getClass());
	}

    public void finalize() throws Throwable
    {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
	
	/** Getter for property sourceDirectory.
	 * @return Value of property sourceDirectory.
	 */
	public AbstractFileAdapter getSourceDirectory() {
		return sourceDirectory;
	}
	
	/** Setter for property sourceDirectory.
	 * @param sourceDirectory New value of property sourceDirectory.
	 */
	public void setSourceDirectory(AbstractFileAdapter sourceDirectory) {
		this.sourceDirectory = sourceDirectory;
	}
	
	/** Getter for property includeSubFolders.
	 * @return Value of property includeSubFolders.
	 */
	public boolean isIncludeSubFolders() {
		return includeSubFolders;
	}
	
	/** Setter for property includeSubFolders.
	 * @param includeSubFolders New value of property includeSubFolders.
	 */
	public void setIncludeSubFolders(boolean includeSubFolders) {
		this.includeSubFolders = includeSubFolders;
	}
	
	/** Getter for property destinationDirectory.
	 * @return Value of property destinationDirectory.
	 */
	public AbstractFileAdapter getDestinationDirectory() {
		return destinationDirectory;
	}
	
	/** Setter for property destinationDirectory.
	 * @param destinationDirectory New value of property destinationDirectory.
	 */
	public void setDestinationDirectory(AbstractFileAdapter destinationDirectory) {
		this.destinationDirectory = destinationDirectory;
	}
	
	/** Getter for property preserveDirectoryStructure.
	 * @return Value of property preserveDirectoryStructure.
	 */
	public boolean isPreserveDirectoryStructure() {
		return preserveDirectoryStructure;
	}
	
	/** Setter for property preserveDirectoryStructure.
	 * @param preserveDirectoryStructure New value of property preserveDirectoryStructure.
	 */
	public void setPreserveDirectoryStructure(boolean preserveDirectoryStructure) {
		this.preserveDirectoryStructure = preserveDirectoryStructure;
	}
	
	/** Getter for property conflictingFileAction.
	 * @return Value of property conflictingFileAction.
	 */
	public int getConflictingFileAction() {
		return conflictingFileAction;
	}
	
	/** Setter for property conflictingFileAction.
	 * @param conflictingFileAction New value of property conflictingFileAction.
	 */
	public void setConflictingFileAction(int conflictingFileAction) {
		this.conflictingFileAction = conflictingFileAction;
	}
	
	/** returns whether this file adapter could be replace because of this rule */
	public boolean checkRule(AbstractFileAdapter curAdapter)
	{
		// Directories and files outside the source directory always give false.
		boolean retVal = false;

		if (curAdapter.isFile(false))
		{
			// curAdapter is a File so if any of the following are true then do nothing & return
			// otherwise return true
			String relativePath = curAdapter.getRelativePath(sourceDirectory);

			if (relativePath.equals(curAdapter.getFullPath()))
			{
				// relativePath = full path so adapter is not in source directory
				// nothing should be done
			}
			else if (isCurrentDir(curAdapter))
			{
				return true;
			}
			else if (!includeSubFolders)
			{
				// file is not in current directory & sub folders should not be processed
				// nothing should be done
			}
			else
			{
				return true;
			}
		}

        return retVal;
	}

	/** returns whether this file adapter was replaced by creating a link to another file */
	public boolean applyRule(AbstractFileAdapter curAdapter, JFrame parentFrame)
	{
		boolean isDelete = false;

		if (curAdapter.isFile(false))
		{
			try
			{
				AbstractFileAdapter newAdapter = getNewAdapter(curAdapter);

				// A true result means the original file is gone, either moved to newAdapter or
				// deleted, so only then is a link created in its place.
				isDelete = renameAdapter(curAdapter, newAdapter, parentFrame);

				if (isDelete)
				{
					// The original full path is passed as the link name, so the link can later be
					// traced back to where the file was.
					if (!newAdapter.createLink(getAliasName(curAdapter)))
					{
						zsLogger.write("Unable to create link from "+curAdapter+" to "+newAdapter);
						curAdapter.copy(newAdapter, true);

						// The file is not counted as replaced when the link cannot be made.
						isDelete = false;
					}
				}
				else
					zsLogger.write("Unable to renameAdapter (curAdapter="+curAdapter+" newAdapter="+newAdapter+")");
			}
			catch (IOException ex)
			{
				// The error is logged and false is returned, so the caller keeps the file as it
				// is.
				zsLogger.writeError("IOException in applyRule for "+curAdapter, ex);
			}
		}

		return isDelete;
	}

	/** returns true if file exists in the top level source directory */
	protected boolean isCurrentDir(AbstractFileAdapter curAdapter)
	{
		try
		{
			// The top-level child with the same name must be this very file.
			AbstractFileAdapter child = sourceDirectory.getChildByName(curAdapter.getName());
			if (child == null || !child.getFullPath().equals(curAdapter.getFullPath()))
				return false;
		}
		catch (IOException ex)
		{
			zsLogger.writeError("IOException checking isCurrentDir for "+curAdapter, ex);
			return false;
		}
		
		return true;
	}

	/** returns the <u>original</u> name of the file so that if a link file is deleted we know where to put the file */
	protected String getAliasName(AbstractFileAdapter curAdapter)
	{
		String retVal = curAdapter.getFullPath();

		return retVal;
	}

	/** returns the File object that curAdapter should be moved to */
	protected AbstractFileAdapter getNewAdapter(AbstractFileAdapter curAdapter)
	{
		AbstractFileAdapter newAdapter;

		if (preserveDirectoryStructure)
		{
			String relativePath = curAdapter.getRelativePath(sourceDirectory);
			// No separator is added here, unlike the flat branch, so the relative path is expected
			// to start with its own separator.
			newAdapter = AbstractFileAdapterManager.getFileAdapter(destinationDirectory.getFullPath() + relativePath);
		}
		else
		{
			newAdapter = AbstractFileAdapterManager.getFileAdapter(destinationDirectory.getFullPath()+StringUtils.fileSeparator+curAdapter.getName());
		}

		if (conflictingFileAction == ADD_VERSION_NUMBER_TO_FILE && newAdapter.exists())
		{
			// this file already exists & we need to add a version number to the file
			String targetDir = newAdapter.getFullPath();
			targetDir = targetDir.substring(0, targetDir.lastIndexOf(StringUtils.fileSeparator));
			for (int deleteIteration=1; newAdapter.exists(); deleteIteration++)
				newAdapter = AbstractFileAdapterManager.getFileAdapter(targetDir+StringUtils.fileSeparator+curAdapter.getShortName()+deleteIteration+curAdapter.getExtension());
		}
		
		return newAdapter;
	}

	/** sets the name of the file associated with curAdapter to it's new name, if handling a conflicting file correctly */
	protected boolean renameAdapter(AbstractFileAdapter curAdapter, AbstractFileAdapter newAdapter, JFrame parentFrame)
	{
		boolean isDelete = false;

		try
		{
			if (!newAdapter.exists(true))
			{
				// we can use the default handling
				if (newAdapter.getParent() != null && ! newAdapter.getParent().createWithParents(false))
					return false;

				isDelete = curAdapter.renameTo(newAdapter.getFullPath());
			}
			else
			{
				// An action code that none of these branches handles leaves isDelete false, and
				// the file stays unchanged.
				if (conflictingFileAction == USE_LATEST_VERSION)
				{
					AbstractFileAdapter newestFile = curAdapter.getNewestFile(newAdapter);
					boolean isRename = curAdapter.equals(newestFile);
		
					if (isRename)
					{
						// The destination is deleted before the rename. If the delete fails, the
						// rename is not tried and false is returned.
						isDelete = newAdapter.delete();
						
						if (isDelete)
							isDelete = curAdapter.renameTo(newAdapter.getFullPath());
					}
					else
					{
						// The destination is newer, so the current file is dropped and later
						// linked to the kept destination.
						isDelete = curAdapter.delete();
					}
				}
				else if (conflictingFileAction == CANCEL_DELETION)
				{
					// don't change already existing file but we need to:
					// 1) keep from renaming curAdapter as that would delete it
					// 2) keep from creating a link to this rename file
					// so return false
					isDelete = false;
				}
				else if (conflictingFileAction == REPLACE_DESTINATION_FILE)
				{
					isDelete = newAdapter.delete();
					
					if (isDelete)
						isDelete = curAdapter.renameTo(newAdapter.getFullPath());
				}
				else if (conflictingFileAction == LINK_TO_DESTINATION)
				{
					// just delete the source file which will be replaced with a link
					isDelete = curAdapter.delete();
				}
				else if (conflictingFileAction == ADD_VERSION_NUMBER_TO_FILE)
				{
					// getNewAdapter has already picked an unused numbered name, so a plain rename
					// is enough.
					isDelete = curAdapter.renameTo(newAdapter.getFullPath());
				}
				else if (conflictingFileAction == PROMPT)
				{
					// A modal Swing dialog is shown for every conflict, on the event thread, so this
					// must run where the user can answer it.
					int result = new ThreadSafeJOptionPane().showConfirmDialog(parentFrame,
																"Would you like to rewrite file "+newAdapter.getFullPath()+" with "+curAdapter.getFullPath()+"?",
																ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION);
					
					if (result == JOptionPane.YES_OPTION)
					{
						isDelete = newAdapter.delete();
						
						if (isDelete)
							isDelete = curAdapter.renameTo(newAdapter.getFullPath());
					}
					else
						isDelete = false;
				}
			}
		}
		catch (IOException ex)
		{
			zsLogger.writeError("IOException in renameAdapter curAdapter="+curAdapter+" newAdapter="+newAdapter, ex);
		}

		return isDelete;
	}

	public String toString()
	{
		return "LinkRule " + sourceDirectory.toString() + " to "+destinationDirectory.toString();
	}
}
