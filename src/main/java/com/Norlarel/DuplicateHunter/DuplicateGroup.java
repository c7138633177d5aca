/*
 * Models a tree of duplicate-file results. Each group either stands for one file or folder path (a
 * file group) or for a set of files sharing attributes such as size, checksum, digest, name, time
 * or extension. Files go into the group's list and child groups into subGroups. consolidate then
 * folds a file group's lone attribute subgroup into it, removeUniqueFiles prunes branches with no
 * duplicates, and sort orders both lists. The same tree is rendered as label text by toString, as
 * nested XML by getResultsAsXML (with a step count from getNumResultsAsXML) and as CSV rows by
 * saveCSV.
 */
package com.Norlarel.DuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.CompareUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.ProgressMonitor;

/**
 * The list mutators are synchronized on the group, except removeUniqueFiles and sort.
 */
public class DuplicateGroup implements Serializable
{
	/**
	 * For a file group that stands for a file, this list is expected to also hold an adapter for
	 * the group's own path; getNumFiles subtracts it and getFiles returns a copy without it, so
	 * callers see only the other copies.
	 */
	private AbstractFileAdapterList files = new AbstractFileAdapterList();
	private DuplicateGroupList subGroups = new DuplicateGroupList();
	/**
	 * Pattern "0" prints the size as a plain integer without grouping separators, e.g. 1048576
	 * rather than 1,048,576.
	 */
	private static DecimalFormat intFormatter = new DecimalFormat("0");

	/**
	 * -1 marks size, crc and lastModifiedTime as unset, and null does the same for the string
	 * fields; toString and getResultsAsXML skip unset attributes, while equals compares them as
	 * they are.
	 */
	private long size = -1;
	private long crc = -1;
	private String digest = null;
	private String name = null;
	private String extension = null;
	private String path = null;
	private String displayPath = null;
	private long lastModifiedTime = -1;
	private boolean isFile;
	/**
	 * Counts the file and folder file groups dropped by removeUniqueFiles, so a folder's label
	 * still includes them.
	 */
	private int numRemovedFiles = 0;
	private int numRemovedFolders = 0;
	private boolean isFileGroup;
	private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
	private static final boolean debugFileOperations = false;
	/**
	 * Cleared by every add or remove so the next consolidate call redoes its work; set only when
	 * consolidate finishes without an exception.
	 */
	private boolean consolidated = false;
	
	/**
	 * Builds a file group for one file or folder path; the attribute fields stay at their unset
	 * values.
	 */
	public DuplicateGroup(String path, boolean isFile, String displayPath, long lastModifiedTime)
	{
		this.path = path;
		this.isFile = isFile;
		this.displayPath = displayPath;
		this.lastModifiedTime = lastModifiedTime;
		this.isFileGroup = true;
		// Registered with the allocation monitor here and deregistered in finalize, so the monitor
		// can track live groups.
		ObjectAllocationMonitor.objectAllocated( getClass());
	}

	/**
	 * Builds an attribute group whose set fields describe what all its files have in common.
	 */
	public DuplicateGroup(String name, long size, long crc, String digest, long time, String extension, String path)
	{
		this.name = name;
		this.size = size;
		this.crc = crc;
		this.digest = digest;
		this.lastModifiedTime = time;
		this.extension = extension;
		this.path = path;
		this.isFileGroup = false;
		ObjectAllocationMonitor.objectAllocated( getClass());
	}
	
	public void finalize()
		throws Throwable
	{
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated( getClass());
	}
	
	public boolean isFileGroup()
	{
		return isFileGroup;
	}

	public synchronized int getNumRemovedFiles()
	{
		return numRemovedFiles;
	}

	public synchronized int getNumRemovedFolders()
	{
		return numRemovedFolders;
	}

	public synchronized int getNumSubGroups()
	{
		return subGroups.size();
	}

	public synchronized int getTotalNumSubGroups()
	{
		return subGroups.getTotalNumSubGroups();
	}

	public synchronized void addSubGroup(DuplicateGroup groupToAdd)
	{
		subGroups.add(groupToAdd);
		consolidated = false;
	}
	
	public synchronized DuplicateGroupList getSubGroups()
	{
		return subGroups;
	}

	public synchronized DuplicateGroup getSubGroup(int index)
	{
		return subGroups.get(index);
	}
	
	public synchronized int getTotalNumFiles()
	{
		int numFiles = getNumFiles();
		numFiles += this.subGroups.getTotalNumFiles();
		return numFiles;
	}

	/**
	 * Example: a file group for a file holding three entries (itself plus two copies) reports 2.
	 */
	public synchronized int getNumFiles()
	{
		int numFiles = files.size();
		if (isFileGroup && isFile)
		{
			numFiles--;
		}
		return numFiles;
	}

	public synchronized void addFile(AbstractFileAdapter fileToAdd)
	{
		files.addIfDoesNotExist(fileToAdd);
		consolidated = false;
	}

	public synchronized AbstractFileAdapter getFile(int index)
	{
		return getFiles().get(index);
	}

	/** 
	 * Gets the oldest file within the files list AND if a file group, the underlying file as well.
	 * Returns null when the group has no files.
	 */
	public synchronized AbstractFileAdapter getOldestFile()
	{
		if (files.size() == 0) return null;
		
		AbstractFileAdapterList localFiles = getFiles();
		// getFiles can drop the group's own entry, so the copy is checked for emptiness again.
		if (localFiles.size() == 0) return null;
		AbstractFileAdapter oldestFile = localFiles.get(0);
		for (int i=1; i<localFiles.size(); i++)
		{
		    // The adapter's getOldestFile is consulted only when the other file's time is strictly
		    // earlier than the current pick.
		    if (oldestFile.getLastModifiedTime() > localFiles.get(i).getLastModifiedTime())
		    {
				oldestFile =  oldestFile.getOldestFile( localFiles.get(i));
		    }
		}
		// The group's own path is compared last, so the group's file can still win even though
		// getFiles left it out.
		if (isFileGroup)
		{
		    AbstractFileAdapter groupProxy = AbstractFileAdapterManager.getFileAdapter(path);
			oldestFile = oldestFile.getOldestFile(groupProxy);
		}
		return oldestFile;
	}

	/** 
	 * Gets the newest file within the files list AND if a file group, the underlying file as well.  Essentially
	 * the same implementation as getOldestFile.
	 */
	public synchronized AbstractFileAdapter getNewestFile()
	{
		if (files.size() == 0) return null;

		AbstractFileAdapterList localFiles = getFiles();
		if (localFiles.size() == 0) return null;
		AbstractFileAdapter newestFile = localFiles.get(0);
		for (int i=1; i<localFiles.size(); i++)
		{
			// Unlike getOldestFile, every entry is passed to the adapter's getNewestFile without a
			// time check first.
			newestFile =  newestFile.getNewestFile(localFiles.get(i));
		}		
		if (isFileGroup)
		{
		    AbstractFileAdapter groupProxy = AbstractFileAdapterManager.getFileAdapter(path);
			newestFile = newestFile.getNewestFile(groupProxy);
		}
		return newestFile;
	}
	
	public synchronized AbstractFileAdapterList getFiles()
	{
		// Only a file group for a file drops its own entry, and it works on a copy so the stored
		// list keeps that entry. Other groups hand out the live list, so changes made by the
		// caller reach the group.
		if (isFileGroup && isFile)
		{
			AbstractFileAdapterList filesClone = null;
			try
			{
				filesClone = (AbstractFileAdapterList)files.clone();
			}
			catch (CloneNotSupportedException cnse)
			{
				zsLogger.writeError( "Unexpected CloneNotSupportedException in DuplicateGroup.getFiles", cnse);
			}
			// removeByPath matches on this group's path; a null result is only logged, and the
			// copy is returned unchanged.
			AbstractFileAdapter removedProxy = filesClone.removeByPath(path);
			if (removedProxy == null)
			{
				zsLogger.write( "Unable to remove path "+path+" from group "+this.toString());
			}
			return filesClone;
		}
		else
		{
			return files;
		}
	}

	/**
	 * Gets all the duplicates of a given file.
	 */
	public synchronized AbstractFileAdapterList getDuplicatesOf(AbstractFileAdapter originalFile)
	{
	    // An empty list means originalFile is not in this group; otherwise the result is a copy
	    // minus that one entry, and the stored list is left untouched.
	    if (files.indexOf(originalFile) == -1) return new AbstractFileAdapterList();
	    
	    // Return the duplicates of the given file.
	    //
	    AbstractFileAdapterList filesClone = null;
		try
		{
			filesClone = (AbstractFileAdapterList)files.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			zsLogger.writeError( "Unexpected CloneNotSupportedException in DuplicateGroup.getFiles", cnse);
		}
		boolean removedProxy = filesClone.remove(originalFile);
		if (!removedProxy)
		{
			zsLogger.write( "Unable to remove path "+originalFile+" from group "+this.toString());
		}
		return filesClone;
	}
	
	public synchronized void removeFile(AbstractFileAdapter file)
	{
		files.remove(files.indexOf(file));
		consolidated = false;
	}

	/**
	 * Returns true when the file was in this group's own list; otherwise, if recurse is set, it
	 * returns whatever the subgroup list's removal reports.
	 */
	public synchronized boolean removeFile(AbstractFileAdapter file, boolean recurse)
	{
		int fileIndex = files.indexOf(file);
		if (fileIndex != -1)
		{
			files.remove(fileIndex);
			consolidated = false;
			return true;
		}
		else if (recurse)
		{
			return subGroups.removeFile(file, recurse);
		}
		return false;
	}

	public synchronized boolean removeGroupByPath(String pathName)
	{
		return subGroups.removeGroupByPath(pathName);
	}
	
	public String getPath() {return path;}
	public String getName() {return name;}
	public long getSize() {return size;}
	public long getCRC() {return crc;}
	public String getDigest() {return digest;}
	public String getExtension() {return extension;}
	public boolean isFile() {return isFile;}
	public long getLastModifiedTime() {return lastModifiedTime;}

	public synchronized void consolidate()
	{
		try
		{
			if (!consolidated)
			{
				// After consolidating the subgroups, a file group whose only subgroup is not a
				// file group takes over that subgroup's files and drops the subgroup.
				int i;

				// Children are consolidated first so that any merge inside a subgroup is done
				// before its files can be pulled up here.
				for (i=0; i<subGroups.size(); i++)
				{
					DuplicateGroup subGroup = subGroups.get(i);
					subGroup.consolidate();
				}

				boolean consolidateGroup = false;
				if (isFileGroup)
				{
					if (subGroups.size() == 1)
					{
						DuplicateGroup subGroup = getSubGroup(0);
						if (!subGroup.isFileGroup)
						{
							consolidateGroup = true;
						}
					}
				}

				if (consolidateGroup)
				{
					// Merge files with the files from the singular subgroup
					DuplicateGroup groupToConsolidate = getSubGroup(0);
					// With no files of its own, the group adopts the list object that the
					// attribute subgroup's getFiles returns instead of copying it; otherwise the
					// entries are merged without adding repeats.
					if (files.size() == 0)
					{
						files = groupToConsolidate.getFiles();
					}
					else
					{
						files.addAllIfDoesNotExist(groupToConsolidate.getFiles());
					}
					subGroups.remove(0);
				}
				// Trimming frees spare list capacity once the tree has stopped changing.
				files.trimToSize();
				subGroups.trimToSize();
				consolidated = true;
			}
		}
		catch (Exception e)
		{
			// After an exception, consolidated stays false, so a later call tries again.
			ErrorDialog.showException("DuplicateGroup:consolidate", e);
		}
	}
	
	public synchronized boolean hasDuplicates()
	{
		// An attribute group needs at least two files to be a set of duplicates; a file group
		// needs one copy besides itself.
		if (!isFileGroup && getNumFiles() > 1) return true;
		if (isFileGroup && getNumFiles() >= 1) return true;
		return subGroups.hasDuplicates();
	}
	
	public synchronized boolean hasUnique()
	{
		// The inverse tests: an attribute group holding exactly one file, or a file group with no
		// other copies.
		if (!isFileGroup && getNumFiles() == 1) return true;
		if (isFileGroup && getNumFiles() <  1) return true;
		return subGroups.hasUnique();
	}

	public synchronized int getNumDuplicates()
	{
		int numDuplicates = 0;
		
		// An attribute group counts all its files, e.g. 3 matching files give 3; a file group with
		// copies counts as 1; otherwise the subgroups' sum is used. numDuplicates is still 0
		// there, so the addition changes nothing.
		if (!isFileGroup && getNumFiles() > 1) return numDuplicates = getNumFiles();
		if (isFileGroup && getNumFiles() >= 1) return numDuplicates = 1;
		return subGroups.getNumDuplicates()+numDuplicates;
	}
	
	/**
	 * Runs bottom-up: each child is pruned first and then dropped if it no longer has duplicates.
	 * Walking the indices backwards keeps remove(i) from shifting entries that have not been
	 * visited yet.
	 */
	public void removeUniqueFiles()
	{
		int numGroups = subGroups.size();
		for (int i=numGroups-1; i>=0; i--)
		{
			DuplicateGroup curGroup = subGroups.get(i);
			curGroup.removeUniqueFiles();
			if (!curGroup.hasDuplicates())
			{
				subGroups.remove(i);
				// Only file groups add to the removed counters; dropped attribute groups are not
				// counted.
				if ((curGroup.isFileGroup) && (curGroup.isFile()))
					numRemovedFiles++;
				else if (curGroup.isFileGroup)
					numRemovedFolders++;
			}
		}
	}
	
	public synchronized String toString()
	{
		if (!isFileGroup)
		{
			// Set attributes are counted first so getNameComponent knows which one is last.
			// Example: 3 files with path "a" and size 100 give "3 files with a path of a, and a
			// size of 100 bytes".
			int numAttributes = 0;
			int numAttributesDisplayed = 0;
			StringBuffer displayName = new StringBuffer();
			displayName.append(getTotalNumFiles()+" files with");
			if (size != -1) numAttributes++;
			if (crc != -1) numAttributes++;
			if (name != null) numAttributes++;
			if (digest != null) numAttributes++;
			if (lastModifiedTime != -1) numAttributes++;
			if (extension != null) numAttributes++;
			if (path != null) numAttributes++;
			// Path info is listed first
			if (path != null)
			{
				displayName.append(getNameComponent("path", path, numAttributes, numAttributesDisplayed++));
			}
			if (extension != null)
			{
				displayName.append(getNameComponent("extension", extension, numAttributes, numAttributesDisplayed++));
			}
			if (size != -1)
			{
				displayName.append(getNameComponent("size", intFormatter.format(size)+" bytes", numAttributes, numAttributesDisplayed++));
			}
			if (crc != -1)
			{
				displayName.append(getNameComponent("checksum", AbstractFileAdapterManager.getChecksumAsString(crc), numAttributes, numAttributesDisplayed++));
			}
			if (digest != null)
			{
				displayName.append(getNameComponent("digest", digest, numAttributes, numAttributesDisplayed++));
			}
			if (name != null)
			{
				displayName.append(getNameComponent("name", name, numAttributes, numAttributesDisplayed++));
			}
			if (lastModifiedTime != -1)
			{
				displayName.append(getNameComponent("time", dateFormat.format(new Date(lastModifiedTime)), numAttributes, numAttributesDisplayed++));
			}
			return(displayName.toString());
		}
		else
		{
			if (isFile)
			{
				int numDuplicates = getNumFiles();
				if (numDuplicates == 0)
				{
					return(displayPath+" (no Duplicates)");
				}
				else
				{
					return(displayPath+" ("+numDuplicates+" Duplicates)");
				}
			}
			else
			{
				// Starts from the removed counters, so pruned children still count as files or sub
				// folders but never as duplicates. Example: 2 removed files plus one remaining
				// file child with duplicates give Files: 3, Duplicates: 1, Unique:2.
				int numFiles = numRemovedFiles;
				int numSubFolders = numRemovedFolders;
				int numDuplicates = 0;
				int numFolderDuplicates = 0;
				for (int i=0; i<subGroups.size(); i++)
				{
					DuplicateGroup curGroup = subGroups.get(i);
					if (curGroup.isFile())
					{
						numFiles++;
						if (curGroup.hasDuplicates()) numDuplicates++;
					}
					else
					{
						numSubFolders++;
						if (curGroup.hasDuplicates()) numFolderDuplicates++;
					}
				}
				StringBuffer displayText = new StringBuffer(displayPath);
				if (numFiles > 0)
				{
					displayText.append(" (Files: "+numFiles+", Duplicates: "+numDuplicates+", Unique:"+(numFiles-numDuplicates)+")");
				}
				if (numSubFolders > 0)
				{
					displayText.append(" (Sub folders: "+numSubFolders+", Duplicates: "+numFolderDuplicates+", Unique:"+(numSubFolders-numFolderDuplicates)+")");
				}
				return displayText.toString();
			}
		}
	}

	/**
	 * Picks the separator from the attribute's position: the first gets none, the last of several
	 * gets ", and", and the rest get ", ".
	 */
	private String getNameComponent(String type, String value, int numAttributes, int numAttributesDisplayed)
	{
		if (numAttributesDisplayed == 0)
		{
			return(" a "+type+" of "+value);
		}
		else if (numAttributesDisplayed == numAttributes-1)
		{
			if (numAttributes == 1)
			{
				return(" a "+type+" of "+value);
			}
			else
			{
				return(", and a "+type+" of "+value);
			}
		}
		else
		{
			return(", a "+type+" of "+value);
		}
	}


	/**
	 * All seven fields must match; extension is passed to CompareUtil with an extra true flag,
	 * unlike the other strings.
	 */
	public boolean equals(long cmpsize, long cmpcrc, String cmpname, String cmpdigest, long cmptime, String cmpextension, String cmppath)
	{
		if (size != cmpsize) return false;
		if (crc != cmpcrc) return false;
		if (lastModifiedTime != cmptime) return false;
		
		if (!CompareUtil.equals(name, cmpname)) return false;
		if (!CompareUtil.equals(digest, cmpdigest)) return false;
		if (!CompareUtil.equals(extension, cmpextension, true)) return false;
		if (!CompareUtil.equals(path, cmppath)) return false;
		return true;
	}
	
	public boolean equals(Object o)
	{
		// 0: not equal, 1: equal, otherwise compare the fields
		int fundamentalsStatus = CompareUtil.compareFundamentals(this, o, true);
		if (fundamentalsStatus == 0) return false;
		if (fundamentalsStatus == 1) return true;

		DuplicateGroup dg = (DuplicateGroup)o;
		// Groups of a different kind, or a file against a folder, never compare equal;
		// displayPath, files and subgroups play no part in the comparison.
		if ((isFileGroup != dg.isFileGroup) || (isFile != dg.isFile)) return false;
		return equals(dg.size, dg.crc, dg.name, dg.digest, dg.lastModifiedTime, dg.extension, dg.path);
	}

	public int getNumResultsAsXML()
		throws IOException
	{
		// Sums one step for this group's element, the subgroups' total and one per stored file
		// entry.
		int numResults = 1;
		numResults += subGroups.getNumResultsAsXML();
		numResults += files.size();
		return(numResults);
	}
	
	public int getResultsAsXML(Writer writer, int indentLevel, ProgressMonitor monitor, int progressValue)
		throws IOException
	{
		// A cancelled monitor ends the export at this group and returns the progress unchanged, so
		// nothing of this group is written.
		if (monitor.isCanceled()) return progressValue;

		String indentString = StringUtils.repeatString("  ", indentLevel);
		String indentStringPlus1 = StringUtils.repeatString("  ", indentLevel+1);
		String indentStringPlus2 = StringUtils.repeatString("  ", indentLevel+2);
		// Attribute groups write only the attributes that are set; name, path and extension go
		// through replaceXMLcharacters, while the numbers and the digest are written as they are.
		if (!isFileGroup)
		{
			writer.write(indentString+"<DuplicateGroup");
			if (size != -1)
			{
				writer.write(" size=\""+size+"\"");
			}
			if (crc != -1)
			{
				writer.write(" checksum=\""+crc+"\"");
			}
			if (name != null)
			{
				writer.write(" name=\""+StringUtils.replaceXMLcharacters(name)+"\"");
			}
			if (digest != null)
			{
				writer.write(" digest=\""+digest+"\"");
			}
			if (path != null)
			{
				writer.write(" path=\""+StringUtils.replaceXMLcharacters(path)+"\"");
			}
			if (extension != null)
			{
				writer.write(" extension=\""+StringUtils.replaceXMLcharacters(extension)+"\"");
			}
			if (lastModifiedTime != -1)
			{
				writer.write(" time=\""+lastModifiedTime+"\"");
			}
			writer.write(">"+StringUtils.lineSeparator);
		}
		else
		{
			writer.write(indentString+"<DuplicateGroup path=\""+StringUtils.replaceXMLcharacters(path)+"\">"+StringUtils.lineSeparator);
		}
		progressValue++;
		monitor.setProgress(progressValue);
	
		// Subgroup elements are nested before this group's Files element; progress advances once
		// per group element and once per file written.
		progressValue = subGroups.getResultsAsXML(writer, indentLevel+1, monitor, progressValue);
		if (this.files.size() != 0)
		{
			writer.write(indentStringPlus1+"<Files>"+StringUtils.lineSeparator);
			// Uses getFiles, so a file group's own path is left out of its Files element.
			AbstractFileAdapterList files = getFiles();
			for (int i=0; i<files.size(); i++)
			{
				AbstractFileAdapter curProxy = files.get(i);
				writer.write(indentStringPlus2+"<File path=\""+StringUtils.replaceXMLcharacters(curProxy.getFullPath())+"\"/>"+StringUtils.lineSeparator);
				progressValue++;
				monitor.setProgress(progressValue);
			}
			writer.write(indentStringPlus1+"</Files>"+StringUtils.lineSeparator);
		}
		
		writer.write(indentString+"</DuplicateGroup>"+StringUtils.lineSeparator);
		return progressValue;
	}


	public void saveCSV(Writer writer)
		throws IOException
	{
	    // Writes only this group's own files and does not visit subgroups. Embedded quotes in the
	    // name and path are doubled, as CSV quoting requires; a row looks like "File
	    // 1","a.txt","/x/a.txt".
	    int numDuplicates = getNumDuplicates();
	    if (numDuplicates >= 1)
	    {
	        // Only save files from a group when it has a duplicate
			AbstractFileAdapterList files = getFiles();
			for (int i=0; i<files.size(); i++)
			{
				AbstractFileAdapter curProxy = files.get(i);
				writer.write("\"File "+(i+1)+"\",\""+StringUtils.replaceAll(curProxy.getDisplayName(), "\"", "\"\"", false, false)+"\",\""+StringUtils.replaceAll(curProxy.getFullPath(), "\"", "\"\"", false, false)+"\""+StringUtils.lineSeparator);
			}
	    }
	}

	public void sort(int groupSortMethod, int fileSortMethod)
	{
		// 0 and 1: by date in either direction, 2: by full path
		if (fileSortMethod == 0)
			files.sortByDate(true);
		else if (fileSortMethod == 1)
			files.sortByDate(false);
		else if (fileSortMethod == 2)
			files.sortByFullPath();
		// File sort codes other than the three above leave the file list in its current order;
		// both codes are passed on so the whole tree below is sorted the same way.
		subGroups.sort(groupSortMethod, fileSortMethod);
	}
	
}
