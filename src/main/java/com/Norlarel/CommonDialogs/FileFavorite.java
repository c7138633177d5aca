/*
 * Holds one remembered file location with the time it was last used and its use count, for the
 * favorites table to sort, trim and search. The path hash comes from the lowercased, trimmed full
 * path and is computed once, so lookups can reject most non-matches before comparing paths.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.Date;

public class FileFavorite
{
    public final AbstractFileAdapter path;
    public long pathHash;
    public Date lastUsed;
    public int timesUsed;

    public FileFavorite(AbstractFileAdapter path, Date lastUsed, int timesUsed)
    {
        this.path = path;
        pathHash = path.getFullPath().toLowerCase().trim().hashCode();
        this.lastUsed = lastUsed;
        this.timesUsed = timesUsed;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public void finalize()
        throws Throwable
    {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public boolean equals(Object obj)
    {
        FileFavorite favorite = (FileFavorite)obj;
        if(favorite.pathHash == pathHash)
            return path.equals(favorite.path);
        else
            return false;
    }

    public boolean olderThan(FileFavorite testFavorite)
    {
        if(lastUsed.getTime() < testFavorite.lastUsed.getTime())
            return true;
        else
            return false;
    }

    public boolean newerThan(FileFavorite testFavorite)
    {
        // Ties count as newer, so in a scan a later entry with the same time replaces the current
        // pick.
        if(lastUsed.getTime() >= testFavorite.lastUsed.getTime())
            return true;
        else
            return false;
    }
}
