package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SystemUtil;

import java.io.File;
import java.io.IOException;

/** Implementation of FileAdapterLocalFile for Un*x/Linux implementations.
 */
public class FileAdapterNix
extends FileAdapterLocalFile implements Comparable, FileChangeListener {
    
    private static final boolean debugLinkCreation = false;
    
    protected FileAdapterNix(String filename) {
        super(filename);
        ObjectAllocationMonitor.objectAllocated(getClass());
    }
    
    /** creates a new file adapter for the given java.io.File object */
    protected FileAdapterNix(File sourceFile, boolean isRoot) {
        super(sourceFile, isRoot);
        ObjectAllocationMonitor.objectAllocated(getClass());
    }
    
    public void finalize()
        throws java.lang.Throwable {
        
        // The superclass finalizer runs before the instance is reported deallocated. This pairs
        // with objectAllocated in each constructor.
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    /** Copies the directory without copying its attributes, whatever setAttributes says.
     */
    public boolean copyDirectory(AbstractFileAdapter oldDirectoryName,boolean copyContents,
    boolean setTimeStamp, boolean setAttributes)
    throws IOException{
        // setAttributes is always replaced by false, so attributes are never copied for
        // directories on this platform.
        return super.copyDirectory(oldDirectoryName, copyContents, setTimeStamp, false);
    }
    
    /** Create a file system alias (known as a symlink on *nix and a shortcut on Windows)
     * that points to this file.
     *
     * @param name full path of link to create.
     *
     * @return boolean result of link creation
     * @see FileAdapterLocalFile#createLink
     */
    public boolean createLink(String name) throws IOException {
        String results = SystemUtil.executeCommand(
        new String[] {"ln", "-s", this.toString(), name});
        
        // Success means ln printed nothing. Any output, even a warning, counts as failure.
        if (results.length() == 0)
            return true;
        else {
            return false;
        }
    }
    
}
