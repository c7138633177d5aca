/*
 * Represents one entry inside a zip archive as a file adapter. Existence, size and last-modified
 * time are cached at construction, and writes and deletes go to the owning FileAdapterZipFile.
 * Entries form a tree, which placeZipEntry grows one path level per recursive call. Reading goes
 * through getRawInputStream, which keeps the opened ZipFile in zipForInputStream until
 * closeInputStream releases it. Both run under zipFileMonitor, so each stream should be closed
 * before the next is opened. Successful changes end with doDelayedChangeNotification, passing bit
 * flags.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileAdapterZipEntry
extends AbstractFileAdapter
implements Comparable, FileChangeListener {
	private FileAdapterZipFile sourceZipFile;
	private String zipEntryName = "";
	private String displayName = null;
	private String name = null;
	private boolean isDirectory = false;
	private ZipFile zipForInputStream = null;
	private Object zipFileMonitor = new Object();

	private static final boolean debugZipFileIO = false;
	private static final boolean debugLoading = false;
	private static final boolean debugCopy = false;

	protected FileAdapterZipEntry(FileAdapterZipFile sourceZip, String zipEntryName, boolean exists, long size, long lastModified) {
		super();
		ObjectAllocationMonitor.objectAllocated(getClass());
		this.sourceZipFile = sourceZip;
		this.zipEntryName = zipEntryName;
		// A trailing slash marks a directory. split drops trailing empty strings, so "a/b/" gives
		// ["a","b"]: name becomes "b/" and displayName stays "b". "a/c.txt" gives "c.txt" for
		// both.
		isDirectory = zipEntryName.endsWith("/");
		String [] paths = zipEntryName.split("/");
		name = paths[paths.length - 1];
		displayName = paths[paths.length - 1];
		if (isDirectory) {
			name = new StringBuffer().append(name).append('/').toString();
		}
		this.cachedExists = exists;
		this.cachedSize = size;
		this.cachedSizeLong = new Long(size);
		this.cachedLastModified = lastModified;
		updateCurrentState();
	}

	@Override
	public void finalize()
	throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	@Override
	public String getFullPath() {
		// Example: an archive path followed by " : a/c.txt", so entries in different archives stay
		// distinguishable.
		return new StringBuffer().append(sourceZipFile.getFullPath()).append(" : ").append(zipEntryName).toString();
	}

	@Override
	public String getName() {
		return name;
	}

	public String getZipEntryName() {
		return zipEntryName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getURLString() {
		try {
			// Copies the entry's bytes into a temp file that keeps the entry's extension and is
			// removed when the JVM exits, then returns a file URL for it. The result is null when
			// no stream could be opened or an IOException occurs.
			File newFile = File.createTempFile("zsZE", IOUtil.getExtension(getName()));
	    	newFile.deleteOnExit();
	    	BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(newFile));
			InputStream inputStream = getInputStream("FileAdapterZipEntry.getURLString");
			if (inputStream != null) {
				byte[] buffer = new byte[AbstractFileAdapterManager.inputChunkSize];
				int length;
				try {
			        while ((length = inputStream.read(buffer, 0, AbstractFileAdapterManager.inputChunkSize)) != -1) {
			        	outStream.write(buffer, 0, length);
			        }
				}
				finally {
					// The nested finally closes outStream even if closeInputStream throws.
					try {
						closeInputStream(inputStream);
					}
					finally {
						outStream.close();
					}
				}
		        String fileURL = BrowserControl.getFileURL(newFile.getPath());
				return fileURL;
			}
			else {
		        outStream.close();
			}
		}
		catch (IOException ex) {
		}
		return null; // Something went wrong
	}

	@Override
	public boolean isDirectory(boolean openZipFiles) {
		return isDirectory;
	}

	@Override
	public boolean isFile(boolean openZipFiles) {
		return !isDirectory;
	}

	@Override
	public long getSize(boolean forceReload) {
		// If using a zip file we don't have to worry that it will have changed behind our back
		return cachedSize;
	}

	@Override
	public Long getSizeAsLong() {
		return cachedSizeLong;
	}

	@Override
	public boolean isHiddenFile() {
		return sourceZipFile.isHiddenFile();
	}

	@Override
	public boolean isSystemFile() {
		return false;
	}

	@Override
	public boolean isAlias() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return sourceZipFile.isReadOnly();
	}

	@Override
	public boolean exists(boolean forceRefresh) {
		// An entry only exists while its archive does, whatever the cached flag says.
		if (!sourceZipFile.exists()) {
			return false;
		}

		return cachedExists;
	}

	@Override
	public long getLastModifiedTime(boolean forceRefresh) {
		return cachedLastModified;
	}

	@Override
	public boolean canSetLastModifiedTime() {
		return true;
	}

	@Override
	public void setLastModifiedTime(long newTime) {
		try {
			// The timestamp is changed by rewriting the entry with its current contents through
			// updateZipEntry. The cached time and the notification (flag 1) are updated only when
			// that rewrite succeeds.
			String contents = getContents();
			if (!sourceZipFile.updateZipEntry(contents, newTime, this)) {
				zsLogger.write(new StringBuffer().append("Unable to setLastModifiedTime for ZipFileEntry ").append(getFullPath()).toString());
				return;
			}
		}
		catch (IOException ioe) {
			zsLogger.write(new StringBuffer().append("Unable to setLastModifiedTime for ZipFileEntry ").append(getFullPath()).append(" due to IOException ").append(ioe).toString());
			return;
		}

		cachedLastModified = newTime;
		doDelayedChangeNotification((byte) 1);
	}

	@Override
	public String getAttributeString() {
  		return "RW";
	}

	@Override
	public void setAttributes(String attributes) {
	}

	@Override
	public boolean initChildren(boolean forceReload)
	throws IOException {
		// An entry never lists children from disk. The first call creates an empty list and
		// returns true, and later calls return false.
		if (adapters == null) {
			adapters = new AbstractFileAdapterList(0);
			return true;
		}
		return false;
	}

	/**
	 * Example: on entry "x/" with paths ["x","b","c.txt"] and pathLevel 1, "b" becomes "b/"
	 * because a level follows. If missing, child "x/b/" is created with the same exists, size and
	 * lastModified as the leaf. The method then recurses at level 2 to create "x/b/c.txt".
	 */
	public void placeZipEntry(int pathLevel, String[] paths, boolean isDir, boolean exists, long size, long lastModified)
	throws IOException {
		if (adapters == null) {
			adapters = new AbstractFileAdapterList();
		}

		AbstractFileAdapter curAdapter;
		String curElementName = paths[pathLevel];

		// Intermediate path elements are folders, so they get a trailing slash
		if (isDir || ((paths.length > (pathLevel + 1)) && (!curElementName.endsWith("/")))) {
			curElementName = new StringBuffer().append(curElementName).append('/').toString();
		}

		// The lookup uses the raw element, without the added slash, because it matches
		// displayName.
		curAdapter = getChildByDisplayName(paths[pathLevel]);

		if (curAdapter == null) {
			String newName = zipEntryName;
			// A separator is inserted only when this entry's name lacks one, so "x/" plus "b/"
			// gives "x/b/".
			if (!zipEntryName.endsWith("/")) {
				newName = new StringBuffer().append(newName).append('/').toString();
			}
			newName = new StringBuffer().append(newName).append(curElementName).toString();
			curAdapter = new FileAdapterZipEntry(sourceZipFile, newName, exists, size, lastModified);

			addChild(curAdapter);
		}

		// The method recurses only while deeper levels remain. A same-named child that is not a
		// zip entry cannot hold them, so loading stops with an IOException.
		if (paths.length > (pathLevel + 1)) {
			if (curAdapter instanceof FileAdapterZipEntry) {
				((FileAdapterZipEntry)curAdapter).placeZipEntry((pathLevel + 1), paths, isDir, exists, size, lastModified);
			}
			else {
				throw new IOException(new StringBuffer().append("FileAdapterZipEntry when loading zip file.  Was ").append(curAdapter.getClass().getName()).append(" in ").append(toString()).toString());
			}
		}
	}

	@Override
	public boolean deleteHandlesChildren() {
		return true;
	}

	@Override
	public boolean canDelete() {
		return sourceZipFile.canDelete();
	}

	@Override
	public boolean canCopyFrom() {
		return sourceZipFile.canCopyFrom();
	}

	@Override
	public boolean canCopyTo() {
		return sourceZipFile.canCopyTo();
	}

	@Override
	public boolean delete(boolean deleteFolderContents) {
		// Deleting a missing entry counts as success. On a real delete, the cache is cleared and
		// flag 2 is sent.
		if (!exists()) {
			return true;
		}

		boolean deleteResult = sourceZipFile.deleteZipEntry(this);
		if (deleteResult) {
			cachedExists = false;
			doDelayedChangeNotification((byte) 2);
		}

		return deleteResult;
	}

	@Override
	public boolean copy(AbstractFileAdapter sourceFileAdapter, boolean copyAttributes)
	throws IOException {
		boolean previouslyExisted = cachedExists;
		boolean copyResult = sourceZipFile.updateZipEntry(sourceFileAdapter, sourceFileAdapter.getLastModifiedTime(), this);
		if (copyResult) {
			updateCurrentState();
			// 25 sets bits 1, 8 and 16. When the entry did not exist before, bit 2 is added,
			// giving 27, the same bit delete uses when existence changes.
			byte changes = 25;
			if (previouslyExisted == false) {
				changes |= 2;
			}
			this.doDelayedChangeNotification(changes);
		}
		return copyResult;
	}

	@Override
	public boolean copyDirectory(AbstractFileAdapter sourceFileAdapter, boolean copyContents, boolean setTimeStamp, boolean setAttributes)
	throws IOException {
		// copyContents and setTimeStamp are ignored. setAttributes is passed as copyAttributes.
		return copy(sourceFileAdapter, setAttributes);
	}

	public void saveContents(String contents)
	throws IOException {
		// The entry's time becomes the current time. Failure throws before any notification, so
		// flag 16 is only sent after a successful save.
		if (!sourceZipFile.updateZipEntry(contents, (new Date()).getTime(), this)) {
			throw new IOException(new StringBuffer().append("Unable to update ZIp File ").append(getFullPath()).toString());
		}
		doDelayedChangeNotification((byte) 16);
	}

	@Override
	public void closeInputStream(InputStream input)
	throws IOException {
		// The stream, the ZipFile held for it, and the source archive's own handle are closed in
		// that order, under the same monitor as getRawInputStream, so an open and a close cannot
		// interleave.
		synchronized (zipFileMonitor) {
			input.close();
			if (zipForInputStream != null) {
				zipForInputStream.close();
				zipForInputStream = null;
			}
			sourceZipFile.closeZipFile();
		}
	}

	@Override
	public InputStream getRawInputStream(String source) {
		synchronized (zipFileMonitor) {
			try {
				if (zipForInputStream != null) {
					// The exception is created only to log the calling stack. The earlier ZipFile
					// reference is then replaced.
					zsLogger.writeError("WARNING: zipForInputStream was not null in getRawInputStream.  It is being opened multiple times without closing it.", new Exception());
				}
				zipForInputStream = sourceZipFile.getZipFile();
				ZipEntry entry = zipForInputStream.getEntry(zipEntryName);
				// A ZipException, IOException or NullPointerException, such as when no entry
				// matches zipEntryName, yields null, which getURLString treats as having no
				// contents.
				return zipForInputStream.getInputStream(entry);
			}
			catch (ZipException ze) {
				return null;
			}
			catch (IOException ze) {
				return null;
			}
			catch (NullPointerException npe) {
				return null;
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj instanceof FileAdapterZipEntry) {
			FileAdapterZipEntry objZipEntry = (FileAdapterZipEntry) obj;
			// Two entries are equal when they share the owning archive and the full entry name,
			// regardless of cached state.
			if (sourceZipFile.equals(objZipEntry.sourceZipFile) && zipEntryName.equals(objZipEntry.zipEntryName)) {
				return true;
			}
		}
		return false;
	}

}
