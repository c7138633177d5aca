package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SystemUtil;
import com.Norlarel.Util.zsLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.DosFileAttributes;

/** Implementation of FileAdapterLocalFile for Windows.
 */
public class FileAdapterWin
extends FileAdapterLocalFile implements Comparable, FileChangeListener {
    
    /** creates a new file adapter for the given java.io.File object */
    protected FileAdapterWin(File sourceFile, boolean isRoot) {
        super(sourceFile, isRoot);
        ObjectAllocationMonitor.objectAllocated(getClass());
    }
    
    public void finalize()
        throws java.lang.Throwable {
        
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    private DosFileAttributes getDosAttributes() {
        try {
            return Files.readAttributes(sourceFile.toPath(), DosFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);
        } catch (Exception e) {
            return null;
        }
    }
    
    /** Determines if the Windows "system" attribute is set */
    public boolean isSystemFile() {
        DosFileAttributes dosAttributes = getDosAttributes();
        return dosAttributes != null && dosAttributes.isSystem();
    }
    
    /** Windows shortcuts (.lnk files) and symbolic links are aliases */
    public boolean isAlias() {
        return sourceFile.getName().toLowerCase().endsWith(".lnk")
            || Files.isSymbolicLink(sourceFile.toPath());
    }
    
    /**
     * "R" readable, "W" writable, "H" hidden, then "S" for a system file and "A" for archive.
     */
    synchronized public String getAttributeString() {
        StringBuffer attributes = new StringBuffer(super.getAttributeString());
        DosFileAttributes dosAttributes = getDosAttributes();
        if (dosAttributes != null) {
            if (dosAttributes.isSystem()) {
                attributes.append('S');
            }
            if (dosAttributes.isArchive()) {
                attributes.append('A');
            }
        }
        return attributes.toString();
    }
    
    /**
     * Sets the read-only, hidden, system and archive attributes from a string made by
     * getAttributeString.
     */
    public void setAttributes(String attributes) {
        if (getAttributeString().equals(attributes)) {
            return;
        }
        try {
            java.nio.file.Path path = sourceFile.toPath();
            Files.setAttribute(path, "dos:readonly", Boolean.valueOf(attributes.indexOf('W') == -1));
            Files.setAttribute(path, "dos:hidden", Boolean.valueOf(attributes.indexOf('H') != -1));
            Files.setAttribute(path, "dos:system", Boolean.valueOf(attributes.indexOf('S') != -1));
            Files.setAttribute(path, "dos:archive", Boolean.valueOf(attributes.indexOf('A') != -1));
            doDelayedChangeNotification((byte) 8);
        } catch (Exception e) {
            zsLogger.write("unable to setAttributes for file " + toString() + " error " + e);
            super.setAttributes(attributes);
        }
    }
    
    /** Create a Windows shortcut that points to this file.
     *
     * @param name full path of the shortcut to create; ".lnk" is added when missing
     *
     * @return boolean result of link creation
     * @see FileAdapterLocalFile#createLink
     */
    public boolean createLink(String name) throws IOException {
        if (!name.toLowerCase().endsWith(".lnk")) {
            name = name + ".lnk";
        }
        String script = "$s = (New-Object -ComObject WScript.Shell).CreateShortcut('"
            + name.replace("'", "''") + "'); $s.TargetPath = '"
            + this.toString().replace("'", "''") + "'; $s.Save()";
        String results = SystemUtil.executeCommand(
        new String[] {"powershell", "-NoProfile", "-NonInteractive", "-Command", script});
        
        // Success means the command printed nothing.
        return results.length() == 0;
    }
    
}
