package com.Norlarel.FileIO;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ParsedLineList;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.StringList;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.pdfbox.pdmodel.PDDocument;
import org.textmining.text.extraction.WordExtractor;

/**
 * Base for entries in the file tree. A folder registers itself as a listener on each child it
 * adopts through addChild, so child events reach fileChanged and travel upward. Existence,
 * modification time and size are cached; the boolean overloads with true re-read them.
 */
public abstract class AbstractFileAdapter implements FileChangeListener {
    /**
     * Icons are loaded once at class initialization and shared by all adapters.
     */
    protected static Icon closedFolderIcon = ResourceLoader.getInstance().getResourceAsImageIcon("Folder-Closed.gif");
    protected static Icon openFolderIcon = ResourceLoader.getInstance().getResourceAsImageIcon("Folder.gif");
    protected static Icon fileIcon = ResourceLoader.getInstance().getResourceAsImageIcon("FILE.GIF");

    protected AbstractFileAdapterList adapters = null;
    protected AbstractFileAdapter parent = null;
    private ArrayList changeListeners = new ArrayList();
    protected String shortExtension;
    protected static Long zeroLong = new Long(0);

    private Timer changeConsolidationTimer;
    private Object changeTimerMonitor = new Object();

    protected Object ioMonitor = new Object();
    protected int ioOpenCount = 0;

    protected volatile long cachedLastModified;
    /**
     * The modification time as the last check for outside changes, or updateCurrentState, saw it.
     * Forced reads leave it alone, so one between two checks cannot hide a change from the next.
     */
    protected volatile long checkedLastModified;
    protected volatile boolean cachedExists = false;
    protected long cachedSize = 0;
    protected Long cachedSizeLong = zeroLong;

    private byte changesSinceLastChangeEvent = 0;

    private static final boolean debugFastBinary = false;
    protected static final boolean debugFileOpenClose = false;

    private static final boolean debugChangeEvents = false;
    private static final boolean debugLoadingChildren = false;
    protected static final boolean debugLoading = false;

    public void unload() {
        // Listeners are dropped and any pending delayed timer is stopped, so bits not yet
        // delivered are discarded and no event fires after unload. Loaded children are unloaded
        // recursively.
        synchronized (changeListeners) {
            changeListeners.clear();
        }
        synchronized (changeTimerMonitor) {
            if (changeConsolidationTimer != null && changeConsolidationTimer.isRunning()) {
                changeConsolidationTimer.stop();
            }
            changeConsolidationTimer = null;
        }
        parent = null;
        if (adapters != null) {
            adapters.unload();
        }
    }

    private void initChangeConsolidationTimer() {
        synchronized (changeTimerMonitor) {
            // Stop any running timer before replacing it, so an orphaned timer cannot fire a
            // second event for the same bits.
            if (changeConsolidationTimer != null && changeConsolidationTimer.isRunning()) {
                changeConsolidationTimer.stop();
            }
            // Single-shot Swing timer that fires on the event dispatch thread. The pending bits
            // are read and cleared under changeTimerMonitor, the same lock
            // doDelayedChangeNotification uses, so every bit lands in exactly one event. Clearing
            // the field afterwards makes the next notification build a fresh timer.
            changeConsolidationTimer = new Timer(100, new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    synchronized (changeTimerMonitor) {
                        byte changes = changesSinceLastChangeEvent;
                        changesSinceLastChangeEvent = 0;
                        if (changeConsolidationTimer != null) {
                            changeConsolidationTimer.stop();
                        }
                        raiseChangeEvent(changes);
                        changeConsolidationTimer = null;
                    }
                }
            });
            changeConsolidationTimer.setRepeats(false);
        }
    }

    protected void doDelayedChangeNotification(byte changesMade) {
        synchronized (changeTimerMonitor) {
            if (changeConsolidationTimer == null) {
                initChangeConsolidationTimer();
            }
            // Each call ORs its bits into the pending set and restarts the 100 ms countdown, so a
            // burst of calls spaced less than 100 ms apart produces a single event carrying the
            // union of their bits. For example, calls with 1 and then 2 inside the window yield
            // one event with 3.
            changesSinceLastChangeEvent |= changesMade;
            if (changeConsolidationTimer.isRunning()) {
                changeConsolidationTimer.restart();
            } else {
                changeConsolidationTimer.start();
            }
        }
    }

    /**
     * Polls the underlying storage against the cached state. Bit 1 marks a new modification time,
     * bit 2 a flip in existence, and bit 4 a true result from initChildren. Listeners are told
     * only when at least one bit is set.
     */
    protected void checkForExternalChanges() {
        byte changes = 0;
        byte curStep = 0;
        try {
            curStep = 1;
            // The forced reads below may store the new values in the cache themselves, so the
            // comparison is against the existence cached before them and the modification time
            // that the last check saw.
            boolean oldExists = cachedExists;
            long oldLastModified = checkedLastModified;
            boolean newExists = exists(true);
            // Cached values are overwritten as soon as a difference is seen. A second poll with
            // nothing new on disk then raises no event.
            if (oldExists != newExists) {
                changes |= 2;
                cachedExists = newExists;
            }

            curStep = 2;

            boolean lastModifiedChanged = false;
            long newLastModified = getLastModifiedTime(true);
            if (oldLastModified != newLastModified) {
                changes |= 1;
                cachedLastModified = newLastModified;
                checkedLastModified = newLastModified;
                lastModifiedChanged = true;
            }

            curStep = 4;
            // Children are rescanned only when the folder exists and its own modification time
            // moved. An unchanged folder timestamp skips the possibly costly initChildren call.
            if (cachedExists && isDirectory(true) && lastModifiedChanged) {
                try {
                    curStep = 5;
                    if (initChildren(true, "checkForExternalChanges")) {
                        changes |= 4;
                    }
                } catch (IOException ioe) {
                    zsLogger.write("Error initializing children for " + toString() + " in checkForExternalChanges due to error " + ioe);
                }
            }
        } catch (Exception e) {
            // Any failure is logged with the step reached (1, 2, 4 or 5) and swallowed. Bits
            // already gathered before the failure are still raised below.
            zsLogger.write("Exception checking for changes at step " + curStep + "-"+e);
        }
        if (changes != 0) {
            raiseChangeEvent(changes);
        }
    }

    public void addFileChangeListener(FileChangeListener listener) {
        synchronized (changeListeners) {
            // Duplicate registration is ignored, so each listener gets an event once.
            if (changeListeners.indexOf(listener) == -1) {
                changeListeners.add(listener);
            }
        }
    }

    public void removeFileChangeListener(FileChangeListener listener) {
        synchronized (changeListeners) {
            // Removing a listener that is not registered does nothing.
            if (changeListeners.indexOf(listener) != -1) {
                changeListeners.remove(changeListeners.indexOf(listener));
            }
        }
    }

    public void fileChanged(FileChangeEvent event) {
        // A direct child appearing, disappearing or being renamed alters this folder's child list,
        // so a debounced bit 4 is scheduled on this adapter. The original event is still forwarded
        // unchanged below, so ancestors registered up the chain see it too.
        if (event.getSourceFile().getParent() == this) {
            if (event.existsChanged() || event.nameChanged()) {
                doDelayedChangeNotification((byte) 4);
            }
        }
        raiseChangeEvent(event);
    }

    protected void raiseChangeEvent(byte changes) {
        FileChangeEvent changeEvent = new FileChangeEvent(this, changes);
        raiseChangeEvent(changeEvent);
    }

    protected void raiseChangeEvent(final FileChangeEvent event) {
        Runnable changeRunner = new Runnable() {
            public void run() {
                synchronized(changeListeners) {
                    int numChangeListeners = changeListeners.size();
                    for (int i = 0; i < numChangeListeners; i++) {
                        FileChangeListener curListener = (FileChangeListener)changeListeners.get(i);
                        curListener.fileChanged(event);
                    }
                }
            }
        };

        // Listeners always run on the Swing event thread: immediately when already on it,
        // otherwise queued. The changeListeners lock is held for the whole dispatch, so a listener
        // registered from another thread waits until dispatch ends.
        if (SwingUtilities.isEventDispatchThread()) {
            changeRunner.run();
        } else {
            SwingUtilities.invokeLater(changeRunner);
        }
    }


    /**
     * Forces fresh reads of existence, modification time and size into the cached fields that the
     * non-forcing getters and checkForExternalChanges compare against.
     */
    protected void updateCurrentState() {
        cachedExists = exists(true);
        cachedLastModified = getLastModifiedTime(true);
        checkedLastModified = cachedLastModified;
        cachedSize = getSize(true);
        cachedSizeLong = new Long(cachedSize);
    }

    public abstract String getFullPath();

    public abstract String getDisplayName();

    public abstract String getName();

    public String getRelativePath(AbstractFileAdapter parentFolder) {
        String parentFullPath = parentFolder.getFullPath();
        String myFullPath = getFullPath();
        // Parent "/a/b" and child "/a/b/c.txt" give "/c.txt", leading separator kept. A path
        // outside the parent, "/a/bc/d.txt" included, is returned in full.
        if (isInFolder(myFullPath, parentFullPath)) {
            return myFullPath.substring(parentFullPath.length());
        } else {
            return myFullPath;
        }
    }

    /**
     * Returns true if path is folderPath itself or lies inside it.
     */
    public static boolean isInFolder(String path, String folderPath) {
        if (!path.startsWith(folderPath)) {
            return false;
        }
        if (path.length() == folderPath.length() || folderPath.endsWith("/") ||
                folderPath.endsWith(File.separator)) {
            return true;
        }
        char next = path.charAt(folderPath.length());
        // zip entries are named "<zip path> : <entry>"
        return next == '/' || next == File.separatorChar ||
               path.startsWith(" : ", folderPath.length());
    }

    public String getExtension() {
        String filename = getName();
        int extensionStart = filename.lastIndexOf(".");
        if (extensionStart == -1) {
            return "";
        }
        // The result keeps the dot: "report.tar.gz" gives ".gz", and a name with no dot gives "".
        return filename.substring(extensionStart, filename.length());
    }

    public String getShortExtension() {
        // Computed once from getName() and cached; "report.tar.gz" gives "gz", without the dot.
        if (shortExtension == null) {
            String filename = getName();
            int extensionStart = filename.lastIndexOf(".");
            if (extensionStart == -1) {
                shortExtension = "";
            } else {
                shortExtension = filename.substring(extensionStart+1, filename.length());
            }
        }
        return shortExtension;
    }

    public String getShortName() {
        String extension = getExtension();
        String displayName = getDisplayName();
        // Trims as many characters as getExtension() returns from the end of the display name, so
        // "notes.txt" becomes "notes".
        return displayName.substring(0,displayName.length()-extension.length());
    }

    public String toString() {
        return getFullPath();
    }

    public URL getURL() throws MalformedURLException {
        String url = getURLString();
        if (url == null) return null;
        return new URL(url);
    }

    public String getURLString() {
        return null;
    }

    public boolean renameTo(String newPath) {
        return false;
    }


    // this method should never cause the information to be
    // refetched from the disk
    public final long getSize() {
        return getSize(false);
    }

    public abstract Long getSizeAsLong();

    public abstract long getSize(boolean forceRefresh);

    public abstract boolean isHiddenFile();

    public abstract boolean isSystemFile();

    public abstract boolean isAlias();

    public boolean isRemoveableMedia() {
        // Asked up the parent chain; an adapter without a parent answers false unless it overrides
        // this.
        if (parent == null) {
            return false;
        }
        return parent.isRemoveableMedia();
    }

    public abstract boolean isDirectory(boolean forceRefresh);

    public abstract boolean isFile(boolean forceRefresh);

    public final boolean exists() {
        return exists(false);
    }

    public abstract boolean exists(boolean forceRefresh);

    public abstract String getAttributeString();

    public abstract void setAttributes(String attributes);

    public boolean canSetAttributes() {
        return false;
    }

    public final long getLastModifiedTime() {
        return getLastModifiedTime(false);
    }

    public abstract long getLastModifiedTime(boolean forceRefresh);

    public boolean canSetLastModifiedTime() {
        return false;
    }

    public void setLastModifiedTime(long newTime) {
        throw new UnsupportedOperationException("Cannot change last modified time of " + this.getClass().getName());
    }

    public final long getCreationDate() {
        return getCreationDate(false);
    }

    public long getCreationDate(boolean forceRefresh) {
        // Without a stored creation time the modification time stands in.
        return getLastModifiedTime(forceRefresh);
    }

    public String getDigest() {
        return getDigest(AbstractFileAdapterManager.digestMethod);
    }

    public String getDigest(int digestMethod) {
        return StringUtils.byteArrayToHex(getDigestAsByteArray(digestMethod));
    }

    public byte[] getDigestAsByteArray(int digestMethod) {
        // Ensure the current file is not being written to
        // by other threads performing file i/o at the same time.
        try {
            // ioMonitor is held for the whole read, so other I/O on this adapter that also locks
            // ioMonitor waits until hashing ends. The file is streamed in inputChunkSize chunks,
            // keeping memory flat regardless of file size.
            synchronized(ioMonitor) {
                if (isDirectory(false)) {
                    // A folder yields {0}, and so does any I/O failure (see the catch). Callers
                    // cannot tell a folder from a failed read by the result alone.
                    return new byte[] {0};
                }

                InputStream input = getInputStream("AbstractFileAdapter.getDigestAsByteArray");

                if (input == null) {
                    throw new IOException("Unable to retreive input stream for " + toString());
                }

                MessageDigest digest;
                // digestMethod mapping: 0 is MD5, 2 SHA-256, 3 SHA-384, 4 SHA-512, and 1 or any
                // other value falls back to SHA-1.
                String digestType = "SHA-1";
                if (digestMethod == 0) {
                    digestType = "MD5";
                } else if (digestMethod == 2) {
                    digestType = "SHA-256";
                } else if (digestMethod == 3) {
                    digestType = "SHA-384";
                } else if (digestMethod == 4) {
                    digestType = "SHA-512";
                }
                try {
                    digest = MessageDigest.getInstance(digestType);
                } catch (NoSuchAlgorithmException nsae) {
                    // This should never happen, but just in case
                    zsLogger.write("Unknown digest type in getDigest -> " + digestType);
                    input.close();
                    closeInputStream(input);
                    throw new IOException("Unknown digest type in getDigest type = " + digestType + StringUtils.lineSeparator + nsae);
                }

                byte[] readBuffer = new byte[AbstractFileAdapterManager.inputChunkSize];
                int numBytesRead = 0;
                try {
                    do {
                        numBytesRead = input.read(readBuffer);
                        if (numBytesRead != -1) {
                            digest.update(readBuffer,0, numBytesRead);
                        }
                    } while (numBytesRead != -1);
                } catch (IOException readException) {
                    closeInputStream(input);
                    throw readException;
                }
                closeInputStream(input);
                input.close();
                return digest.digest();
            }
        }catch (IOException ioe) {
            zsLogger.writeError("IOException AbstractFileAdapter.getDigest for " + toString(), ioe);
            return new byte[] {0};
        }
    }

    public String[] getDigests() {
        // Ensure the current file is not being written to
        // by other threads performing file i/o at the same time.
        String[] digests = new String[] {"0", "0", "0", "0", "0"};
        try {
            synchronized(ioMonitor) {
                if (isDirectory(false)) {
                    return digests;
                }

                InputStream input = getInputStream("AbstractFileAdapter.getDigests");

                if (input == null) {
                    throw new IOException("Unable to retreive input stream for " + toString());
                }

                MessageDigest digestSHA1;
                MessageDigest digestMD5;
                MessageDigest digestSHA256;
                MessageDigest digestSHA384;
                MessageDigest digestSHA512;
                try {
                    digestSHA1 = MessageDigest.getInstance("SHA-1");
                    digestMD5 = MessageDigest.getInstance("MD5");
                    digestSHA256 = MessageDigest.getInstance("SHA-256");
                    digestSHA384 = MessageDigest.getInstance("SHA-384");
                    digestSHA512 = MessageDigest.getInstance("SHA-512");
                } catch (NoSuchAlgorithmException nsae) {
                    closeInputStream(input);
                    input.close();
                    throw new IOException("Unknown digest type in getDigest " + StringUtils.lineSeparator + nsae);
                }

                byte[] readBuffer = new byte[AbstractFileAdapterManager.inputChunkSize];
                int numBytesRead = 0;
                // One pass over the file feeds all five digests, instead of reading it once per
                // algorithm.
                try {
                    do {
                        numBytesRead = input.read(readBuffer);
                        if (numBytesRead != -1) {
                            digestSHA1.update(readBuffer,0, numBytesRead);
                            digestMD5.update(readBuffer,0, numBytesRead);
                            digestSHA256.update(readBuffer,0, numBytesRead);
                            digestSHA384.update(readBuffer,0, numBytesRead);
                            digestSHA512.update(readBuffer,0, numBytesRead);
                        }
                    } while (numBytesRead != -1);
                } catch (IOException readException) {
                    closeInputStream(input);
                    throw readException;
                }
                closeInputStream(input);
                input.close();
                digests[0] = StringUtils.byteArrayToHex(digestMD5.digest());
                digests[1] = StringUtils.byteArrayToHex(digestSHA1.digest());
                digests[2] = StringUtils.byteArrayToHex(digestSHA256.digest());
                digests[3] = StringUtils.byteArrayToHex(digestSHA384.digest());
                digests[4] = StringUtils.byteArrayToHex(digestSHA512.digest());
            }
        } catch (IOException ioe) {
            zsLogger.writeError("IOException AbstractFileAdapter.getDigests for " + toString(), ioe);
        }
        return digests;
    }

    public long getCRC() {
        return getCRC(AbstractFileAdapterManager.checksumMethod);
    }

    public long getCRC(int crcMethod) {
        // Ensure the current file is not being written to
        // by other threads performing file i/o at the same time.
        try {
            synchronized(ioMonitor) {
                if (isDirectory(false)) {
                    return -1;
                }

                InputStream input = getInputStream("AbstractFileAdapter.getCRC");

                if (input != null) {
                    byte[] readBuffer = new byte[AbstractFileAdapterManager.inputChunkSize];

                    Checksum checksum;
                    // crcMethod 0 selects CRC32; every other value selects Adler32.
                    if (crcMethod == 0) {
                        checksum = new CRC32();
                    } else {
                        checksum = new Adler32();
                    }
                    int numBytesRead = 0;
                    try {
                        do {
                            numBytesRead = input.read(readBuffer);
                            if (numBytesRead != -1) {
                                checksum.update(readBuffer,0, numBytesRead);
                            }
                        } while (numBytesRead != -1);
                    } catch (IOException readException) {
                        closeInputStream(input);
                        throw readException;
                    }
                    closeInputStream(input);
                    input.close();
                    return checksum.getValue();
                }
            }
        }catch (IOException ioe) {
            zsLogger.writeError("IOException AbstractFileAdapter.getCRC for " + toString(), ioe);
        }
        // -1 marks a folder, a missing stream or a read failure. Both checksums are unsigned
        // 32-bit values between 0 and 4294967295, so -1 never collides with a real result.
        return -1L;
    }

    public long[] getCRCs() {
        // Ensure the current file is not being written to
        // by other threads performing file i/o at the same time.
        long[] crcs = new long[] {-1l, -1l};
        try {
            synchronized(ioMonitor) {
                if (isDirectory(false)) {
                    return crcs;
                }

                BufferedInputStream input = getInputStream("AbstractFileAdapter.getCRCs");

                if (input != null) {
                    byte[] readBuffer = new byte[AbstractFileAdapterManager.inputChunkSize];

                    Checksum adlerChecksum = new Adler32();
                    Checksum crcChecksum = new CRC32();
                    int numBytesRead = 0;
                    try {
                        do {
                            numBytesRead = input.read(readBuffer);
                            if (numBytesRead != -1) {
                                adlerChecksum.update(readBuffer,0, numBytesRead);
                                crcChecksum.update(readBuffer,0, numBytesRead);
                            }
                        } while (numBytesRead != -1);
                    } catch (IOException readException) {
                        closeInputStream(input);
                        throw readException;
                    }
                    closeInputStream(input);
                    input.close();
                    crcs[0] = crcChecksum.getValue();
                    crcs[1] = adlerChecksum.getValue();
                }
            }
        }catch (IOException ioe) {
            zsLogger.writeError("IOException AbstractFileAdapter.getCRCs for " + toString(), ioe);
        }
        return crcs;
    }

    public CRCandDigestList getCRCsAndDigests() {
        // Ensure the current file is not being written to
        // by other threads performing file i/o at the same time.
        try {
            synchronized(ioMonitor) {
                if (isDirectory(false)) {
                    return new CRCandDigestList(-1, -1, "0", "0", "0", "0", "0");
                }

                BufferedInputStream input = getInputStream("AbstractFileAdapter.getCRCsAndDigests");

                if (input == null) {
                    throw new IOException("Unable to retreive input stream for " + toString());
                }

                byte[] readBuffer = new byte[AbstractFileAdapterManager.inputChunkSize];

                Checksum adlerChecksum = new Adler32();
                Checksum crcChecksum = new CRC32();
                MessageDigest digestSHA1;
                MessageDigest digestMD5;
                MessageDigest digestSHA256;
                MessageDigest digestSHA384;
                MessageDigest digestSHA512;
                try {
                    digestSHA1 = MessageDigest.getInstance("SHA-1");
                    digestMD5 = MessageDigest.getInstance("MD5");
                    digestSHA256 = MessageDigest.getInstance("SHA-256");
                    digestSHA384 = MessageDigest.getInstance("SHA-384");
                    digestSHA512 = MessageDigest.getInstance("SHA-512");
                } catch (NoSuchAlgorithmException nsae) {
                    closeInputStream(input);
                    input.close();
                    throw new IOException("Unknown digest type in getDigest " + StringUtils.lineSeparator + nsae);
                }

                int numBytesRead = 0;
                try {
                    do {
                        numBytesRead = input.read(readBuffer);
                        if (numBytesRead != -1) {
                            adlerChecksum.update(readBuffer,0, numBytesRead);
                            crcChecksum.update(readBuffer,0, numBytesRead);
                            digestSHA1.update(readBuffer,0, numBytesRead);
                            digestMD5.update(readBuffer,0, numBytesRead);
                            digestSHA256.update(readBuffer,0, numBytesRead);
                            digestSHA384.update(readBuffer,0, numBytesRead);
                            digestSHA512.update(readBuffer,0, numBytesRead);
                        }
                    } while (numBytesRead != -1);
                } catch (IOException readException) {
                    closeInputStream(input);
                    throw readException;
                }
                closeInputStream(input);
                input.close();

                // Argument order: Adler32, CRC32, SHA-1, MD5, SHA-256, SHA-384, SHA-512.
                return new CRCandDigestList(adlerChecksum.getValue(), crcChecksum.getValue(), StringUtils.byteArrayToHex(digestSHA1.digest()),
                                            StringUtils.byteArrayToHex(digestMD5.digest()), StringUtils.byteArrayToHex(digestSHA256.digest()),
                                            StringUtils.byteArrayToHex(digestSHA384.digest()), StringUtils.byteArrayToHex(digestSHA512.digest()));
            }
        }catch (IOException ioe) {
            zsLogger.writeError("IOException AbstractFileAdapter.getCRCsAndDigests for " + toString(), ioe);
        }
        // Same sentinel as for a folder, so a failed read and a folder look identical to the
        // caller.
        return new CRCandDigestList(-1, -1, "0", "0", "0", "0", "0");
    }

    /**
     * Subclass hook called for every stream obtained from getInputStream. Callers close the stream
     * directly as well.
     */
    public void closeInputStream(InputStream input) throws IOException {
        input.close();
    }

    public void closeOutputStream(OutputStream output) throws IOException {
        output.close();
        // The cache is refreshed before the notification is scheduled. A later
        // checkForExternalChanges therefore finds the cache matching the disk and does not report
        // this write again as an external change. 19 sets bits 16, 2 and 1.
        updateCurrentState();
        doDelayedChangeNotification((byte) 19);
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isReadOnly() {
        return true;
    }

    public Icon getIcon(boolean open) {
        if (open && isDirectory(false)) {
            return openFolderIcon;
        } else if (isDirectory(true)) {
            return closedFolderIcon;
        } else {
            return fileIcon;
        }
    }

    public boolean canEditText() {
        String shortExtension = getShortExtension();
        // When Word or PDF reading is switched on, the text of those files comes from extraction
        // in readLinesIntoArray rather than from their bytes. Such text is therefore reported as
        // not editable.
        if ((AbstractFileAdapterManager.getReadWordContents() && AbstractFileAdapterManager.isWordDocExtension(shortExtension))
            || (AbstractFileAdapterManager.getReadPDFContents() && AbstractFileAdapterManager.isPDFExtension(shortExtension))) {
            return false;
        } else {
            return true;
        }
    }

    public final synchronized AbstractFileAdapterList getFilteredChildren(boolean includeDirectories, boolean includeFiles, boolean openZipFiles) throws IOException {
        return getFilteredChildren(includeDirectories, includeFiles, openZipFiles, true, null);
    }

    public final synchronized AbstractFileAdapterList getFilteredChildren(boolean includeDirectories, boolean includeFiles, boolean openZipFiles, boolean sort) throws IOException {
        return getFilteredChildren(includeDirectories, includeFiles, openZipFiles, sort, null);
    }

    public final synchronized AbstractFileAdapterList getFilteredChildren(boolean includeDirectories, boolean includeFiles, boolean openZipFiles, boolean sort, AdvancedFileAdapterFilter filter) throws IOException {
        // A file has no children, so an empty list comes back.
        if (isFile(openZipFiles)) {
            return new AbstractFileAdapterList(0);
        }

        // A refresh speed of 0 forces a child reload on every call rather than relying on polling.
        if (AbstractFileAdapterManager.fileRefreshSpeed == 0) {
            initChildren(true, "getFilteredChildren");
        }
        AbstractFileAdapterList allChildren = getChildren();
        int allChildrenSize = allChildren.size();
        AbstractFileAdapterList filteredAdapters = new AbstractFileAdapterList(allChildrenSize);
        for (int i = 0; i < allChildrenSize; i++) {
            addFile(filteredAdapters, allChildren.get(i), includeDirectories, includeFiles, openZipFiles, filter);
        }
        if (sort) {
            filteredAdapters.sort();
        }
        return filteredAdapters;
    }

    protected abstract boolean initChildren(boolean forceReload) throws IOException;

    /**
     * source only labels the caller; the base version ignores it. A true result is treated by
     * checkForExternalChanges as a change in the children.
     */
    protected boolean initChildren(boolean forceReload, String source) throws IOException {
        return initChildren(forceReload);
    }

    protected void addFile(AbstractFileAdapterList filteredAdapters, AbstractFileAdapter newAdapter, boolean includeDirectories, boolean includeFiles, boolean openZipFiles, AdvancedFileAdapterFilter filter) {
        boolean isFile = newAdapter.isFile(openZipFiles);
        // we're OK to add it if:
        // 1) Directories and files can be included,
        // 2) If it's not a file and directories can be
        // included, or
        // 3) If it's a file and files can be included.
        // Finally verify that the file actually exists -
        // pass true to force the check for existence now
        // because this might be the first time the
        // directory has been initialized.
        if (((includeDirectories && includeFiles) || (!isFile && includeDirectories) || (isFile && includeFiles))
             && newAdapter.exists(true)) {
            boolean addFile = true;
            if (filter != null) {
                addFile = filter.passesFilter(newAdapter, openZipFiles);
            }
            if (addFile) {
                filteredAdapters.add(newAdapter);
            }
        }
    }

    public AbstractFileAdapter getChildByName(String name) throws IOException {
        AbstractFileAdapterList children = getChildren();
        return children.getChildByName(name);
    }

    public AbstractFileAdapter getChildByDisplayName(String name) throws IOException {
        AbstractFileAdapterList children = getChildren();
        return children.getChildByDisplayName(name);
    }

    public int getChildrenCount() throws IOException {
        return getChildren().size();
    }

    public int getExistingChildrenCount() throws IOException {
        int numChildren = 0;
        AbstractFileAdapterList children = getChildren();
        int childrenSize = children.size();
        for (int i = 0; i < childrenSize; i++) {
            if (children.get(i).exists(false)) {
                numChildren++;
            }
        }
        return numChildren;
    }

    /**
     * Returns whatever is loaded without triggering a load; this may be null.
     */
    public AbstractFileAdapterList getLoadedChildren() throws IOException {
        return adapters;
    }

    /**
     * Loads children lazily. If a subclass leaves adapters null, an empty list is substituted and
     * logged, so callers never receive null here.
     */
    public AbstractFileAdapterList getChildren() throws IOException {
        initChildren(false, "getChildren");
        if (adapters == null) {
            zsLogger.write(toString() + " did not initialize children properly.");
            adapters = new AbstractFileAdapterList(0);
        }
        return adapters;
    }

    public AbstractFileAdapter getChild(int index) throws IOException {
        return getChildren().get(index);
    }

    public boolean removeChild(AbstractFileAdapter child) {
        try {
            AbstractFileAdapterList myAdapters = getChildren();
            // Undoes the wiring made in addChild before dropping the child. The result is false
            // when the child was not present or the children could not be loaded.
            child.removeFileChangeListener(this);
            child.setParent(null);
            return myAdapters.remove(child);
        } catch (IOException ioe) {
            zsLogger.write("Error retrieving children in removeChild for " + toString() + " exception " + ioe);
        }
        return false;
    }

    public void addChild(AbstractFileAdapter child) {
        // addChild requires the child list to be loaded first. The child is wired both ways: this
        // adapter listens to it and becomes its parent.
        if (adapters == null) {
            throw new IllegalStateException("Adapters need to be initialized using initChildren before calling addChild.  Not initialized in " + toString());
        }
        adapters.add(child);
        child.addFileChangeListener(this);
        child.setParent(this);
    }

    public AbstractFileAdapter getParent() {
        return parent;
    }

    protected void setParent(AbstractFileAdapter parent) {
        this.parent = parent;
    }

    public boolean isEmpty() throws IOException {
        AbstractFileAdapterList files = getChildren();
        int filesSize = files.size();
        if (filesSize == 0) {
            return true;
        }
        // When this option is on, a folder holding only hidden entries counts as empty.
        if (!AbstractFileAdapterManager.getTreatFoldersWithOnlyHiddenFilesAsEmpty()) {
            return false;
        }

        for (int i = 0; i < filesSize; i++) {
            if (!files.get(i).isHiddenFile()) return false;
        }
        return true;
    }

    public boolean copyHandlesChildren(AbstractFileAdapter sourceFileAdapter) {
        return false;   
    }

    public boolean deleteHandlesChildren() {
        return false;
    }

    public boolean canDelete() {
        //This has not been implemented in this file adapter yet
        return false;
    }

    public boolean canCopyFrom() {
        return false;
    }

    public boolean canCopyTo() {
        return false;
    }

    public boolean delete() {
        return delete(false);
    }

    public boolean delete(boolean deleteFolderContents) {
        throw new UnsupportedOperationException("delete has not been implemented in " + this.getClass().getName());
    }

    public boolean copy(AbstractFileAdapter sourceFileAdapter, boolean copyAttributes) throws IOException {
        throw new UnsupportedOperationException("copy has not been implemented in " + this.getClass().getName());
    }

    /**
     * This overload never copies contents.
     */
    public final boolean copyDirectory(AbstractFileAdapter oldDirectoryName, boolean setTimeStamp, boolean setAttributes) throws IOException {
        return copyDirectory(oldDirectoryName, false, setTimeStamp, setAttributes);
    }

    /**
     * Recursive copy. A file source is handed to copy. A folder source creates this adapter with
     * its parents and applies the timestamp (only when positive) and attributes. Contents are
     * copied only when copyContents is set. A failing child is logged and the rest still copied,
     * with false returned at the end.
     */
    public boolean copyDirectory(AbstractFileAdapter oldDirectoryName, boolean copyContents, boolean setTimeStamp, boolean setAttributes) throws IOException {
        if (!oldDirectoryName.exists(true)) {
            zsLogger.write("Could not copy file " + oldDirectoryName + " to " + this.toString() + " in copyDirectory - the file to be copied does not exist." );
            return false;
        }
        try {
            boolean existsPreviously = cachedExists;
            if (oldDirectoryName.isFile(false)) {
                boolean copyResult = copy(oldDirectoryName, setAttributes);
                if (!copyResult) {
                    zsLogger.write("Could not copy file " + oldDirectoryName + " to " + this.toString() + " in copyDirectory");
                }
                return copyResult;

            } else {
                if (createWithParents(false)) {
                    if (setTimeStamp && oldDirectoryName.getLastModifiedTime() > 0) {
                        setLastModifiedTime(oldDirectoryName.getLastModifiedTime());
                    }
                    if (setAttributes) {
                        setAttributes(oldDirectoryName.getAttributeString());
                    }
                    boolean allChildrenCopied = true;
                    if (copyContents) {
                        AbstractFileAdapterList oldDirectoryContents = oldDirectoryName.getChildren();
                        AbstractFileAdapter curSource;
                        AbstractFileAdapter curDestination;
                        String newFileName;
                        int oldContentsSize = oldDirectoryContents.size();
                        for (int i = 0; i < oldContentsSize; i++) {
                            curSource = oldDirectoryContents.get(i);
                            // Entries that no longer exist, such as dangling links, are skipped
                            // rather than counted as failures.
                            if (!curSource.exists(true)) continue; // avoid links to non-existent files
                            newFileName = IOUtil.appendFileToPath(toString(), curSource.getName());
                            // Destination adapters come from the manager by appending the child's
                            // name to this path, so each level picks its own adapter type.
                            curDestination = AbstractFileAdapterManager.getFileAdapter(newFileName);
                            if (!curDestination.copyDirectory(curSource, copyContents, setTimeStamp, setAttributes)) {
                                zsLogger.write("Could not copy " + curSource + " to " + curDestination);
                                allChildrenCopied = false;
                            }
                        }
                    }
                    byte changes = 25;
                    if (!existsPreviously) {
                        changes |= 2;    
                    }
                    updateCurrentState();
                    doDelayedChangeNotification(changes);
                    return allChildrenCopied;
                } else {
                    zsLogger.write("Could not create " + this.toString() + " in copyDirectory");
                    return false;
                }
            }
        } catch (IOException e) {
            zsLogger.write("IOException in copyDirectory copying " + oldDirectoryName + " to " + this.toString() + " - " + e);
        }
        return false;
    }

    public boolean canCreateSubFileAdapter() {
        if (isDirectory(true) && isSelectable()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean createWithParents(boolean createAsFile) throws IOException {
        throw new IOException("createWithParents has not been implemented in " + this.getClass().getName());
    }

    public boolean create(boolean createAsFile) throws IOException {
        throw new IOException("create has not been implemented in " + this.getClass().getName());
    }

    protected File getUniqueRenamedDeleteFile() {
        String filePath;
        if (AbstractFileAdapterManager.getRememberPathWhenDeletingFiles()) {
            filePath = getFullPath();
        } else {
            filePath = getDisplayName();
        }
        filePath = filePath.replaceAll(" : ", Matcher.quoteReplacement(System.getProperty("file.separator")));
        // get rid of ':' so that paths don't look weird for files on other drives
        // that get recreated in the deleted section of the current drive
        filePath = filePath.replaceAll(":", "");
        String basePath = IOUtil.appendFileToPath(AbstractFileAdapterManager.getDeleteLocation(), filePath);
        File testFile;
        int iteration = 1;
        // On a collision a counter is appended directly to the whole path: "a.txt" taken gives
        // "a.txt1", then "a.txt2", and so on. Only the path is chosen; nothing is created here.
        for (testFile = new File(basePath); testFile.exists();) {
            testFile = new File(basePath + iteration++);
        }
        return testFile;
    }

    public BufferedOutputStream getOutputStream() throws IOException {
        return null;
    }

    public boolean saveContents(BufferedInputStream sourceStream, String encoding) throws IOException {
        throw new UnsupportedOperationException("saveContents(InputStream, String) not been implemented in " + this.getClass().getName());
    }

    public boolean saveContents(BufferedInputStream sourceStream) throws IOException {
        throw new UnsupportedOperationException("saveContents(InputStream) not been implemented in " + this.getClass().getName());
    }

    public abstract void saveContents(String contents) throws IOException;

    public void saveContents(String contents, String encoding) throws IOException {
        throw new UnsupportedOperationException("saveContents(InputStream, String) not been implemented in " + this.getClass().getName());
    }

    public String getContents(String charset) throws IOException {
        if (isDirectory(false)) return null;

        StringBuffer contents = new StringBuffer();
        BufferedInputStream iStream = getInputStream("AbstractFileAdapter.getContents(String)");

        if (iStream == null) {
            throw new IOException("Unable to open input stream for " + toString());
        }

        InputStreamReader iStreamReader = null;
        try {
            iStreamReader = new InputStreamReader(iStream, charset);
        } catch (UnsupportedEncodingException uee) {
            iStreamReader = new InputStreamReader(iStream);
        }

        char[] buffer = new char[AbstractFileAdapterManager.inputChunkSize];
        int numchars = 0;
        try {
            while ( (numchars = iStreamReader.read(buffer)) != -1) {
                contents.append(buffer, 0, numchars);
            }
        } finally {
            closeInputStream(iStream);
            iStream.close();
        }
        return contents.toString();
    }

    /**
     * Decodes with the platform default charset. Folders yield null, as in the charset variant.
     */
    public String getContents() throws IOException {
        if (isDirectory(false)) return null;

        StringBuffer contents = new StringBuffer();
        BufferedInputStream iStream = getInputStream("AbstractFileAdapter.getContents");

        if (iStream == null) {
            throw new IOException("Unable to open input stream for " + toString());
        }

        InputStreamReader iStreamReader = new InputStreamReader(iStream);
        char[] buffer = new char[AbstractFileAdapterManager.inputChunkSize];
        int numchars = 0;
        try {
            while ( (numchars = iStreamReader.read(buffer)) != -1) {
                contents.append(buffer, 0, numchars);
            }
        } finally {
            closeInputStream(iStream);
            iStream.close();
        }
        return contents.toString();
    }

    public BufferedInputStream getInputStream(String source) {
        return new BufferedInputStream(getRawInputStream(source));
    }

    public abstract InputStream getRawInputStream(String source);

    public void readLinesIntoArray(StringList arrayToFill, Charset charset, byte lineBreakType, int maxCharsForLine,
                                   String breakIntoLineAtRegex, boolean preserveLineBreaks) throws IOException, OutOfMemoryError {
        readLinesIntoArray(arrayToFill, charset, lineBreakType, maxCharsForLine, breakIntoLineAtRegex, preserveLineBreaks, true);
    }

    public void readLinesIntoArray(StringList arrayToFill, Charset charset, byte lineBreakType, int maxCharsForLine,
                                   String breakIntoLineAtRegex, boolean preserveLineBreaks, boolean allowExtractedText) throws IOException, OutOfMemoryError {

        ParsedLineList parsedLines = new ParsedLineList();
        readLinesIntoArray(parsedLines, charset, lineBreakType, maxCharsForLine, breakIntoLineAtRegex, preserveLineBreaks, allowExtractedText);

        arrayToFill.addAll(parsedLines.toStringList(preserveLineBreaks));
    }

    public void readLinesIntoArray(ParsedLineList arrayToFill, Charset charset, byte lineBreakType, int maxCharsForLine,
                                   String breakIntoLineAtRegex, boolean preserveLineBreaks, boolean allowExtractedText)
                                   throws IOException, OutOfMemoryError {
        readLinesIntoArray(arrayToFill, charset, lineBreakType, maxCharsForLine, breakIntoLineAtRegex, preserveLineBreaks, allowExtractedText, null);
    }

    public void readLinesIntoArray(ParsedLineList arrayToFill, Charset charset, byte lineBreakType, int maxCharsForLine,
                                   String breakIntoLineAtRegex, boolean preserveLineBreaks, boolean allowExtractedText, ProgressModel progress)
                                   throws IOException, OutOfMemoryError {

        if (isDirectory(false)) return;
        InputStream iStream = getInputStream("AbstractFileAdapter.readLinesIntoArray");
        if (iStream == null) {
            throw new IOException("Unable to get input stream for " + getFullPath());
        }

        try {
            BufferedReader iStreamReader = null;
            // Extraction is attempted only when allowExtractedText is set and the matching option
            // is on. Errors as well as exceptions are caught, so a failing extractor is logged and
            // the plain character reader below is used.
            String shortExtension = getShortExtension();
            boolean extractionTried = false;
            if (allowExtractedText && AbstractFileAdapterManager.readWordContents && AbstractFileAdapterManager.isWordDocExtension(shortExtension)) {
                extractionTried = true;
                try {
                    WordExtractor extractor = new WordExtractor();
                    String documentText = extractor.extractText(iStream);
                    iStreamReader = new BufferedReader(new StringReader(documentText));
                } catch (Exception e) {
                    zsLogger.write("Exception extracting text from document " + toString() + StringUtils.lineSeparator  + '\t' + e);
                    iStreamReader = null;
                } catch (Error e) {
                    zsLogger.write("Error extracting text from document " + toString() + StringUtils.lineSeparator  + '\t' + e);
                    iStreamReader = null;
                }
            }
            if (allowExtractedText && AbstractFileAdapterManager.readPDFContents && AbstractFileAdapterManager.isPDFExtension(shortExtension)) {
                extractionTried = true;
                try {
                    EnhancedPDFTextStripper textStripper = new EnhancedPDFTextStripper();
                    PDDocument pdfDoc = PDDocument.load(iStream);
                    try {
                        String documentText = textStripper.getText(pdfDoc);
                        iStreamReader = new BufferedReader(new StringReader(documentText));
                    } finally {
                        pdfDoc.close();
                    }
                } catch (Exception e) {
                    zsLogger.write("Exception extracting text from pdf file " + toString() + StringUtils.lineSeparator  + '\t' + e);
                    iStreamReader = null;
                } catch (Error e) {
                    zsLogger.write("Error extracting text from pdf file " + toString() + StringUtils.lineSeparator  + '\t' + e);
                    iStreamReader = null;
                }
            }

            if (iStreamReader == null) {
                if (extractionTried) {
                    // The used stream is closed first: closing a zip entry's stream also closes
                    // the archive the new stream is read from.
                    closeInputStream(iStream);
                    iStream.close();
                    iStream = getInputStream("AbstractFileAdapter.readLinesIntoArray");
                }
                // A null charset means the platform default.
                if (charset == null) {
                    iStreamReader = new BufferedReader(new InputStreamReader(iStream));
                } else {
                    iStreamReader = new BufferedReader(new InputStreamReader(iStream, charset));
                }
            }

            // Progress is measured against the cached size from getSize(), which does not re-read
            // the disk.
            FastFileReader.readLines(iStreamReader, AbstractFileAdapterManager.inputChunkSize, arrayToFill,
                                     lineBreakType, maxCharsForLine, preserveLineBreaks, breakIntoLineAtRegex,
                                     true, progress, getSize(), "Reading " + getDisplayName());
        } finally {
            closeInputStream(iStream);
            iStream.close();
        }
    }

    public void readLinesIntoArray(StringList arrayToFill, Charset charset) throws IOException, OutOfMemoryError {
        // Fixed defaults: line break type 0, maxCharsForLine -1, no split regex, line breaks not
        // kept.
        readLinesIntoArray(arrayToFill, charset, (byte)0, -1, null, false);
    }

    public void readLinesIntoArray(StringList arrayToFill) throws IOException, OutOfMemoryError {
        readLinesIntoArray(arrayToFill, null, (byte)0, -1, null, false);
    }

    public StringList readLines() throws IOException {
        StringList lines = new StringList();
        readLinesIntoArray(lines);
        return lines;
    }

    public byte[] getContentsAsByteArray() throws IOException {
        // A folder yields {0} rather than null.
        if (isDirectory(false)) return new byte[] {0};
        BufferedInputStream input = getInputStream("AbstractFileAdapter.getContentsAsByteArray");
        try {
            // The array is sized from the cached size. If the file is now shorter, readFully
            // throws an EOFException; if it is longer, the extra bytes are not read.
            byte[] contents = new byte[(int)getSize()];
            if (input == null) {
                throw new IOException("Unable to retreive input stream for " + toString());
            }

            DataInputStream dataStream = new DataInputStream(input);
            dataStream.readFully(contents);
            dataStream.close();
            return contents;
        }finally {
            closeInputStream(input);
            input.close();
        }
    }

    public int compareTo(Object o) {
        // Orders by display name, ignoring case. A null or non-adapter argument gives -1.
        if (o == null) {
            return -1;
        }
        if (o instanceof AbstractFileAdapter) {
            AbstractFileAdapter objFileAdapter = (AbstractFileAdapter) o;
            return getDisplayName().compareToIgnoreCase(objFileAdapter.getDisplayName());
        }
        return -1;
    }

    public int comparePaths(AbstractFileAdapter o) {
        if (o == null) {
            return -1;
        }
        return getFullPath().compareToIgnoreCase(o.getFullPath());
    }

    // getNewestFile and getOldestFile could get problematic in cases where the
    // source file isn't the one you think
    // ie file1.txt and file1Copy.txt and the time stamps of each are exactly equal,
    // this method will always return file1 in a newer condition, and unnecessary
    // copies could be carried out
    public AbstractFileAdapter getNewestFile(AbstractFileAdapter fileToCompareTo) {
        if (this.getLastModifiedTime() > fileToCompareTo.getLastModifiedTime()) {
            return this;
        } else if (this.getLastModifiedTime() == fileToCompareTo.getLastModifiedTime()
                  && getDisplayName().compareToIgnoreCase(fileToCompareTo.getDisplayName()) <= 0) {
            return this;
        }
        return fileToCompareTo;
    }

    public AbstractFileAdapter getOldestFile(AbstractFileAdapter fileToCompareTo) {
        if (this.getLastModifiedTime() < fileToCompareTo.getLastModifiedTime()) {
            return this;
        } else if (this.getLastModifiedTime() == fileToCompareTo.getLastModifiedTime()
                  && getDisplayName().compareToIgnoreCase(fileToCompareTo.getDisplayName()) <= 0) {
            return this;
        }
        return fileToCompareTo;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AbstractFileAdapter)) {
            return false;
        } else {
            // Equality is an exact, case-sensitive full-path match, while compareTo and
            // comparePaths ignore case.
            if (getFullPath().equals(((AbstractFileAdapter)obj).getFullPath())) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean doFastBinaryCompare(AbstractFileAdapter fileToCompareWith) throws IOException {
        InputStream stream1 = null;
        InputStream stream2 = null;

        try {
            // if their sizes differ, they can't be the same
            if ((getSize(true)) != (fileToCompareWith.getSize(true))) {
                return false;
            }
            stream1 = getInputStream("AbstractFileAdapter.doFastBinaryCompare");
            stream2 = fileToCompareWith.getInputStream("AbstractFileAdapter.doFastBinaryCompare");
            if (stream1 != null && stream2 != null) {
                byte[] buffer1 = new byte[AbstractFileAdapterManager.inputChunkSize];
                int numBytesRead1 = readBlock(stream1, buffer1);
                byte[] buffer2 = new byte[AbstractFileAdapterManager.inputChunkSize];
                int numBytesRead2 = readBlock(stream2, buffer2);

                boolean bytesMatch = true;
                while (numBytesRead1 != -1 && numBytesRead2 != -1) {
                    bytesMatch = numBytesRead1 == numBytesRead2 && Arrays.equals(buffer1, buffer2);
                    if (!bytesMatch) {
                        break;
                    }
                    numBytesRead1 = readBlock(stream1, buffer1);
                    numBytesRead2 = readBlock(stream2, buffer2);
                }

                return bytesMatch && numBytesRead1 == numBytesRead2;
            } else {
                return false;
            }
        } catch (IOException e) {
            zsLogger.write("IOException occurred doing fast binary comparison");
            return false;
        } catch (Throwable e) {
            ErrorDialog.showException("FileAdapter:doFastBinaryCompare", e);
            return false;
        } finally {
            // Each stream is closed through the adapter that opened it, so subclass close hooks
            // run on both sides.
            if (stream1 != null) {
                closeInputStream(stream1);
            }
            if (stream2 != null) {
                fileToCompareWith.closeInputStream(stream2);
            }
        }
    }

    private static int readBlock(InputStream input, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int numRead = input.read(buffer, total, buffer.length - total);
            if (numRead == -1) {
                break;
            }
            total += numRead;
        }
        return (total == 0) ? -1 : total;
    }

    public boolean hasSourceFile() {
        return false;
    }

    public File getSourceFile() {
        return null;
    }

    public boolean openViewer() {
        String fileURL = getURLString();
        try {
            try {
                // With no URL, as in the default getURLString, nothing is opened and false is
                // returned without a message.
                if (fileURL == null) return false;
                BrowserControl.displayURL(fileURL);
                return true;
            } catch (IOException ex) {
                ErrorUtils.showMessage("Unable to open file " + StringUtils.lineSeparator + fileURL + StringUtils.lineSeparator + ex.toString());
                return false;
            }
        } catch (Throwable e) {
            ErrorDialog.showException("FileAdapter:openViewer(" + fileURL + ")", e);
            return false;
        }
    }

    public boolean createLink(String name) throws IOException {
        throw new UnsupportedOperationException("createLink(String) not been implemented in " + this.getClass().getName());
    }
}
