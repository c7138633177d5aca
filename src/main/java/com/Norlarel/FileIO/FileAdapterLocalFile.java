package com.Norlarel.FileIO;

import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.Icon;

/**
 * FileAdapter for file found on the local file system.
 */
public class FileAdapterLocalFile extends AbstractFileAdapter implements Comparable, FileChangeListener {

    /**
     * The java.io.File we are representing
     */
    protected final File sourceFile;

    /**
     * Cached full path, returned by getFullPath()
     */
    private String fullPath = null;

    /**
     * Cached values, returned by getName()
     */
    private String displayName = null;

    /**
     * Cached icon, doesn't need to be recreated
     */
    private transient Icon icon = null;

    /**
     * Whether cached state may be used; false for removable media
     */
    private boolean cacheInfo = true;

    /**
     * Determines if this FileAdapter is a root in the FileSystem
     */
    protected boolean isRoot = false;

    /**
     * Determines if this fileAdapter is actually a file
     */
    protected boolean isFile = true;
    private static boolean debugRemoveableMedia = false;

    /**
     * Creates a FileAdapter with the given pathName
     */
    protected FileAdapterLocalFile (String filename) {
        this (new File (filename), false);
    }

    /**
     * Floppy drives are never probed here: type, existence and size are not read, so building the
     * adapter does not touch the drive. Every other item is probed once and its state cached.
     */
    protected FileAdapterLocalFile (File sourceFile, boolean isRoot) {
        this.sourceFile = sourceFile;
        // Items outside the file system have no usable path, so their system display name stands
        // in as the full path.
        if (!AbstractFileAdapterManager.fileSystemView.isFileSystem(sourceFile)) {
            fullPath = AbstractFileAdapterManager.fileSystemView.getSystemDisplayName (sourceFile);
        } else {
            fullPath = sourceFile.getPath();
        }
        displayName = getNameForFile (sourceFile);
        if (!AbstractFileAdapterManager.fileSystemView.isFloppyDrive (sourceFile)) {
            this.isRoot = AbstractFileAdapterManager.fileSystemView.isFileSystemRoot (sourceFile);
            isFile = sourceFile.isFile();
            if (!isFile && exists()) {
                // Existing folders get a trailing separator, e.g. "C:\data" becomes "C:\data\"
                // where file.separator is "\". A root such as "C:\" already ends in one and is
                // left as is.
                if (!fullPath.endsWith("\\") && !fullPath.endsWith("/")) {
                    fullPath = fullPath + System.getProperty ("file.separator");
                }
            }
            updateCurrentState();
        } else {
            // With caching off, exists() and getLastModifiedTime() query the drive on every call,
            // and isRemoveableMedia() always returns true.
            cacheInfo = false;
            isFile = true;
            this.isRoot = true;
        }
    }     // FileAdapterLocalFileConstructor

    /**
     * Removable media skip the check for outside changes, since their cached state is not relied
     * on.
     */
    protected void checkForExternalChanges() {
        if (!isRemoveableMedia()) {
            super.checkForExternalChanges();
        }
    }     // checkForExternalChanges

    /**
     * @return String containing the full path to the file
     */
    public String getFullPath() {
        return this.fullPath;
    }

    /**
     * Returns the name of the file, not including any path information.
     */
    @Override
    public String getName() {
        return this.displayName;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Items outside the file system use their system display name. A root has an empty
     * File.getName(), so its canonical path is used instead, e.g. "/" for new File("/"). The plain
     * path is the fallback if canonicalisation throws.
     */
    public static String getNameForFile (File file) {
        String name = "";
        // initialize
        if (!AbstractFileAdapterManager.fileSystemView.isFileSystem (file)) {
            name = AbstractFileAdapterManager.fileSystemView.getSystemDisplayName (file);
        } else {
            name = file.getName();
            // Fall back to the canonical path if the file has no name (e.g. a root)
            if ((name == null) || (name.length() == 0)) {
                try {
                    name = file.getCanonicalPath();
                } catch (IOException ioe) {
                    name = file.getPath();
                }
            }
        }
        return name;
    }     // getNameForFile

    /**
     * Returns the full path including the "file://" prefix, and possibly also
     * using forward slashes and correct spaces
     *
     * @return the "url" to the file
     */
    public String getURLString() {
        String fileURL = BrowserControl.getFileURL (getFullPath());
        return fileURL;
    }

    /**
     * sourceFile is final, so after a successful rename this adapter still refers to the old path.
     * Its cached state is not refreshed here.
     */
    public boolean renameTo (String newPath) {
        synchronized (ioMonitor) {
            boolean renameResult = sourceFile.renameTo (new File (newPath));
            if (renameResult) {
                doDelayedChangeNotification ((byte) 32);
            }
            return renameResult;
        }
    }     // renameTo

    /**
     * The source argument only labels the caller and does not affect the result. isFile is
     * refreshed first so that isDirectory(false) reflects the current type. A missing file keeps
     * its last known isFile value.
     */
    protected void updateCurrentState (String source) {
        if (sourceFile.exists()) {
            isFile = sourceFile.isFile();
            // Folders are cached with size 0 rather than File.length(), whose value for a
            // directory is unspecified.
            if (isDirectory (false)) {
                cachedSize = 0;
                cachedSizeLong = zeroLong;
            } else {
                cachedSize = sourceFile.length();
                cachedSizeLong = new Long (cachedSize);
            }
            cachedExists = true;
            cachedLastModified = sourceFile.lastModified();
        } else {
            cachedSize = 0;
            cachedSizeLong = zeroLong;
            cachedExists = false;
            cachedLastModified = 0;
        }
    }     // updateCurrentState

    /**
     * Does this file or folder represent a folder?
     *
     * @param openZipFiles If set to true, this won't check if the file is a
     *                     ZipFile is the answer depends on what the user set
     *                     through the user interface
     * @return true if this FileAdapter represents a folder (as tested by
     * java.io.File.isDirectory())
     */
    public boolean isDirectory (boolean openZipFiles) {
        // Only a directory if we are not a file
        return !isFile;
    }

    /**
     * Does this file or folder represent a file?
     *
     * @param openZipFiles If set to true, this won't check if the file is a
     *                     ZipFile is the answer depends on what the user set
     *                     through the user interface
     * @return true if this FileAdapter represents a file (as tested by
     * java.io.File.isFile())
     */
    public boolean isFile (boolean openZipFiles) {
        // Only a file if we say so.
        return isFile;
    }

    /**
     * Does this FileAdapter represent media like a CD that might by
     * removed/re-inserted without our knowing it?
     */
    public boolean isRemoveableMedia() {
        if (debugRemoveableMedia) {
            zsLogger.write ("Checking isRemoveableMedia() for " + fullPath + " cacheInfo=" + cacheInfo + " hashCode=" + hashCode());
        }
        // Once caching is off, the item counts as removable whatever the superclass decides.
        if (!cacheInfo) {
            if (debugRemoveableMedia) {
                zsLogger.write ("returning " + fullPath + "isRemoveableMedia()=true");
            }
            return true;
        }
        return super.isRemoveableMedia();
    }

    /**
     * Returns the size of the file or folder.
     *
     * @param forceRefresh indicates whether or not to force the size to be
     *                     recalculated (helpful for folders)
     * @return the size of the file or folder.
     */
    public long getSize (boolean forceRefresh) {
        // Without a refresh, this returns the size from the last state update, and 0 for folders.
        // Unlike exists(), this is not bypassed when caching is off.
        if (forceRefresh)
            // If the cache is expired
        {
            updateCurrentState ("getSize");
        }
        return cachedSize;
    }

    /**
     * Returns the size of the file or folder.
     *
     * @return Long object representing the size of the file or folder, or null
     * if the size of this object is unknown
     */
    public Long getSizeAsLong() {
        return cachedSizeLong;
    }

    /**
     * Determines if this file is set as a hidden file or not
     */
    public boolean isHiddenFile() {
        // Roots are never reported as hidden.
        if (isRoot) {
            return false;
        }
        return (sourceFile.isHidden());
    }

    /**
     * Determines if this file is set as a System file or not
     */
    public boolean isSystemFile() {
        return false;
    }

    /**
     * Determines if this file represents an item that other FileAdapters
     * alias/point/link to Note that the JDKs return false for all Windows and
     * Unix aliases
     */
    public boolean isAlias() {
        return false;
    }     // isAlias

    /**
     * Determines if this object exists or not
     *
     * @param forceRefresh if set to true, the status will always be refreshed
     * @return true if this FileAdapter's underlying file exists
     */
    public boolean exists (boolean forceRefresh) {
        if (forceRefresh)
            // If the cache is expired
        {
            updateCurrentState ("exists");
        }

        // A refresh still updates the cache, but uncached items answer straight from the disk.
        if (!cacheInfo) {
            return sourceFile.exists();
        }
        return cachedExists;
    }

    /**
     * getLastModifiedTime, needed to know if a file has been changed outside of
     * elfedit
     */
    public long getLastModifiedTime (boolean forceRefresh) {
        if (forceRefresh)
            // If cache has expired
        {
            updateCurrentState ("getLastModifiedTime");
        }

        if (!cacheInfo) {
            return sourceFile.lastModified();
        }

        return cachedLastModified;
    }

    /**
     * Returns true if the setLastModifiedTime will work
     */
    public boolean canSetLastModifiedTime() {
        return true;
    }

    /**
     * The cache takes newTime whether or not the file system accepted it.
     */
    public void setLastModifiedTime (long newTime) {
        sourceFile.setLastModified (newTime);
        cachedLastModified = newTime;
        doDelayedChangeNotification ((byte) 1);
    }

    /**
     * Creates a new String build on the file's attributes "R" for readable "W"
     * for writable "H" for hidden.
     *
     * @return a String representing the file's attributes
     */
    synchronized public String getAttributeString() {
        // Letters are always appended in the order R, W, H, e.g. "RW" for a readable, writable,
        // visible file. setAttributes compares whole strings, so this order matters.
        StringBuffer attributes = new StringBuffer();
        if (sourceFile.canRead()) {
            attributes.append ('R');
        }
        if (sourceFile.canWrite()) {
            attributes.append ('W');
        }
        if (sourceFile.isHidden()) {
            attributes.append ('H');
        }
        return attributes.toString();
    }

    /**
     * Sets the FileAdapter's attributes to the specified string.
     *
     * @see FileAdapterLocalFile#getAttributeString
     */
    public void setAttributes (String attributes) {
        // Don't do anything if the string indicates the same permissions
        String currentAttributes = getAttributeString();
        // The comparison is exact, so "WR" does not match "RW" and falls through to the steps
        // below.
        if (currentAttributes.equals (attributes)) {
            return;
        }

        // We can't set the writable state, only the readonly state
        if (attributes.indexOf ("W") == -1) {
            // Only dropping W takes effect. A string containing W never makes a read-only file
            // writable, and H is never applied, but the change notification is still sent.
            sourceFile.setReadOnly();
        }

        doDelayedChangeNotification ((byte) 8);
    }     // setAttributes

    /**
     * Determines if the setAttributes() method will work
     */
    public boolean canSetAttributes() {
        return true;
    }

    /**
     * Does this file represent an item that is selectable?
     *
     * @return true if this fileAdapter represents a normal file or folder that
     * can be selected.
     */
    public boolean isSelectable() {
        if (!AbstractFileAdapterManager.fileSystemView.isFileSystem (sourceFile)) {
            return false;
        }
        if (!sourceFile.canRead()) {
            return false;
        }
        return true;
    }

    /**
     * Sets the parent of this FileAdapterLocalFile The parent is set exactly as
     * specified, no reparenting is done.
     *
     * @param parent the parent
     */
    protected void setParent (AbstractFileAdapter parent) {
        // Caching is only ever switched off here, never back on.
        super.setParent (parent);
        // If we are now a child of a fileAdapter that represents *removeable* media, then make sure caching is turned off
        if (isRemoveableMedia()) {
            cacheInfo = false;
        }
    }     // setParent

    /**
     * This will trigger the initialization of the child fileAdapter volume, and
     * will start the full expansion of sub files
     */
    public boolean initChildren (boolean forceReload) throws IOException {
        boolean changeMade = false;
        // Initialize the adapters array if necessary
        if ((adapters == null) || forceReload) {
            // listFiles() returns null for a non-folder or on an I/O error. That case is treated
            // as having no children, and changeMade stays false even if old children existed.
            File[] subFiles = sourceFile.listFiles();
            // This is a working copy of the old children, so matched entries can be removed
            // without touching adapters.
            AbstractFileAdapterList oldChildren = new AbstractFileAdapterList (adapters);   // Save the old children
            // Create an empty list if we don't have any old children
            if (oldChildren == null) {
                oldChildren = new AbstractFileAdapterList (0);
            }
            if (subFiles == null) {
                adapters = new AbstractFileAdapterList (0);
            } else {
                // Create a new array if necessary
                if (adapters == null) {
                    adapters = new AbstractFileAdapterList (subFiles.length);
                }
                // Compare against old children, dropping every one that is still there
                for (int i = 0; i < subFiles.length; i++) {
                    AbstractFileAdapter newAdapter = AbstractFileAdapterManager.getFileAdapter (subFiles[i], this);
                    // Matching relies on adapter equality. Each match is removed, so whatever
                    // remains afterwards was not found on disk.
                    int oldIndex = oldChildren.indexOf (newAdapter);
                    if (oldIndex == -1)
                        // Not there
                    {
                        changeMade = true;
                    } else {
                        oldChildren.remove (oldIndex);
                    }
                }
                // If there are any files left, then they had been removed
                int oldChildrenSize = oldChildren.size();
                // Any leftover old child marks a change.
                for (int i = 0; i < oldChildrenSize; i++) {
                    oldChildren.get (i);
                    changeMade = true;
                }
            }
        }
        // Have the UI refresh
        if (changeMade) {
            doDelayedChangeNotification ((byte) 4);
        }   // Not really the best way to do this!
        return changeMade;
    }     // initChildren

    /**
     * Determines if the delete() method will work
     */
    public boolean canDelete() {
        // Don't allow deletion of unselectable files, or root.
        if (!isSelectable() || AbstractFileAdapterManager.fileSystemView.isFileSystemRoot (sourceFile)) {
            // Roots and unselectable items, meaning non-file-system or unreadable ones, are never
            // deletable.
            return false;
        }
        return true;
    }

    public boolean canCopyFrom() {
        return true;
    }

    public boolean canCopyTo() {
        return true;
    }

    /**
     * Deletes this file or folder If deleteFolderContents is set to true, then
     * the contents of any folder will be deleted.
     */
    public boolean delete (boolean deleteFolderContents) {
        synchronized (ioMonitor) {
            // If the file doesn't exist, nothing to delete
            if (!sourceFile.exists()) {
                // A file that is already missing counts as deleted.
                return true;
            }
            // Get all the contents first
            if (deleteFolderContents && sourceFile.isDirectory()) {
                AbstractFileAdapterList children = null;
                try {
                    children = getChildren();
                    // Children are deleted last to first, each with its own contents. The first
                    // failure aborts, and children already deleted stay deleted.
                    for (int i = children.size() - 1; i >= 0; i--) {
                        if (!children.get (i).delete (true)) {
                            zsLogger.write ("Could not delete " + toString() + " because " + children.get (i) + " could not be deleted.");
                            return false;
                        }
                    }
                } catch (IOException ioe) {
                    // If listing fails, deleting the folder itself is still attempted.
                    // File.delete() fails on a non-empty folder.
                    zsLogger.write ("Unable to list children in FileAdapterLocalFile.delete for " + sourceFile + " exception " + ioe);
                }
            }
            boolean deleteResult = false;
            // Option 0 deletes permanently. Any other value renames the file into the trash
            // location.
            if (AbstractFileAdapterManager.getDeleteOption() == 0) {
                deleteResult = sourceFile.delete();
                if (!deleteResult) {
                    zsLogger.write ("Delete result for deleting " + sourceFile + " was false");
                }
            } else {
                // Move to the trash folder
                File trashFile = getUniqueRenamedDeleteFile();
                // Make sure the trash container folder exists
                AbstractFileAdapter trashDirectory = AbstractFileAdapterManager.getFileAdapter (trashFile.getParent());
                if (!trashDirectory.exists()) {
                    try {
                        // If the trash folder cannot be created, delete returns false. An
                        // IOException is only logged, and the rename is still tried.
                        boolean createDirResult = trashDirectory.createWithParents (false);
                        if (!createDirResult) {
                            return false;
                        }
                    } catch (IOException ioe) {
                        zsLogger.write ("Error Creating trash directory in FileAdapterLocalFile.delete " + "trash directory = " + trashDirectory + " exception " + ioe);
                    }
                }
                deleteResult = sourceFile.renameTo (trashFile);
                // Update adapter states
                AbstractFileAdapter trashFileAdapter = AbstractFileAdapterManager.getFileAdapter (trashFile);
                // This refreshes the adapter for the trash path so it reflects the moved file.
                trashFileAdapter.updateCurrentState();
            }
            if (deleteResult) {
                // The existence flag is cleared before the notification goes out. The state update
                // below then recomputes everything from disk on both success and failure.
                cachedExists = false;
                doDelayedChangeNotification ((byte) 2);
            } else {
                zsLogger.write ("Could not delete " + toString());
            }
            updateCurrentState ("delete");
            return deleteResult;
        }
    }     // delete

    /**
     * Try to determine if the file is read only.
     *
     * @return true if we aren't sure if the file can be written to.
     */
    public boolean isReadOnly() {
        // File.canWrite() is false for a missing file, so a nonexistent file reports read-only.
        // copy() checks existence before this.
        return !sourceFile.canWrite();
    }

    /**
     * Copies the source file to this file.
     *
     * @param sourceFileAdapter FileAdapter of the source file
     * @param copyAttributes    determines if we should also copy the file
     *                          attributes
     * @return true if the operation succeeded, false if it failed
     */
    public boolean copy (AbstractFileAdapter sourceFileAdapter, boolean copyAttributes) throws IOException {
        synchronized (ioMonitor) {
            // This captures whether the target existed before it might be created below.
            boolean existsPreviously = cachedExists;
            byte changes = 0;
            // Open a stream into the source file.
            BufferedInputStream inStream = sourceFileAdapter.getInputStream ("FileAdapterLocalFile.copy");
            if (inStream == null) {
                sourceFileAdapter.closeInputStream (inStream);
                return false;
            }
            try {
                // Try to create the new file if it doesn't exist, honoring the overwrite read only files PREF if necessary
                if (!exists (true)) {
                    try {
                        // The boolean result is not checked. saveContents opens a
                        // FileOutputStream, which creates the file if it is absent.
                        createWithParents (true);
                    } catch (IOException ioe) {
                        zsLogger.write ("Unable to create file " + toString() + " due to error " + ioe);
                        return false;
                    }
                } else if (isReadOnly()) {
                    // A read-only target is replaced only when the preference allows it. Otherwise
                    // the copy fails without writing.
                    if (AbstractFileAdapterManager.getOverwriteReadOnlyFiles()) {
                        // Try to delete the file
                        if (!delete (false)) {
                            zsLogger.write ("Unable to delete read-only file " + toString() + " so it can be copied");
                            return false;
                        } else if (exists (true)) {
                            zsLogger.write ("Unable to delete read-only file " + toString() + " (delete was incorrectly true) so it can be copied");
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                try {
                    // Send the current stream, the system can optionally close it
                    if (!saveContents (inStream)) {
                        zsLogger.write ("Unable to save contents to " + toString());
                        return false;
                    }
                } catch (IOException ioe) {
                    zsLogger.write ("IOException copying file " + toString() + " exception " + ioe);
                    return false;
                }
            } finally {
                sourceFileAdapter.closeInputStream (inStream);
                inStream.close();
            }
            // The size is taken from disk after the write.
            cachedSize = sourceFile.length();
            cachedSizeLong = new Long (cachedSize);
            // Set the last modified time if the source file's was known to be a valid value
            if (sourceFileAdapter.getLastModifiedTime() > 0) {
                sourceFile.setLastModified (sourceFileAdapter.getLastModifiedTime());
            }
            // Copy attributes if necessary
            if (copyAttributes) {
                setAttributes (sourceFileAdapter.getAttributeString());
            }
            changes = 25;
            // Set the changes if necessary
            if (!existsPreviously) {
                changes |= 2;
            }
            updateCurrentState ("copy");
            doDelayedChangeNotification (changes);
            return true;
        }
    }     // copy

    /**
     * Gets the Icon for this file or folder
     */
    public Icon getIcon (boolean open) {
        // Return the open folder image if it's a folder and we are supposed to
        if (open && isDirectory (false)) {
            // The open folder icon is returned without being cached, so the cached closed-folder
            // icon is kept for later calls.
            return openFolderIcon;
        }
        // If we don't have the cached icon
        if (icon == null) {
            // The icon is resolved once. An item missing at first call gets a generic icon, which
            // stays cached after the item appears.
            if (exists()) {
                try {
                    icon = AbstractFileAdapterManager.fileSystemView.getSystemIcon (sourceFile);
                } catch (Exception ne) {
                    icon = null;
                }
            }
            if (icon == null) {
                if (isDirectory (false)) {
                    icon = closedFolderIcon;
                } else {
                    icon = fileIcon;
                }
            }
        }
        return icon;
    }

    /**
     * Creates this file (and optionally creating all missing parent folders)
     *
     * @return true If creation succeeded or the file already existed Otherwise
     * returns false to indicate an error
     */
    public boolean createWithParents (boolean createAsFile) throws IOException {
        synchronized (ioMonitor) {
            boolean creationResult = false;
            // An existing item counts as success even if its type differs from createAsFile.
            if (exists (true)) {
                return true;
            }
            if (createAsFile) {
                // When creating a file, make sure its parent folders exist
                File parentDir = sourceFile.getParentFile();
                if ((parentDir != null) && !parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        zsLogger.write ("Unable to create parent directories for " + sourceFile);
                        return false;
                    }
                }
                creationResult = sourceFile.createNewFile();
                // isFile is set to the requested type even when creation fails.
                isFile = true;
            } else {
                // mkdirs() also creates any missing parent folders.
                creationResult = sourceFile.mkdirs();
                isFile = false;
            }
            if (creationResult) {
                updateCurrentState ("createWithParents");
                doDelayedChangeNotification ((byte) 2);
            }
            return creationResult;
        }
    }     // createWithParents

    /**
     * Creates this file, not creating parents.
     *
     * @return true if creation succeeded or the file already existed Otherwise
     * returns false to indicate an error
     */
    public boolean create (boolean createAsFile) throws IOException {
        synchronized (ioMonitor) {
            boolean creationResult = false;
            if (exists (true)) {
                return true;
            }
            if (createAsFile) {
                creationResult = sourceFile.createNewFile();
                isFile = true;
            } else {
                // mkdir() fails when the parent folder is missing.
                creationResult = sourceFile.mkdir();
                isFile = false;
            }
            if (creationResult) {
                updateCurrentState ("create");
                doDelayedChangeNotification ((byte) 2);
            }
            return creationResult;
        }
    }

    /**
     * Gets an output stream to write to the file or folder.
     */
    public BufferedOutputStream getOutputStream() throws IOException {
        synchronized (ioMonitor) {
            // FileOutputStream truncates an existing file and creates a missing one. The caller
            // owns and must close the stream.
            BufferedOutputStream stream = new BufferedOutputStream (new FileOutputStream (sourceFile));
            return stream;
        }
    }

    /**
     * The caller's stream is read to its end but not closed here. Open, read and write errors
     * return false, but an IOException from close() propagates. The state refresh and notification
     * run even on failure, since a partial write may already have changed the file.
     */
    public boolean saveContents (BufferedInputStream sourceStream) throws IOException {
        synchronized (ioMonitor) {
            byte[] buffer = new byte[AbstractFileAdapterManager.inputChunkSize];
            BufferedOutputStream outStream = null;
            try {
                // Create a buffered output stream
                outStream = getOutputStream();
                // Copy until we can't read no more
                int bytesRead = 0;
                while ((bytesRead = sourceStream.read (buffer)) != -1) {
                    outStream.write (buffer, 0, bytesRead);
                }
                return true;
            } catch (IOException ioe) {
                zsLogger.write ("Could not retrieve output stream for " + toString() + " in FileAdapterLocalFile.saveContents due to error " + ioe);
                return false;
            } finally {
                // Close the output stream
                if (outStream != null) {
                    outStream.close();
                }
                updateCurrentState ("saveContents");
                doDelayedChangeNotification ((byte) 16);
            }
        }
    }     // saveContents

    public void saveContents (String contents) throws IOException {
        BufferedWriter fw = null;
        synchronized (ioMonitor) {
            try {
                // FileWriter encodes with the platform default charset. Use the overload with an
                // encoding for a fixed one.
                fw = new BufferedWriter (new FileWriter (sourceFile));
                fw.write (contents);
            } finally {
                if (fw != null) {
                    fw.close();
                }
                updateCurrentState ("saveContents");
                doDelayedChangeNotification ((byte) 16);
            }
        }
    }

    public void saveContents (String contents, String encoding) throws IOException {
        BufferedOutputStream outStream = null;
        synchronized (ioMonitor) {
            try {
                outStream = getOutputStream();
                Writer writer = new OutputStreamWriter (outStream, encoding);
                writer.write (contents);
                // This flushes the writer's buffered characters into outStream before outStream is
                // closed. Only outStream is closed.
                writer.flush();
            } finally {
                if (outStream != null) {
                    outStream.close();
                }
                updateCurrentState ("saveContents");
                doDelayedChangeNotification ((byte) 16);
            }
        }
    }     // saveContents

    /**
     * Returns an InputStream that can be read from to get the data for the file
     * or folder
     */
    public InputStream getRawInputStream (String source) {
        synchronized (ioMonitor) {
            try {
                // Failures return null instead of throwing, so callers must check for null. The
                // exists() value in the log uses the cached state.
                return new FileInputStream (sourceFile);
            } catch (FileNotFoundException ze) {
                zsLogger.write ("FileNotFoundException reading File " + sourceFile + StringUtils.lineSeparator + ze.toString() + StringUtils.lineSeparator + ze.getCause() + StringUtils.lineSeparator + "Exists:" + exists());
                return null;
            } catch (java.lang.SecurityException npe) {
                zsLogger.write ("SecurityException reading File " + sourceFile);
                return null;
            } catch (Exception e) {
                zsLogger.write ("Unexpected Exception reading File " + sourceFile + " " + e.toString());
                return null;
            }
        }
    }     // getRawInputStream

    /**
     * Determines if this file contains locally-accessible file data or not
     */
    public boolean hasSourceFile() {
        return true;
    }

    /**
     * Returns the actual File object representing this adapter
     */
    public File getSourceFile() {
        return sourceFile;
    }

}
