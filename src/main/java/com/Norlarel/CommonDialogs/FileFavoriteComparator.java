/*
 * Orders favorites for the table's sort in one of three modes, chosen by an int that can be
 * changed after construction. Path mode uses the adapter's own path comparison. Last-used mode
 * puts the most recent first by swapping the operands. Any other value sorts by use count, highest
 * first, and breaks ties by recency.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.Comparator;

public class FileFavoriteComparator
    implements Comparator
{
    public static final int COMPARE_BY_PATH = 0;
    public static final int COMPARE_BY_LAST_USED = 1;
    public static final int COMPARE_BY_FREQUENCY = 2;
    private int comparisonType;

    public FileFavoriteComparator(int comparisonType)
    {
        this.comparisonType = COMPARE_BY_PATH;
        this.comparisonType = comparisonType;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public void finalize()
    {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public int getComparisonType()
    {
        return comparisonType;
    }

    public void setComparisonType(int comparisonType)
    {
        this.comparisonType = comparisonType;
    }

    public int compare(Object o1, Object o2)
    {
        FileFavorite favorite1 = (FileFavorite)o1;
        FileFavorite favorite2 = (FileFavorite)o2;
        if(comparisonType == 0)
            return favorite1.path.comparePaths(favorite2.path);
        if(comparisonType == 1)
            return favorite2.lastUsed.compareTo(favorite1.lastUsed);
        // Operands are swapped for descending order: counts 5 and 2 put the 5 first, and equal
        // counts fall through to the date comparison below.
        int compareResult = (new Integer(favorite2.timesUsed)).compareTo(new Integer(favorite1.timesUsed));
        if(compareResult == 0)
            return favorite2.lastUsed.compareTo(favorite1.lastUsed);
        else
            return compareResult;
    }
}
