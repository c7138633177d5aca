package com.Norlarel.DuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.ProgressMonitor;

/**
 * A simple list of duplicate groups accessed by index.
 * This class is not thread safe so caution must be observed
 * with its use in a multi-threaded program.
 * 
 */

public class DuplicateGroupList
{
   /**
    * Slots 0 to size-1 hold the groups; slots from size up to the array length are spare capacity
    * and are never read by the loops below.
    */
   private DuplicateGroup[] list = new DuplicateGroup[10];
   private int size = 0;
   /**
    * Mark the list as already in one of the two orders so a repeated sort can be skipped; every
    * method that adds, removes or replaces a group clears both.
    */
   private boolean sortedByNumDuplicates = false;
   private boolean sortedBySizeCRCName = false;
   private int groupSortMethod = 0;
   
   // Constants used to sort in particular ways
   public static final int SORT_BY_NUM_DUPLICATES = 0;
   /**
    * Only SORT_BY_NUM_DUPLICATES is tested for; any other value sorts this list by its key
    * properties.
    */
   public static final int SORT_BY_SIZE_NAME_CRC = 1;

   /** Constructor For This Object */

   public DuplicateGroupList()
   {
      ObjectAllocationMonitor.objectAllocated(getClass());
   }

   public DuplicateGroupList(int initialCapacity)
   {
      // A capacity of zero is allowed, and the first add then grows the array to 1; a negative
      // value throws NegativeArraySizeException.
      list = new DuplicateGroup[initialCapacity];
      ObjectAllocationMonitor.objectAllocated(getClass());
   }

   /** This method is called when the object is about to be garbage collected. */

   public void finalize() throws Throwable
   {
      super.finalize();
      // Pairs with the allocation count taken in the constructor so the monitor can track live
      // instances.
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /**
    * Gets the number of elements in the list.
    * 
    */
   public int size()
   {
      return size;
   }

   /**
    * Add an item to the end of the list
    * 
    */
   public void add(DuplicateGroup adapter)
   {
      // Grow before writing, since list[size] must already be a valid slot.
      ensureCapacity(size + 1);
      list[size] = adapter;
      size++;

      // Adding invalidates the sorted order
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
   }

   /**
    * Add an item to the list at a particular index
    * 
    */
   public void add(int index, DuplicateGroup adapter)
   {
      // Room must exist before the shift, which moves size - index entries one place right; index
      // may range from 0 to size.
      ensureCapacity(size + 1);
      System.arraycopy(list, index, list, index + 1, size -
         index);
      list[index] = adapter;
      size++;

      // Adding invalidates the sorted order
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
   }

   /**
    * Add multiple items to the list.
    * 
    */
   public void addAll(Collection c)
   {
      // Capacity is reserved for c.size() entries up front so the loop never grows the array.
      ensureCapacity(size + c.size());
      int i = 0;
      for (Iterator iter=c.iterator(); iter.hasNext(); i++)
      {
         list[size + i] = (DuplicateGroup)iter.next();
      }
      size += c.size();

      // Adding invalidates the sorted order
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
   }

   /**
    * Add multiple items to the list.
    * 
    */
   public void addAll(DuplicateGroupList c)
   {
      ensureCapacity(size + c.size());
      for (int i = 0; i < c.size(); i++)
      {
         list[size + i] = c.get(i);
      }
      size += c.size();

      // Adding invalidates the sorted order
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
   }

   /**
    * Increases the capacity of the list. This method is
    * typically invoked with methods that add items.
    * 
    */
   private void ensureCapacity(int minCapacity)
   {
      if (list == null)
      {
         // This guard covers a null array; a zero-length array from trimToSize takes the other
         // branch instead.
         list = new DuplicateGroup[minCapacity];
      }
      else
      {
         int oldCapacity = list.length;
         if (minCapacity > oldCapacity)
         {
            // Doubling keeps repeated adds cheap, for example 10 slots needing 11 become 20, while
            // max() covers bulk adds and empty arrays, for example 0 slots needing 1 become 1.
            int newCapacity = Math.max((oldCapacity * 2), minCapacity);
            DuplicateGroup[] tempList = list;
            list = new DuplicateGroup[newCapacity];
            // Only the first size entries are copied, because the rest are spare.
            System.arraycopy(tempList, 0, list, 0, size);
         }
      }
   }

   /**
    * Used to retrieve items from this list when
    * sequentially looping over them by index.
    * 
    * @see #size()
    */
   public DuplicateGroup get(int index)
   {
      return list[index];
   }

   /**
    * Sorts the list and the lists within the list.
    *
    */
   public void sort(int groupSortMethod, int fileSortMethod)
   {
      // Sort this list
      sort((groupSortMethod==SORT_BY_NUM_DUPLICATES));   

      // Now sort the file lists of the sub groups 
      for (int i = 0; i < size; i++)
      {
         // Each child is sorted after this list, and it receives both sort methods.
         list[i].sort(groupSortMethod, fileSortMethod);
      }
   }

   /**
    * Sorts the list.
    *
    */
   public void sort(boolean sortByNumDuplicates)
   {
      // Any failure while sorting is shown in an error dialog instead of reaching the caller.
      try
      {
         // If the list does not need to be sorted then return
         if ((sortByNumDuplicates && sortedByNumDuplicates) ||
             (!sortByNumDuplicates && sortedBySizeCRCName))
         {
            return;
         }
         else
         {
            DuplicatesComparator comparator =
               new DuplicatesComparator(sortByNumDuplicates);
            sort(comparator);
         }
      }
      catch (Throwable e)
      {
          ErrorDialog.showException(
            "DuplicateGroupList:sort", e);
      }
   }

   /**
    * Sorts the list using the specified comparator.
    *
    */
   public void sort(Comparator c)
   {
      if (size == 0)
      {
         return;
      }

      // Sort The List
      Arrays.sort(list, 0, size, c);
   }


   /**
    * Returns the index of the specified group. If the specified group is not in the
    * list then -1 will be returned indicating not found.
    * 
    */
   public int indexOf(DuplicateGroup group)
   {
      for (int i = 0; i < size; i++)
      {
         // Uses the argument's equals, so a null group throws; indexOfIdentity matches the same
         // instance only.
         if (group.equals(list[i]))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Returns the index of the specified group. If the specified group is not in the
    * list then -1 will be returned indicating not found.
    * 
    */
   public int indexOfIdentity(DuplicateGroup group)
   {
      for (int i = 0; i < size; i++)
      {
         if (group == list[i])
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Removes a DuplicateGroup at a particular index from the list.
    * 
    */
   public DuplicateGroup remove(int index)
   {
      DuplicateGroup existingObject = list[index];
      // Shifts the size - index - 1 entries after index one place left over the removed one.
      System.arraycopy(list, index + 1, list, index, size - index -
         1);
      size--;
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
      return existingObject;
   }

   /**
    * Replaces an item in the list at a particular index.
    * 
    */
   public DuplicateGroup set(int index, DuplicateGroup newItem)
   {
      DuplicateGroup existingObject = list[index];
      list[index] = newItem;
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
      return existingObject;
   }

   /** Clears all the items out of the list. */

   public void clear()
   {
      if (size == 0)
      {
         return;
      }
      for (int i = 0; i < size; i++)
      {
         list[i] = null;
      }
      size = 0;
      // A fresh array of the default capacity replaces the old one, so a large list gives its
      // memory back.
      list = new DuplicateGroup[10];
      sortedByNumDuplicates = false;
      sortedBySizeCRCName = false;
   }

   /** Gets a group that matches the specified key properties */

   public DuplicateGroup getGroup(long grpsize, long crc, String name, String digest,
                                  long time, String extension, String path)
   {
      for (int i = 0; i < size; i++)
      {
         // Linear scan that returns the first group whose own equals overload accepts these key
         // values, or null if none does.
         if (list[i].equals(grpsize, crc, name,
                            digest, time,
                            extension, path))
         {
            return list[i];
         }
      }
      return null;
   }

   /** Returns true if has a duplicate. */

   public boolean hasDuplicates()
   {
      for (int i = 0; i < size; i++)
      {
         if (list[i].hasDuplicates())
            return true;
      }
      return false;
   }

   /** Returns true if has unique results. */

   public boolean hasUnique()
   {
      for (int i = 0; i < size; i++)
      {
         if (list[i].hasUnique())
            return true;
      }
      return false;
   }
   
   /**
    * Returns the total number of groups which this group contains
    * including those in its child groups.
    * 
    */
   public int getTotalNumSubGroups()
   {
      // This list's own groups count too, then each child adds its nested total.
      int numGroups = size;
      
      for (int i=0; i<size; i++)
      {
         numGroups += list[i].getTotalNumSubGroups();
      }
      
      return numGroups;
   }

   /**
    * Returns the total number of files which this group contains
    * including those in its child groups
    * 
    */
   public int getTotalNumFiles()
   {
      int numFiles = 0;

      for (int i=0; i<size; i++)
      {
         numFiles += list[i].getTotalNumFiles();
      }

      return numFiles;
   }

   /**
    * Assures that every group in this list is consolidated.
    *
    */
   public void consolidate()
   {      
      for (int i=0; i<size; i++)
      {
         list[i].consolidate();
      }      
   }
   
   /** Trims the size if needed */

   public void trimToSize()
   {
      // After this the array has exactly size slots, so the next add must grow it.
      if (size < list.length)
      {
         DuplicateGroup[] tempList = list;
         list = new DuplicateGroup[size];
         System.arraycopy(tempList, 0, list, 0, size);
      }
   }

   //============================================================

   /**
    * Returns an integer indicating the total number of duplicates in this
    * list.
    * 
    */
   public int getNumDuplicates()
   {
      int totalDuplicates = 0;

      for (int i=0; i<size; i++)
      {
         DuplicateGroup curGroup = list[i];
         totalDuplicates += curGroup.getNumDuplicates();
      }

      return totalDuplicates;
   }

   /**
    * Removes the group whose path matches the specified file, searching
    * the sub groups as well if recurse is set.
    * 
    */
   public boolean removeFile(AbstractFileAdapter file, boolean recurse)
   {
      // Walks backwards so that remove(i) only shifts entries that have already been visited;
      // stops at the first group removed.
      for (int i = size() - 1; i >= 0; i--)
      {
         DuplicateGroup curGroup = list[i];
         if (curGroup.getPath() != null)
         {
            if (curGroup.getPath().equals(file.getFullPath()))
            {
               // Remove the group matching the file.
               remove(i);
               return true;
            }
            else if (recurse)
            {
               if (curGroup.removeFile(file, true))
               {
                  return true;
               }
            }
         }
         else if (recurse)
         {
            if (curGroup.removeFile(file, true))
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Removes a group with the specified path
    * 
    */
   public boolean removeGroupByPath(String pathName)
   {
      for (int i = size() - 1; i >= 0; i--)
      {
         DuplicateGroup curGroup = list[i] ;
         if (curGroup.getPath() != null)
         {
            if (curGroup.getPath().equals(pathName))
            {
               remove(i);
               return true;
            }
            else if (curGroup.removeGroupByPath(pathName))
            {
               return true;
            }
         }
         else
         {
            if (curGroup.removeGroupByPath(pathName))
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Removes any files in this group list which are unique.
    *
    */

   public void removeUniqueFiles()
   {
      // Walking backwards keeps the indices still to be visited valid when remove(i) shifts later
      // entries down. Each group is pruned first and then dropped if no duplicates remain.
      for (int i=size-1; i>=0; i--)
      {
         list[i].removeUniqueFiles();

         if (!list[i].hasDuplicates())
         {
            remove(i);         
         }
      }
   }
   
   /**
    * Gets an integer indicating the total number of lines in this list item
    * when output in XML format with all tags on a separate line.
    *
    */
   public int getNumResultsAsXML() throws IOException
   {
      // Each group adds one for itself plus the count from its own children.
      int numResults = size;

      for (int i=0; i<size; i++)
      {
         DuplicateGroup curGroup = list[i];
         numResults += curGroup.getNumResultsAsXML();
      }

      return numResults;
   }

   /**
    * Writes the duplicate groups as XML.
    * 
    * @return An integer indicating the updated current 
    * progress value for the specified progress monitor.
    *
    */
   public int getResultsAsXML(Writer writer, int indentLevel, ProgressMonitor monitor, int progressValue)
      throws IOException
   {
      // If nothing to do then return immediately
      if (size == 0)
      {
         // With no groups, or once the user has cancelled, nothing is written, not even an empty
         // wrapper element, and the progress value comes back unchanged.
         return progressValue;
      }
      if (monitor.isCanceled())
      {
         return progressValue;
      }

      String indentString = StringUtils.repeatString("  ", indentLevel);

      // Write out the opening duplicate groups tag
      writer.write(indentString + "<DuplicateGroups numGroups=\"" +
         size + "\">" + StringUtils.lineSeparator);

      // Loop Over The Groups
      for (int i=0; i<size; i++)
      {
         DuplicateGroup curGroup = list[i];
         // Children write one level deeper and pass the running progress value on from one group
         // to the next.
         progressValue = curGroup.getResultsAsXML(writer, indentLevel + 1, monitor, progressValue);
      }

      // Write out the closing duplicate groups tag
      writer.write(indentString + "</DuplicateGroups>" + StringUtils.lineSeparator);

      return progressValue;
   }

   /**
    * Saves the result as a CSV file.
    *
    */
   public int saveCSV(Writer writer, ProgressMonitor monitor,
                      int progressValue)
      throws IOException
   {
      // Keep a Count of how many groups were written as duplicates
      int numFilesWritten = 0;

      // Loop Over The Groups
      for (int i=0; i<size; i++)
      {
         DuplicateGroup curGroup = list[i];

         // Write out the current group
         int nunDuplicates = curGroup.getNumDuplicates();
         // Only groups with more than one duplicate get a row; labels count rows written, not list
         // positions.
         if (nunDuplicates > 1)
         {
            writer.write("\"Group " + (numFilesWritten+1) +
                         "\"," + nunDuplicates + ",\"" +
                         curGroup.toString() + "\"" +
                         StringUtils.lineSeparator);

            // Increment Number Of Duplicates Written
            numFilesWritten++;

            // Write Out Each Subgroup As Its Own Item
            curGroup.saveCSV(writer);
         }

         // Progress advances once per group, skipped groups included. For example, groups with 3,
         // 1 and 2 duplicates give rows "Group 1" and "Group 2" and add 3 to the progress value.
         progressValue++;
         monitor.setProgress(progressValue);
      }

      return progressValue;
   }
}
