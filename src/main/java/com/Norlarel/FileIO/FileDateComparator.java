/*
 * Orders file adapters by last-modified time, with the direction fixed once in the constructor and
 * applied by flipping the sign of each result. Each construction and finalization is reported to
 * ObjectAllocationMonitor.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.Comparator;

public class FileDateComparator implements Comparator {

   private boolean sortAscending;
   
    public FileDateComparator(boolean mySortAscending) {
        ObjectAllocationMonitor.objectAllocated(getClass());
        sortAscending = mySortAscending;
    }
    
    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    public int compare(Object o1, Object o2) {

        // Both arguments must be AbstractFileAdapter instances; anything else, including null,
        // raises IllegalArgumentException before any cast is tried.
        if(!(o1 instanceof AbstractFileAdapter))
            throw new IllegalArgumentException("Must compare FileAdapter " + 
                "or FileAdapterProxy");
        long time1 = ((AbstractFileAdapter)o1).getLastModifiedTime();
        
        if(!(o2 instanceof AbstractFileAdapter))
            throw new IllegalArgumentException("Must compare FileAdapter " +
               "or FileAdapterProxy");
        long time2 = ((AbstractFileAdapter)o2).getLastModifiedTime();
        
        long timeStampDifference = time1 - time2;
         
        int result = 0;
        // The long difference is reduced to -1, 0 or 1 instead of being cast to int, which would
        // lose its high bits: times 5000 and 2000 give 3000, so 1 when ascending and -1 when
        // descending.
        if(timeStampDifference == 0) {
            result = 0;
        } else if(timeStampDifference < 0) {
            result = -1;
        } else if(timeStampDifference > 0) {
            result = 1;
        }

        if(sortAscending) 
            return result;
        
        return -result;
    }
    
}
