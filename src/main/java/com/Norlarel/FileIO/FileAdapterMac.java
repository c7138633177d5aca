/*
 * Adapts a local file on Mac systems so that attribute reads and writes and the creation date go
 * through a per-instance FileForker, falling back to the superclass behaviour when the forker call
 * throws. The File-based constructor flags well-known Unix system directories by path and binds
 * the forker to the file's pathname. The static initializer picks the forker factory class before
 * any instance can call FileForker.MakeOne. Copying delegates to the superclass and then carries
 * the source's Mac file type and creator across, while links are made by running ln -s.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SystemUtil;
import com.Norlarel.Util.zsLogger;
import com.apple.eio.FileManager;

import glguerin.io.FileAccess;
import glguerin.io.FileForker;
import glguerin.io.FileInfo;
import glguerin.io.Pathname;

import java.io.File;
import java.io.IOException;

/** FileAdapter which runs on Mac systems */
public class FileAdapterMac extends FileAdapterLocalFile
implements Comparable, FileChangeListener {
    
    private static final boolean debugAttributes = false;
    private static final boolean debugLinkCreation = true;
    
    private boolean isSystem = false;
    private FileForker forker;
    
    static Class macOSXForkerClass;
    static Class carbonMacOSXForkerClass;
    static Class javaOnlyForkerClass;
    
    /**
     * Leaves forker null, so getAttributeString, setAttributes and getCreationDate throw inside
     * their try blocks and take their superclass fallbacks.
     */
    protected FileAdapterMac(String filename) {
        super(filename);
        
        ObjectAllocationMonitor.objectAllocated(getClass());
        
    }
    
    /** creates a new file adapter for the given java.io.File object */
    protected FileAdapterMac(File sourceFile, boolean isRoot) {
        super(sourceFile, isRoot);
        
        ObjectAllocationMonitor.objectAllocated(getClass());
        
        String fullPath = getFullPath();
        
        // Determines if the path starts with a system directory
        if( fullPath.startsWith("/automount") ||
        fullPath.startsWith("/bin") ||
        fullPath.startsWith("/cores") ||
        fullPath.startsWith("/dev") ||
        fullPath.startsWith("/etc") ||
        fullPath.startsWith("/private") ||
        fullPath.startsWith("/sbin") ||
        fullPath.startsWith("/tmp") ||
        fullPath.startsWith("/usr") ||
        fullPath.startsWith("/var")) {
            
            isSystem = true;
        } else { // Check if name ends with a system directory
            // Catches a directory with one of these names anywhere else, e.g. "/Users/x/tmp" ends
            // with "/tmp", while "/Users/x/mytmp" does not.
            if(fullPath.endsWith("/automount") ||
            fullPath.endsWith("/bin") ||
            fullPath.endsWith("/cores") ||
            fullPath.endsWith("/dev") ||
            fullPath.endsWith("/etc") ||
            fullPath.endsWith("/private") ||
            fullPath.endsWith("/sbin") ||
            fullPath.endsWith("/tmp") ||
            fullPath.endsWith("/usr") ||
            fullPath.endsWith("/var")) {
                
                isSystem = true;
            } else {
                isSystem = false;
            }
        }
        
        // Uses whichever factory class the static initializer registered, since that block runs
        // before any constructor.
        forker = FileForker.MakeOne();
        forker.usePathname(new Pathname(sourceFile));
    }
    
    public void finalize(){
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    public boolean isSystemFile(){
        return isSystem;
    }
    
    /**
     * Builds an optional "H", an optional "L", then three rwx triples read from bits 4/2/1,
     * 32/16/8 and 256/128/64 in that order; e.g. hidden, unlocked, bits 4|2|32 gives "Hrw-r-----".
     */
    public String getAttributeString(){
        try {
            StringBuffer attributes = new StringBuffer();
            
            if(sourceFile.isHidden()){
                attributes.append("H");
            }
            
            // 1048576 is the lock flag, the remaining values are unix permission bits
            FileAccess access = forker.getFileAccess();
            if( access.has(1048576) )
                attributes.append("L");
            else
                attributes.append("");
            
            if( access.has(4) )
                attributes.append("r");
            else
                attributes.append("-");
            
            if( access.has(2) )
                attributes.append("w");
            else
                attributes.append("-");
            
            if( access.has(1) )
                attributes.append("x");
            else
                attributes.append("-");
            
            if( access.has(32) )
                attributes.append("r");
            else
                attributes.append("-");
            
            if( access.has(16) )
                attributes.append("w");
            else
                attributes.append("-");
            
            if( access.has(8) )
                attributes.append("x");
            else
                attributes.append("-");
            
            if( access.has(256) )
                attributes.append("r");
            else
                attributes.append("-");
            
            if( access.has(128) )
                attributes.append("w");
            else
                attributes.append("-");
            
            if( access.has(64) )
                attributes.append("x");
            else
                attributes.append("-");
            
            return attributes.toString();
        } catch (Exception e) {
            // Any failure, including a null forker, yields the superclass attribute string
            // instead.
            return super.getAttributeString();
        }
    }
    
    /**
     * Expects the layout produced by getAttributeString; an "H" is only skipped over, not applied,
     * while "L" sets or clears the lock bit.
     */
    public void setAttributes(String attributes){
        try {
            String currentAttributes = getAttributeString();
            
            // Skips the write and the change notification when nothing would change.
            if(currentAttributes != null && currentAttributes.equals(attributes)){
                return;
            }
            
            int curIndex = 0;
            
            FileAccess access = forker.getFileAccess();
            
            if(attributes.charAt(curIndex) == 'H')
                curIndex++;
            
            // Must be read before curIndex advances, because the same character decides both the
            // lock bit and whether to skip it.
            access.assign((attributes.charAt(curIndex) == 'L'), 1048576);
            if (attributes.charAt(curIndex) == 'L')
                curIndex++;
            
            // A string shorter than the nine permission characters throws
            // StringIndexOutOfBoundsException here, which the catch turns into a log entry and the
            // superclass fallback.
            access.assign((attributes.charAt(curIndex++) == 'r'), 4);
            access.assign((attributes.charAt(curIndex++) == 'w'), 2);
            access.assign((attributes.charAt(curIndex++) == 'x'), 1);
            
            access.assign((attributes.charAt(curIndex++) == 'r'), 32);
            access.assign((attributes.charAt(curIndex++) == 'w'), 16);
            access.assign((attributes.charAt(curIndex++) == 'x'), 8);
            
            access.assign((attributes.charAt(curIndex++) == 'r'), 256);
            access.assign((attributes.charAt(curIndex++) == 'w'), 128);
            access.assign((attributes.charAt(curIndex++) == 'x'), 64);
            
            forker.setFileAccess(access, false);
            
            // Flag 8 is the same change type the snapshot adapter raises after setAttributes.
            doDelayedChangeNotification((byte) 8);
        } catch (Exception e){
            zsLogger.write("unable to setAttributes for file " + toString() + " error " + e);
            super.setAttributes(attributes);
        }
    }
    
    public long getCreationDate(boolean forceRefresh){
        
        try{
            // forceRefresh does not affect the forker path; it is only passed on to the fallback.
            FileInfo info = forker.getFileInfo(false);
            return info.getTimeCreated();
        } catch(Exception e){
            zsLogger.write("unable to getCreationDate for file " + toString() + " error " + e);
            return super.getCreationDate(forceRefresh);
        }
        
    }
    
    /**
     * Copies the file from the sourceFileAdapter, then copies across the Mac file type
     * and creator of the source file.
     *
     * @param sourceFileAdapter the file adapter to copy from
     * @param copyAttributes if true then try to copy the file attributes
     * @return the result of the underlying copy
     * @throws IOException if an error occured during the copy
     */
    public synchronized boolean copy(AbstractFileAdapter sourceFileAdapter, boolean copyAttributes) throws IOException {
        boolean copyResult = super.copy(sourceFileAdapter, copyAttributes);
        
        String sourceFullPath = sourceFileAdapter.getFullPath();
        // Reads type and creator from the source path after the superclass copy, whatever
        // copyResult and copyAttributes are.
        int fileType = FileManager.getFileType(sourceFullPath);
        int fileCreator = FileManager.getFileCreator(sourceFullPath);
        
        String fullPath = getFullPath();
        FileManager.setFileTypeAndCreator(fullPath, fileType, fileCreator);
        
        return copyResult;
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
        // debugLinkCreation is true, so every call logs the request and whether the target exists.
        if (debugLinkCreation) {
            zsLogger.write("Creating link " +
            "name = " + name +
            " sourceFile=" + this);
            
            zsLogger.write("\tsourceFile Exists =  " +
            this.exists(true));
        }
        
        // Runs ln -s with this adapter's toString() as the link target and name as the link path.
        String results = SystemUtil.executeCommand(
        new String[] {"ln", "-s", this.toString(), name});
        
        // Any output from the command, such as an error message, is counted as failure.
        if (results.length() == 0)
            return true;
        else {
            if (debugLinkCreation) {
                zsLogger.write("\tcommandLineResult = " + results);
            }
            return false;
        }
    }
    
    /**
     * Rethrows a missing class as NoClassDefFoundError so that it is an Error, which is what the
     * catch blocks in the static initializer handle.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    
    static {
        // Registers a forker factory only on Macintosh platforms.
        if( SystemUtil.isMacintoshPlatform() ) {
            try {
                // The class fields are still null when this block runs, so each attempt loads its
                // class by name and caches it.
                FileForker.SetFactoryClass( macOSXForkerClass == null
                ? (macOSXForkerClass = classForName("glguerin.io.imp.mac.macosx.MacOSXForker"))
                : macOSXForkerClass );
            }
            catch( Error macOSXError ) {
                try {
                    FileForker.SetFactoryClass( carbonMacOSXForkerClass == null
                    ? (carbonMacOSXForkerClass = classForName("glguerin.io.imp.mac.macosx.CarbonMacOSXForker"))
                    : carbonMacOSXForkerClass );
                }
                catch( Error carbonError ) {
                    // No catch follows this last attempt, so an Error here propagates out of class
                    // initialization.
                    FileForker.SetFactoryClass( javaOnlyForkerClass == null
                    ? (javaOnlyForkerClass = classForName("glguerin.io.imp.gen.JavaOnlyForker"))
                    : javaOnlyForkerClass );
                }
            }
        }
    }
    
}
