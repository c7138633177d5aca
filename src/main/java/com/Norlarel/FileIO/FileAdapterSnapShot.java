package com.Norlarel.FileIO;

import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** File adapter holding a snapshot of a directory tree as a set of snapshot entries.
 * The snapshot is stored as XML in a backing file; it is taken with takeSnapShot and
 * persisted with save as a separate operation.
 */
public class FileAdapterSnapShot
extends AbstractFileAdapter implements Comparable, FileChangeListener {
    
    /**
     * Never null after construction. All file operations, existence and timestamps are delegated
     * to this file.
     */
    private AbstractFileAdapter backingFile;
    
    private static final boolean debugLoading = false;
    
    /** creates a new snapshot adapter stored in the given backing file */
    protected FileAdapterSnapShot(AbstractFileAdapter backingFile)
        throws IOException, IllegalArgumentException {
        
        if (backingFile == null)
            throw new IllegalArgumentException("sourceFile cannot be null");
        this.backingFile = backingFile;
        
        // Registered as a listener so that changes to the backing file reach this adapter's own
        // listeners through fileChanged.
        backingFile.addFileChangeListener(this);
        
        ObjectAllocationMonitor.objectAllocated(getClass());
        
        updateCurrentState();
    }
    
    public void finalize()
        throws java.lang.Throwable {
        
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    public void fileChanged(FileChangeEvent event) {
        // For the backing file, one event is raised with its change type and the original event is
        // forwarded as well, so its listeners get two events. Events from other sources are
        // forwarded once.
        if (event.getSourceFile() == backingFile)
            raiseChangeEvent(event.changeType);
        
        // We also do this here, because we want to change events
        // generated from this source to get propogated onto our listeners too
        raiseChangeEvent(event);
    }
    
    /** Take a snapshot of the files in the given directory
     * and build up the appropriate adapters
     * @param sourceDirectory The directory in which to take the snapshot.
     * @throws IOException on IO error
     */
    public void takeSnapShot(AbstractFileAdapter sourceDirectory)
        throws IOException {
        takeSnapShot(sourceDirectory, new ProgressModel(10000));
    }
    
    /** Take a snapshot of the files in the given directory
     * and build up the appropriate adapters.  A ProgressModel is used to update the user
     * on the progress of the snapshot as it may take a while.
     * @param sourceDirectory The directory in which to take the snapshot.
     * @param progress receives status text and can cancel the snapshot
     * @throws IOException on IO error
     */
    public void takeSnapShot(AbstractFileAdapter sourceDirectory, ProgressModel progress)
        throws IOException {
        AbstractFileAdapterList files = sourceDirectory.getFilteredChildren(true, true,
        true, false);
        
        int filesSize = files.size();
        
        // Any previous entries are discarded. The snapshot is not persisted until save is called.
        adapters = new AbstractFileAdapterList(filesSize);
        
        for (int i = 0; i < filesSize; i++) {
            progress.setStatusText(files.get(i).getDisplayName());
            
            AbstractFileAdapter curAdapter = files.get(i);
            FileAdapterSnapShotEntry curSnapShotEntry = new FileAdapterSnapShotEntry(curAdapter);
            adapters.add(curSnapShotEntry);
            
            // Directories are recursed through the entry itself, using the same progress model.
            if (curAdapter.isDirectory(true))
                curSnapShotEntry.takeSnapShot(curAdapter, progress);
            
            // Cancellation is checked only after the current entry and its subtree are added.
            // Entries taken so far are kept, and the notification and "Snapshot complete" still
            // follow.
            if (progress.isCancelled())
                break;
        }
        
        doDelayedChangeNotification((byte) 4);
        
        progress.setStatusText("Snapshot complete");
    }
    
    /** save this file to the underlying storage */
    public void save()
        throws IOException {
        // Read before the output stream is opened, so that flag 2 is set only when save created
        // the file.
        boolean backingFileExists = backingFile.exists();
        
        OutputStream output = backingFile.getOutputStream();
        if (output == null)
            throw new IOException("Unable to save snap shot to " + backingFile);
        OutputStreamWriter writer = new OutputStreamWriter(output);
        
        try {
            BufferedWriter buffer = new BufferedWriter(writer);
            
            saveXML(buffer);
            
            buffer.flush();
        } finally {
            // Runs even if saveXML throws, so state is refreshed and a notification is sent after
            // a failed write too. Closing the writer also closes output. If output is null, the
            // exception above is thrown before any of this.
            writer.close();
            
            backingFile.updateCurrentState();
            updateCurrentState();
            
            byte changes = 1;
            if (!backingFileExists)
                changes |= 2;
            
            doDelayedChangeNotification(changes);
        }
    }
    
    /** load this file from the underlying storage */
    public void load()
        throws IOException {
        
        // A missing backing file is not an error. It yields an empty list without refreshing
        // state.
        if (!backingFile.exists()) {
            zsLogger.write("Snapshot file does not exist, creating empty file adapter list.");
            
            adapters = new AbstractFileAdapterList(0);
            return;
        }
        
        String fileContents = backingFile.getContents();
        // An existing but empty file throws, and the current adapters are left as they were.
        if (fileContents != null && fileContents.length() != 0) {
            Document doc = DOMUtil.parseFile(fileContents);
            Element rootElement = doc.getDocumentElement();
            
            NodeList snapShotEntries = rootElement.getChildNodes();
            // Capacity counts all child nodes, but only element children become entries. Text and
            // whitespace nodes are skipped, and element names are not checked.
            adapters = new AbstractFileAdapterList(snapShotEntries.getLength());
            
            int snapshotEntriesSize = snapShotEntries.getLength();
            
            for (int i = 0; i < snapshotEntriesSize; i++) {
                Node curNode = snapShotEntries.item(i);
                
                if (curNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element curElement = (Element) curNode;
                    
                    FileAdapterSnapShotEntry newEntry = new FileAdapterSnapShotEntry(curElement);
                    adapters.add(newEntry);
                }
                
            }
            
            updateCurrentState();
        }
        else {
            throw
                new IOException("Unable to read contents of snapshot backing file " + backingFile);
        }
    }
    
    /** write out this snapshot as a <SnapShot>.
     * <p>
     * The format of the save file is as follows:
     *   <pre>
     *      <SnapShot>
     *          <snapShotEntry-elements/>
     *      </SnapShot>
     *   </pre>
     * @param writer the buffered writer to send all output to
     */
    public void saveXML(BufferedWriter writer)
        throws IOException {
        writer.write("<SnapShot>" + StringUtils.lineSeparator);
        
        // A null or empty list writes just the opening and closing tags.
        int adaptersSize = adapters != null ? adapters.size() : 0;
        
        if (adapters != null && adaptersSize > 0) {
            for (int i = 0; i < adaptersSize; i++) {
                // Every adapter must be a FileAdapterSnapShotEntry. Lists built by takeSnapShot
                // and load always are.
                FileAdapterSnapShotEntry curEntry = (FileAdapterSnapShotEntry) adapters.get(i);
                curEntry.saveXML(writer, 1);
            }
        }
        
        writer.write("</SnapShot>" + StringUtils.lineSeparator);
    }
    
    /** retrieves the full path of the backing file */
    public String getFullPath() { return backingFile.getFullPath(); }
    
    /** retrieves the name of the backing file */
    public String getName() { return backingFile.getName(); }
    
    /** gets the user friendly name of this file */
    public String getDisplayName() { return backingFile.getDisplayName(); }
    
    /** returns the size of this snapshot, which is always 0
     * @param forceReload ignored
     * @return 0
     */
    public long getSize(boolean forceReload) { return 0; }
    public Long getSizeAsLong() { return zeroLong; }
    
    public boolean isHiddenFile() {return false;}
    
    public boolean isSystemFile(){return false;}
    
    /** whether this file is an alias pointing to some other file in the
     * underlying file system
     */
    public boolean isAlias() { return false; }
    
    /** returns true if this file represents a directory.
     * As this file is always a directory returns true
     * @param openZipFiles ignored
     * @return true
     */
    public boolean isDirectory(boolean openZipFiles) { return true; }
    
    /** returns true if this file represents a file.
     * As a Snapshot file is never a file return false
     * @param openZipFiles ignored
     * @return false
     */
    public boolean isFile(boolean openZipFiles) { return false; }
    
    /** returns true if the backing file currently exists.
     *
     * @return true if the file exists, false otherwise
     */
    public boolean exists(boolean forceRefresh) {
        return backingFile.exists(forceRefresh);
    }
    
    /** returns the time the backing file was last modified.
     *
     * @param forceRefresh if true then the modification date will be retreived from
     * the file system, otherwise, a cached value may be returned.
     *
     * @return date that this file was last modified
     */
    public long getLastModifiedTime(boolean forceRefresh) {
        return backingFile.getLastModifiedTime(forceRefresh);
    }
    
    /** sets the time this file was last modified */
    public void setLastModifiedTime(long newTime) {
        backingFile.setLastModifiedTime(newTime);
        
        // Same flag 1 that save always raises.
        doDelayedChangeNotification((byte) 1);
    }
    
    /** whether this file adapter can set the last modified time of the file it represents */
    public boolean canSetLastModifiedTime() {
        return backingFile.canSetLastModifiedTime();
    }
    
    /** returns the attributes of the backing file.
     * @return String showing attributes
     */
    public String getAttributeString() {
        return backingFile.getAttributeString();
    }
    
    /** sets the file attributes */
    public void setAttributes(String attributes) {
        backingFile.setAttributes(attributes);
        
        // Same flag 8 that copy raises when attributes are copied.
        doDelayedChangeNotification((byte) 8);
    }
    
    /** loads the snapshot entries from the backing file if they have not been loaded yet.
     *
     * @param forceReload ignored
     *
     * @return true if the entries had to be loaded because adapters was null, false otherwise
     *
     * @exception IOException if something goes wrong with the loading of the children
     */
    protected boolean initChildren(boolean forceReload) throws IOException {
        if (adapters == null) {
            // adapters is set non-null before load. If load throws, later calls return false and
            // do not retry. A missing backing file replaces it with a new empty list.
            adapters = new AbstractFileAdapterList(0);
            
            load();
            return true;
        }
        else
            return false;
    }
    
    /** get the raw input stream of the backing file.
     *
     * @param source passed on to the backing file
     *
     * @return the input stream of the backing file
     */
    public InputStream getRawInputStream(String source) {
        return backingFile.getRawInputStream(source);
    }
    
    // content cannot be saved directly, use save instead
    public void saveContents(String contents) throws IOException {
        throw new IOException(
        "Cannot save random content to snapshot file.  Use save method instead");
    }
    
    /** Delete the backing file
     *
     * @param deleteFolderContents ignored
     * @return true if this file was successfully deleted, false if an error occured
     */
    public boolean delete(boolean deleteFolderContents) {
        // deleteFolderContents is ignored. Only the backing file is deleted, and cachedExists is
        // cleared only on success.
        boolean result = backingFile.delete(false);
        if (result) {
            cachedExists = false;
            
            doDelayedChangeNotification((byte) 2);
        }
        
        return result;
    }
    
    /** returns true if the backing file can be deleted.
     *
     * @return true if this file can be deleted from the file system.  False otherwise.
     */
    public boolean canDelete() {
        return backingFile.canDelete();
    }
    
    /** whether this file adapter supports copying files from itself
     */
    public boolean canCopyFrom() { return backingFile.canCopyFrom(); }
    
    /** whether this file adapter supports copying files to itself */
    public boolean canCopyTo() { return backingFile.canCopyTo(); }
    
    /** copies the file referenced by sourceFileAdapter onto the backing file.
     *
     * @param sourceFileAdapter the file adapter to copy from
     * @param copyAttributes if true then an attempt is made to preserve any attributes
     * that are copied from the sourceFileAdapter.
     *
     * @return true if the copy was successful and false otherwise
     * @exception IOException if the copy fails
     */
    public boolean copy(AbstractFileAdapter sourceFileAdapter, boolean copyAttributes)
        throws IOException {
        
        // Taken from the cached flag, not the file system, before the copy changes it.
        boolean existsBeforeCopy = cachedExists;
        boolean copyResult = backingFile.copy(sourceFileAdapter, copyAttributes);
        if (copyResult) {
            // Base flags 17, plus 2 when the file was new and 8 when attributes were copied. For a
            // new file copied with attributes, 17|2|8 = 27.
            byte changes = 17;
            
            // Only set the flag if the file did not exist before
            // If it did exist then presumably the listeners on this class would not want to
            // know that a later copy operation did occured resulting in a file created from
            // their point of view.  It already exists.  Its just been changed.
            if (!existsBeforeCopy)
                changes |= 2;
            
            if (copyAttributes)
                changes |= 8;
            
            cachedExists = true;
            
            doDelayedChangeNotification(changes);
        }
        
        return copyResult;
    }
    
    /** copies the given directory by copying it onto the backing file.
     *
     * @param oldDirectoryName is a file adapter representing what is to be copied here
     * @param setAttributes if true then attributes are copied as well
     *
     * @return true if the copy was successful, false otherwise
     * @exception IOException if the copy fails
     */
    public boolean copyDirectory(AbstractFileAdapter oldDirectoryName,
    boolean copyContents,
    boolean setTimeStamp,
    boolean setAttributes) throws IOException {
        // copyContents and setTimeStamp are ignored. The whole source is copied onto the backing
        // file as a single file copy.
        return copy(oldDirectoryName, setAttributes);
    }
    
    /** if the copyFrom method also handles copying ALL the contents (ie. children) of a directory or zip file,
     * then this should be overridden to return true, otherwise just return false.  This is useful as an
     * optimization, and you will need to override it if it is true.
     */
    public boolean copyHandlesChildren() { return true; }
    
    /** if the delete method also handles deleting ALL the contents (ie. children) of a directory or zip file,
     * then this should be overridden to return true, otherwise just return false.  This is useful as an
     * optimization, and you will need to override it if it is true.
     */
    public boolean deleteHandlesChildren() { return true; }
    
}
