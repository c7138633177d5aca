package com.Norlarel.DuplicateHunter;

import com.Norlarel.FileIO.AdvancedFileAdapterFilter;
import com.Norlarel.Options.SavedOption;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Describes a set of options that are specific to the criteria used
 * to hunt duplicates.
 * 
 */

public class DuplicateHunterOptions extends SavedOption
   implements Cloneable
{
   /**
    * These defaults apply until a load replaces them: sub folders searched, and files grouped by
    * CRC and size only.
    */
   private boolean processSubFolders = true;
   private boolean processZipFiles = false;
   private boolean groupByCRC = true;
   private boolean groupByName = false;
   private boolean groupBySize = true;
   private boolean groupByDigest = false;
   private boolean performBinaryCheck = false;
   private boolean groupByPath = false;
   private boolean groupByExtension = false;
   private boolean groupByTime = false;
   private boolean includeUniqueFilesInResults = false;

   /**
    * Stored in the inherited type field to mark options of this kind.
    */
   public final static String duplicateHuntOptionType = "DuplicateHunt";
   /**
    * Owned by this object; clone() gives each copy its own filter.
    */
   private AdvancedFileAdapterFilter filter =
      new AdvancedFileAdapterFilter();
   
   /** Constructor For This Object */

   public DuplicateHunterOptions()
   {
      super();
      // type and name are inherited from SavedOption; the name is the default label for this
      // option set.
      type = duplicateHuntOptionType;
      name = "Exact Duplicates Using Checksum";
      ObjectAllocationMonitor.objectAllocated(getClass());
   }

   /** This method is called when the object is about to be garbage collected. */

   public void finalize() throws Throwable
   {
      super.finalize();
      // Pairs with the allocation count taken in the constructor.
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /**
    * Returns a boolean indicating whether sub folders
    * should be searched.
    */
   public synchronized boolean getProcessSubFolders()
   {
      // The accessors are synchronized on this object so that reads and writes from different
      // threads see a consistent value.
      return processSubFolders;
   }
   
   /**
    * Sets a boolean indicating whether sub folders
    * should be searched.
    */
   public synchronized void setProcessSubFolders(boolean processSubFolders)
   {
      this.processSubFolders = processSubFolders;
   }

   /**
    * Returns a boolean indicating whether zip file
    * contents should be searched.
    */
   public synchronized boolean getProcessZipFiles()
   {
      return processZipFiles;
   }
   
   /**
    * Sets a boolean indicating whether zip file
    * contents should be searched.
    */
   public synchronized void setProcessZipFiles(boolean processZipFiles)
   {
      this.processZipFiles = processZipFiles;
   }

   /**
    * Returns a boolean indicating whether files should
    * be grouped by CRC.
    */
   public synchronized boolean getGroupByCRC()
   {
      return groupByCRC;
   }
   
   /**
    * Sets a boolean indicating whether files should
    * be grouped by CRC.
    */
   public synchronized void setGroupByCRC(boolean groupByCRC)
   {
      this.groupByCRC = groupByCRC;
   }

   /**
    * Returns a boolean indicating whether files should
    * be grouped by name.
    */
   public synchronized boolean getGroupByName()
   {
      return groupByName;
   }
   
   /**
    * Sets a boolean indicating whether files should
    * be grouped by name.
    */
   public synchronized void setGroupByName(boolean groupByName)
   {
      this.groupByName = groupByName;
   }

   /** Gets a boolean indicating whether files should be grouped by size */

   public synchronized boolean getGroupBySize()
   {
      return groupBySize;
   }

   /** Sets a boolean indicating whether files should be grouped by size */

   public synchronized void setGroupBySize(boolean groupBySize)
   {
      this.groupBySize = groupBySize;
   }

   /** Gets a boolean indicating whether files should be grouped by a digest value */

   public synchronized boolean getGroupByDigest()
   {
      return groupByDigest;
   }

   /** Sets a boolean indicating whether files should be grouped by a digest value */

   public synchronized void setGroupByDigest(boolean groupByDigest)
   {
      this.groupByDigest = groupByDigest;
   }

   /**
    * Returns a boolean indicating whether a binary check
    * should be performed.
    */
   public synchronized boolean getPerformBinaryCheck()
   {
      return performBinaryCheck;
   }
   
   /**
    * Sets a boolean indicating whether a binary check
    * should be performed.
    */
   public synchronized void setPerformBinaryCheck(
                      boolean performBinaryCheck)
   {
      this.performBinaryCheck = performBinaryCheck;
   }

   /**
    * Returns a boolean indicating whether files should
    * be grouped by path.
    */
   public synchronized boolean getGroupByPath()
   {
      return groupByPath;
   }
   
   /**
    * Sets a boolean indicating whether files should
    * be grouped by path.
    */
   public synchronized void setGroupByPath(boolean groupByPath)
   {
      this.groupByPath = groupByPath;
   }

   /**
    * Returns a boolean indicating whether files should
    * be grouped by extension.
    */
   public synchronized boolean getGroupByExtension()
   {
      return groupByExtension;
   }
   
   /**
    * Sets a boolean indicating whether files should
    * be grouped by extension.
    */
   public synchronized void setGroupByExtension(boolean groupByExtension)
   {
      this.groupByExtension = groupByExtension;
   }

   /** Gets a boolean indicating whether files should be grouped by time */

   public synchronized boolean getGroupByTime()
   {
      return groupByTime;
   }

   /** Sets a boolean indicating whether files should be grouped by time */

   public synchronized void setGroupByTime(boolean groupByTime)
   {
      this.groupByTime = groupByTime;
   }

   /**
    * Returns a boolean indicating whether files that are
    * unique should be included in the displayed results.
    */
   public synchronized boolean getIncludeUniqueFilesInResults()
   {
      return includeUniqueFilesInResults;
   }
   
   /**
    * Sets a boolean indicating whether files that are
    * unique should be included in the displayed results.
    */
   public synchronized void setIncludeUniqueFilesInResults(
                               boolean includeUniqueFilesInResults)
   {
      this.includeUniqueFilesInResults = includeUniqueFilesInResults;
   }

   /** Sets the specified file filter in the options. */

   public synchronized void setFilter(AdvancedFileAdapterFilter filter)
   {
      // The filter is stored as given, so the caller and these options then share that instance.
      this.filter = filter;
   }

   /** Returns the current file filter for the options. */

   public synchronized AdvancedFileAdapterFilter getFilter()
   {
      return filter;
   }

   /** Saves the user's preferences. */

   public void savePreferences(Preferences prefs)
   {
      // These Preferences keys start with a capital letter, unlike the Properties keys in
      // updateProperties. Renaming either set makes values that were saved earlier unreadable.
      prefs.putBoolean("ProcessSubFolders", processSubFolders);
      prefs.putBoolean("ProcessZipFiles", processZipFiles);
      prefs.putBoolean("PerformBinaryCheck", performBinaryCheck);
      prefs.putBoolean("GroupByCRC", groupByCRC);
      prefs.putBoolean("GroupByDigest", groupByDigest);
      prefs.putBoolean("GroupByName", groupByName);
      prefs.putBoolean("GroupBySize", groupBySize);
      prefs.putBoolean("GroupByPath", groupByPath);
      prefs.putBoolean("GroupByExtension", groupByExtension);
      prefs.putBoolean("GroupByTime", groupByTime);
      prefs.putBoolean("IncludeUniqueFilesInResults",
                        includeUniqueFilesInResults);
      // The filter writes its own entries into the same Preferences node.
      filter.savePreferences(prefs);
   }

   /** Loads the user's saved preferences. */

   public void loadPreferences(Preferences prefs)
   {
      // Each current value serves as the default, so a key that was never saved leaves its field
      // unchanged.
      processSubFolders = prefs.getBoolean("ProcessSubFolders", processSubFolders);
      processZipFiles = prefs.getBoolean("ProcessZipFiles", processZipFiles);
      performBinaryCheck = prefs.getBoolean("PerformBinaryCheck", performBinaryCheck);
      groupByCRC = prefs.getBoolean("GroupByCRC", groupByCRC);
      groupByDigest = prefs.getBoolean("GroupByDigest", groupByDigest);
      groupByName = prefs.getBoolean("GroupByName", groupByName);
      groupBySize = prefs.getBoolean("GroupBySize", groupBySize);
      groupByPath = prefs.getBoolean("GroupByPath", groupByPath);
      groupByExtension = prefs.getBoolean("GroupByExtension", groupByExtension);
      groupByTime = prefs.getBoolean("GroupByTime", groupByTime);
      includeUniqueFilesInResults = prefs.getBoolean("IncludeUniqueFilesInResults",
                                     includeUniqueFilesInResults);
      // The filter reads its own entries from the same node.
      filter.loadPreferences(prefs);
   }

   /** Gets the data from a saved option in property form. */

   public void updateProperties(Properties props)
   {
      // These keys must match the ones read back in updateFromProperties.
      props.setProperty("processSubFolders", Boolean.toString(processSubFolders));
      props.setProperty("processZipFiles", Boolean.toString(processZipFiles));
      props.setProperty("groupByCRC", Boolean.toString(groupByCRC));
      props.setProperty("groupByName", Boolean.toString(groupByName));
      props.setProperty("groupBySize", Boolean.toString(groupBySize));
      props.setProperty("groupByDigest", Boolean.toString(groupByDigest));
      props.setProperty("performBinaryCheck", Boolean.toString(performBinaryCheck));
      props.setProperty("groupByPath", Boolean.toString(groupByPath));
      props.setProperty("groupByExtension", Boolean.toString(groupByExtension));
      props.setProperty("groupByTime", Boolean.toString(groupByTime));
      props.setProperty("includeUniqueFilesInResults",
         Boolean.toString(includeUniqueFilesInResults));
      filter.updateProperties(props);
   }

   /** Updates an option from a set of properties. */

   public void updateFromProperties(Properties props)
   {
      // Missing keys fall back to the current value. Any stored text other than "true", in any
      // letter case, becomes false.
      processSubFolders = Boolean.valueOf(props.getProperty("processSubFolders", Boolean.toString(processSubFolders))).booleanValue();
      processZipFiles = Boolean.valueOf(props.getProperty("processZipFiles", Boolean.toString(processZipFiles))).booleanValue();
      groupByCRC = Boolean.valueOf(props.getProperty("groupByCRC", Boolean.toString(groupByCRC))).booleanValue();
      groupByName = Boolean.valueOf(props.getProperty("groupByName", Boolean.toString(groupByName))).booleanValue();
      groupBySize = Boolean.valueOf(props.getProperty("groupBySize", Boolean.toString(groupBySize))).booleanValue();
      groupByDigest = Boolean.valueOf(props.getProperty("groupByDigest", Boolean.toString(groupByDigest))).booleanValue();
      performBinaryCheck = Boolean.valueOf(props.getProperty("performBinaryCheck",
         Boolean.toString(performBinaryCheck))).booleanValue();
      groupByPath = Boolean.valueOf(props.getProperty("groupByPath", Boolean.toString(groupByPath))).booleanValue();
      groupByExtension = Boolean.valueOf(props.getProperty("groupByExtension", Boolean.toString(groupByExtension))).booleanValue();
      groupByTime = Boolean.valueOf(props.getProperty("groupByTime", Boolean.toString(groupByTime))).booleanValue();
      includeUniqueFilesInResults = Boolean.valueOf(props.getProperty("includeUniqueFilesInResults",
         Boolean.toString(includeUniqueFilesInResults))).booleanValue();
      // The filter reads its own entries from the same Properties.
      filter.updateFromProperties(props);
   }

   /** Gets this object as HTML. */

   public void getAsHTML(BufferedWriter writer) throws IOException
   {
      // Writes one entry per option in a fixed order; the filter is not included.
      writer.write(getHTMLForTrueFalseOption("Process Sub Folders", processSubFolders));
      writer.write(getHTMLForTrueFalseOption("Process Zip Files", processZipFiles));
      writer.write(getHTMLForTrueFalseOption("Group By CRC", groupByCRC));
      writer.write(getHTMLForTrueFalseOption("Group By Name", groupByName));
      writer.write(getHTMLForTrueFalseOption("Group By Size", groupBySize));
      writer.write(getHTMLForTrueFalseOption("Group By Digest", groupByDigest));
      writer.write(getHTMLForTrueFalseOption("Perform Binary Check", performBinaryCheck));
      writer.write(getHTMLForTrueFalseOption("Group By Path", groupByPath));
      writer.write(getHTMLForTrueFalseOption("Group By Extension", groupByExtension));
      writer.write(getHTMLForTrueFalseOption("Group By Time", groupByTime));
      writer.write(getHTMLForTrueFalseOption("Include Unique Files In Results",
                                             includeUniqueFilesInResults));
   }

   /**
    * Returns a clone of this object.
    * 
    */
   public synchronized Object clone() throws CloneNotSupportedException
   {
      // super.clone() copies fields shallowly, so without a separate filter clone both objects
      // would share and change one filter.
      DuplicateHunterOptions copy = (DuplicateHunterOptions)super.clone();
      copy.setFilter((AdvancedFileAdapterFilter)filter.clone());
      return copy;
   }   
}
