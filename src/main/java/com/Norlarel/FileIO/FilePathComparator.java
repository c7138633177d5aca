/*
 * Orders file adapters alphabetically by full path, ignoring case, and reports each instance's
 * construction and finalization to ObjectAllocationMonitor.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.Comparator;

public class FilePathComparator implements Comparator {

    public FilePathComparator() {
        ObjectAllocationMonitor.objectAllocated(getClass());
    }
    
    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    public int compare(Object o1, Object o2) {

        if(!(o1 instanceof AbstractFileAdapter))
            throw new IllegalArgumentException("Must compare FileAdapter " + 
                "or FileAdapterProxy");
        String path1 = ((AbstractFileAdapter)o1).getFullPath();
        
        if(!(o2 instanceof AbstractFileAdapter))
            throw new IllegalArgumentException("Must compare FileAdapter " +
               "or FileAdapterProxy");
        String path2 = ((AbstractFileAdapter)o2).getFullPath();
        
        // Paths that differ only in case, such as "A/B.txt" and "a/b.TXT", compare as 0;
        // non-adapter or null arguments have already thrown IllegalArgumentException above.
        return path1.compareToIgnoreCase(path2);
    }
    
    
}
