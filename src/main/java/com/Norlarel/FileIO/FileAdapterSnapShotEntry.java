package com.Norlarel.FileIO;

import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One file or folder inside a snapshot.
 * Everything it answers was copied from the live file when the snapshot was taken, checksums
 * and digests of files included, so a snapshot can be browsed and hunted without the original
 * files. Folders hold their entries as children. Entries are read only and have no contents.
 */
public class FileAdapterSnapShotEntry
extends AbstractFileAdapter implements Comparable, FileChangeListener {
    
    private String name;
    private String displayName;
    /** full path of the live file the entry was taken from */
    private String fullPath;
    private boolean isDirectory;
    /** a zip or jar file, which is a folder only when zip files are opened */
    private boolean isArchive;
    private long creationDate;
    private boolean isHiddenFile;
    private boolean isSystemFile;
    private boolean isAlias;
    private String attributes;
    
    private long crc32 = -1;
    private long adler32 = -1;
    /** indexed by the manager's digest methods: MD5, SHA-1, SHA-256, SHA-384, SHA-512 */
    private String[] digests = new String[] {"0", "0", "0", "0", "0"};
    
    private static final String[] digestAttributeNames = {"md5", "sha1", "sha256", "sha384", "sha512"};
    
    /** creates an entry holding the current state of sourceFile.  The children of a folder
     * are added by takeSnapShot.
     */
    protected FileAdapterSnapShotEntry(AbstractFileAdapter sourceFile) {
        
        ObjectAllocationMonitor.objectAllocated(getClass());
        
        name = sourceFile.getName();
        displayName = sourceFile.getDisplayName();
        fullPath = sourceFile.getFullPath();
        isDirectory = sourceFile.isDirectory(false);
        isArchive = !isDirectory && sourceFile.isDirectory(true);
        isHiddenFile = sourceFile.isHiddenFile();
        isSystemFile = sourceFile.isSystemFile();
        isAlias = sourceFile.isAlias();
        attributes = sourceFile.getAttributeString();
        creationDate = sourceFile.getCreationDate();
        
        cachedExists = true;
        cachedLastModified = sourceFile.getLastModifiedTime();
        cachedSize = sourceFile.getSize();
        cachedSizeLong = new Long(cachedSize);
        
        if (!isDirectory) {
            // All checksums and digests are read in one pass over the file.
            CRCandDigestList sums = sourceFile.getCRCsAndDigests();
            crc32 = sums.crc32;
            adler32 = sums.adler32;
            digests[0] = sums.digestMD5;
            digests[1] = sums.digestSHA1;
            digests[2] = sums.digestSHA256;
            digests[3] = sums.digestSHA384;
            digests[4] = sums.digestSHA512;
        }
        
        adapters = new AbstractFileAdapterList(0);
    }
    
    /** recreates an entry, and for a folder all entries below it, from the element that saveXML
     * wrote.
     * @throws IOException if a number in the element cannot be read
     */
    protected FileAdapterSnapShotEntry(Element element)
        throws IOException {
        
        ObjectAllocationMonitor.objectAllocated(getClass());
        
        name = DOMUtil.getAttribute(element, "name");
        displayName = DOMUtil.getAttribute(element, "displayName");
        fullPath = DOMUtil.getAttribute(element, "path");
        isDirectory = StringUtils.parseBoolean(DOMUtil.getAttribute(element, "directory"));
        isArchive = StringUtils.parseBoolean(DOMUtil.getAttribute(element, "archive"));
        isHiddenFile = StringUtils.parseBoolean(DOMUtil.getAttribute(element, "hidden"));
        isSystemFile = StringUtils.parseBoolean(DOMUtil.getAttribute(element, "system"));
        isAlias = StringUtils.parseBoolean(DOMUtil.getAttribute(element, "alias"));
        attributes = DOMUtil.getAttribute(element, "attributes");
        
        cachedExists = true;
        try {
            cachedSize = Long.parseLong(DOMUtil.getAttribute(element, "size"));
            cachedLastModified = Long.parseLong(DOMUtil.getAttribute(element, "lastModified"));
            creationDate = Long.parseLong(DOMUtil.getAttribute(element, "created"));
            if (!isDirectory) {
                crc32 = Long.parseLong(DOMUtil.getAttribute(element, "crc32"));
                adler32 = Long.parseLong(DOMUtil.getAttribute(element, "adler32"));
                for (int i = 0; i < digests.length; i++)
                    digests[i] = DOMUtil.getAttribute(element, digestAttributeNames[i]);
            }
        }
        catch (NumberFormatException nfe) {
            throw new IOException("Invalid snapshot entry for " + fullPath + StringUtils.lineSeparator + nfe);
        }
        cachedSizeLong = new Long(cachedSize);
        
        // Child elements are the folder's entries; text and whitespace nodes are skipped.
        adapters = new AbstractFileAdapterList(0);
        NodeList childNodes = element.getChildNodes();
        int childNodesSize = childNodes.getLength();
        for (int i = 0; i < childNodesSize; i++) {
            Node curNode = childNodes.item(i);
            if (curNode.getNodeType() == Node.ELEMENT_NODE)
                addChild(new FileAdapterSnapShotEntry((Element) curNode));
        }
    }
    
    public void finalize()
        throws java.lang.Throwable {
        
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    /** Adds an entry for each file and folder in sourceDirectory, recursing into folders.
     * As in FileAdapterSnapShot.takeSnapShot, cancellation is checked after each entry and
     * its subtree, and the entries taken so far are kept.
     * @param sourceDirectory the live folder this entry was taken from
     * @param progress receives status text and can cancel the snapshot
     * @throws IOException on IO error
     */
    public void takeSnapShot(AbstractFileAdapter sourceDirectory, ProgressModel progress)
        throws IOException {
        AbstractFileAdapterList files = sourceDirectory.getFilteredChildren(true, true,
        true, false);
        
        int filesSize = files.size();
        
        adapters = new AbstractFileAdapterList(filesSize);
        
        for (int i = 0; i < filesSize; i++) {
            progress.setStatusText(files.get(i).getDisplayName());
            
            AbstractFileAdapter curAdapter = files.get(i);
            FileAdapterSnapShotEntry curSnapShotEntry = new FileAdapterSnapShotEntry(curAdapter);
            addChild(curSnapShotEntry);
            
            if (curAdapter.isDirectory(true))
                curSnapShotEntry.takeSnapShot(curAdapter, progress);
            
            if (progress.isCancelled())
                break;
        }
    }
    
    /** writes this entry as a <SnapShotEntry> element, a folder with its entries inside.
     * <p>
     * All values are attributes:
     *   <pre>
     *      <SnapShotEntry name="" displayName="" path="" directory="" archive="" size="" lastModified=""
     *          created="" hidden="" system="" alias="" attributes=""
     *          crc32="" adler32="" md5="" sha1="" sha256="" sha384="" sha512=""/>
     *   </pre>
     * The checksums and digests are written for files, archives included.
     * @param writer the buffered writer to send all output to
     * @param indentLevel number of two space indents in front of the element
     */
    public void saveXML(BufferedWriter writer, int indentLevel)
        throws IOException {
        String indentString = StringUtils.repeatString("  ", indentLevel);
        
        StringBuffer element = new StringBuffer();
        element.append(indentString).append("<SnapShotEntry");
        appendAttribute(element, "name", name);
        appendAttribute(element, "displayName", displayName);
        appendAttribute(element, "path", fullPath);
        appendAttribute(element, "directory", Boolean.toString(isDirectory));
        appendAttribute(element, "archive", Boolean.toString(isArchive));
        appendAttribute(element, "size", Long.toString(cachedSize));
        appendAttribute(element, "lastModified", Long.toString(cachedLastModified));
        appendAttribute(element, "created", Long.toString(creationDate));
        appendAttribute(element, "hidden", Boolean.toString(isHiddenFile));
        appendAttribute(element, "system", Boolean.toString(isSystemFile));
        appendAttribute(element, "alias", Boolean.toString(isAlias));
        appendAttribute(element, "attributes", attributes);
        if (!isDirectory) {
            appendAttribute(element, "crc32", Long.toString(crc32));
            appendAttribute(element, "adler32", Long.toString(adler32));
            for (int i = 0; i < digests.length; i++)
                appendAttribute(element, digestAttributeNames[i], digests[i]);
        }
        
        int adaptersSize = adapters != null ? adapters.size() : 0;
        if (adaptersSize == 0) {
            element.append("/>").append(StringUtils.lineSeparator);
            writer.write(element.toString());
            return;
        }
        
        element.append(">").append(StringUtils.lineSeparator);
        writer.write(element.toString());
        for (int i = 0; i < adaptersSize; i++)
            ((FileAdapterSnapShotEntry) adapters.get(i)).saveXML(writer, indentLevel + 1);
        writer.write(indentString + "</SnapShotEntry>" + StringUtils.lineSeparator);
    }
    
    // a null value is written as an empty attribute.  Tabs are escaped too, as a parser turns a
    // plain tab inside an attribute into a space.
    private static void appendAttribute(StringBuffer element, String attributeName, String value) {
        element.append(' ').append(attributeName).append("=\"");
        if (value != null)
            element.append(StringUtils.replaceAll(StringUtils.replaceXMLcharacters(value), "\t", "&#009;", false, false));
        element.append('"');
    }
    
    /** the full path the file had when the snapshot was taken */
    public String getFullPath() { return fullPath; }
    
    public String getName() { return name; }
    
    public String getDisplayName() { return displayName; }
    
    /** returns the size recorded in the snapshot
     * @param forceRefresh ignored, the snapshot never changes
     */
    public long getSize(boolean forceRefresh) { return cachedSize; }
    public Long getSizeAsLong() { return cachedSizeLong; }
    
    public boolean isHiddenFile() { return isHiddenFile; }
    
    public boolean isSystemFile() { return isSystemFile; }
    
    public boolean isAlias() { return isAlias; }
    
    public boolean isDirectory(boolean openZipFiles) { return isDirectory || (openZipFiles && isArchive); }
    
    public boolean isFile(boolean openZipFiles) { return !isDirectory(openZipFiles); }
    
    /** an entry always exists in its snapshot */
    public boolean exists(boolean forceRefresh) { return true; }
    
    public long getLastModifiedTime(boolean forceRefresh) { return cachedLastModified; }
    
    public long getCreationDate(boolean forceRefresh) { return creationDate; }
    
    public String getAttributeString() { return attributes; }
    
    /** attributes of a snapshot entry cannot change */
    public void setAttributes(String attributes) {
    }
    
    /** returns the checksum recorded in the snapshot; -1 for a folder or an unreadable file.
     * @param crcMethod 0 for CRC32, anything else for Adler32, as in AbstractFileAdapter
     */
    public long getCRC(int crcMethod) {
        if (isDirectory)
            return -1;
        if (crcMethod == 0)
            return crc32;
        return adler32;
    }
    
    /** returns the digest recorded in the snapshot, in hex.
     * @param digestMethod 0 MD5, 2 SHA-256, 3 SHA-384, 4 SHA-512, anything else SHA-1, as in
     * AbstractFileAdapter
     */
    public String getDigest(int digestMethod) {
        if (isDirectory)
            return super.getDigest(digestMethod);
        if (digestMethod == 0 || digestMethod == 2 || digestMethod == 3 || digestMethod == 4)
            return digests[digestMethod];
        return digests[1];
    }
    
    /** the children are built when the entry is made, so nothing is loaded here.
     * @param forceReload ignored
     * @return false
     */
    protected boolean initChildren(boolean forceReload) throws IOException {
        if (adapters == null)
            adapters = new AbstractFileAdapterList(0);
        return false;
    }
    
    /** a snapshot holds no file contents
     * @return null
     */
    public InputStream getRawInputStream(String source) {
        return null;
    }
    
    public void saveContents(String contents) throws IOException {
        throw new IOException("Cannot save contents to the snapshot entry " + fullPath);
    }
}
