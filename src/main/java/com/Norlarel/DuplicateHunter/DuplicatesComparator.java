/*
 * Orders DuplicateGroup objects for DuplicateGroupList.sort(boolean), which builds one with its
 * mode flag and hands it to Arrays.sort over the filled part of the list. If either group is a
 * file group, paths alone decide. Otherwise the constructor flag picks either total file count,
 * largest first, or a chain of key properties compared in turn. Construction and finalization
 * report to ObjectAllocationMonitor so live instances can be counted.
 */
package com.Norlarel.DuplicateHunter;

import com.Norlarel.Util.CompareUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.Comparator;

/**
 * Compares duplicate groups either by number of files or by their key properties.
 * 
 */

public class DuplicatesComparator implements Comparator
{
   // Keep Track Of Sort Option
   private boolean sortByNumDuplicates = true;

   /**
    * Constructor For This Object.
    * 
    */
   public DuplicatesComparator(boolean sortOption)
   {
      super();

      // The constructor argument always replaces the field's default of true, so the mode is fixed
      // for the comparator's lifetime.
      sortByNumDuplicates = sortOption;
      ObjectAllocationMonitor.objectAllocated(getClass());
   }

   /** This method is called when the object is about to be garbage collected. */

   public void finalize() throws Throwable
   {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /** Compares two objects. */

   public int compare(Object group1, Object group2)
   {
      // Entry point used by Arrays.sort; any argument that is not a DuplicateGroup fails the cast
      // with ClassCastException.
      return compare((DuplicateGroup)group1,
                     (DuplicateGroup)group2);
   }

   /** Compares two duplicate groups. */

   public int compare(DuplicateGroup group1, DuplicateGroup group2)
   {
      // File groups are compared by path only
      if (group1.isFileGroup() || group2.isFileGroup())
      {
         // One file group is enough to switch to path order, even when the other argument is a
         // normal group.
         return CompareUtil.compareStrings(group1.getPath(), group2.getPath(), true);
      }

      // If sorting by the number of duplicates in the group
      if (sortByNumDuplicates)
      {
         // The arguments are swapped so the order is reversed, for example a group totalling 5
         // files sorts ahead of one totalling 3.
         return CompareUtil.compareInts(group2.getTotalNumFiles(), group1.getTotalNumFiles());
      }
      else
      {
         // Keys run in the order path, extension, size, CRC, digest, name, then last modified
         // time. Each later key only breaks ties left by all the earlier ones.
         int curComparison = CompareUtil.compareStrings(group1.getPath(), group2.getPath(), true);            
         if (curComparison == 0)
         {
            curComparison = CompareUtil.compareStrings(group1.getExtension(), group2.getExtension(), true);
            if (curComparison == 0)
            {
               curComparison = CompareUtil.compareLongs(group1.getSize(), group2.getSize());
               if (curComparison == 0)
               {
                  curComparison = CompareUtil.compareLongs(group1.getCRC(), group2.getCRC());

                  if (curComparison == 0)
                  {
                     curComparison = CompareUtil.compareStrings(group1.getDigest(), group2.getDigest(),
                                                                false);

                     if (curComparison == 0)
                     {
                        curComparison = CompareUtil.compareStrings(group1.getName(), group2.getName(),
                                                                   true);
                        if (curComparison == 0)
                        {
                           return CompareUtil.compareLongs(group1.getLastModifiedTime(),
                                                           group2.getLastModifiedTime());
                        }
                        else
                        {
                            return curComparison;
                        }
                     }
                     else
                     {
                         return curComparison;
                     }
                  }
                  else
                  {
                      return curComparison;
                  }
               }
               else
               {              
                   return curComparison;
               }
            }
            else
            {
                 return curComparison;
            }
         }
         else
         {
             return curComparison;
         }
      }
   }
}
