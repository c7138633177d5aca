/*
 * Presents a zip archive held by another file adapter as a directory of entries, reading and
 * rewriting it through that source adapter. Reads share one open ZipFile under ioMonitor, with
 * getZipFile and closeZipFile counting users so the handle closes only when the last user releases
 * it. Updates and deletes never edit in place: they write every kept entry plus any replacement
 * into a new temp archive, then hand its bytes to sourceAdapter.saveContents and refresh cached
 * state. initChildren opens the archive separately and builds a tree of FileAdapterZipEntry
 * children, wrapping nested archives in further FileAdapterZipFile instances. Most file metadata
 * calls simply forward to the source adapter.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;

public class FileAdapterZipFile extends AbstractFileAdapter implements Comparable, FileChangeListener{


	/**
	 * The adapter whose bytes are the archive; every metadata query, open and rewrite goes through
	 * it.
	 */
	private AbstractFileAdapter sourceAdapter;

	// A list of the zip entries as they come across in the zip file.
	private ArrayList zipEntries = new ArrayList();

	/**
	 * Shared open handle; set by getZipFile and set back to null by closeZipFile once ioOpenCount
	 * drops to zero.
	 */
	private ZipFile zipFile = null;

	/**
	 * Java monitors are reentrant, so other threads already block on ioMonitor; this flag stops
	 * the same thread from re-entering initChildren while a load is running.
	 */
	private boolean initializingChildren = false;

	private final static boolean debugAddZipEntry = false;
	private final static boolean debugDeleteZipEntry = false;
	private final static boolean debugUpdateZipEntry = false;
	private final static boolean debugZipFileIO = false;
	private final static boolean debugOpeningZip = false;
	private final static boolean debugLoadingChildren = false;
	private final static boolean debugChangeEvents = false;
	private final static boolean debugLoading = false;
	private final static boolean debugCopyDirectory = false;

	/**
	 * Nothing is opened here; the archive is read lazily by getZipFile or initChildren.
	 */
	protected FileAdapterZipFile(AbstractFileAdapter file) throws java.io.IOException {
		super();
		sourceAdapter = file;
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

	public void finalize() throws Throwable{
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

/**
 * updates its internal state to match that of the source file.
**/
	protected void updateCurrentState(){
		super.updateCurrentState();
		// Children keep cached sizes and times, so after a rewrite each loaded child must refresh
		// too.
		if(adapters !=null){
			int childrenSize = adapters.size();
			for(int i=0; i < childrenSize; i++){
				AbstractFileAdapter curChild = adapters.get(i);
				curChild.updateCurrentState();
			}
		}
	}

/**
 * Opens the zip file on first use and counts how many users have it open.
 * Synchronized on ioMonitor as the open zip file is shared.
**/
	protected ZipFile getZipFile() throws ZipException, IOException {
		// Every successful call must be paired with one closeZipFile, or the count never returns
		// to zero and the handle stays open.
		synchronized(ioMonitor){
			if(zipFile == null){
				// ZipFile needs a real file, so an archive with no physical file behind it is
				// first copied to a temp file.
				if(sourceAdapter.hasSourceFile()){
					zipFile = new ZipFile(sourceAdapter.getFullPath());
				}else{
					File tempFile = extractZipToTempFile();
					if(tempFile == null){
						throw new IOException("Unable to read the zip contents of the source adapter");
					}
					zipFile = new ZipFile(tempFile);
				}
			}
			// Example: two callers open it, so the count is 2; the first close drops it to 1 and
			// keeps the handle, and the second drops it to 0 and closes it.
			ioOpenCount++;
			return zipFile;
		}
	}


/**
 * This is how I eliminate trying to close the zip file multiple times.
**/
	protected void closeZipFile() throws ZipException, IOException{
		synchronized(ioMonitor){
			// First I try to see if anything is wrong.
			if(zipFile == null){
				// An unbalanced close only logs a warning; it neither throws nor changes the
				// count.
				zsLogger.write(
					new StringBuffer()
						.append("WARNING The zip file is not open (it is null) in FileAdapterZIpFile.closeZipFile.")
						.append(StringUtils.lineSeparator)
						.append("\t Attempting to close it multiple times.")
						.append(StringUtils.lineSeparator)
						.append("\t ")
						.append(toString())
						.toString()
				);
			}else if(ioOpenCount <= 0){
				if(zipFile != null){
					zsLogger.write(
						new StringBuffer()
							.append("WARNING The zip file is not open (ioOpenCount = ")
							.append(ioOpenCount)
							.append(") however, it was not closed peroperly because zipFile is not null in FileAdapterZIpFile.closeZipFile.")
							.append(StringUtils.lineSeparator)
							.append("\t Attempting to close it multiple times.")
							.append(StringUtils.lineSeparator)
							.append("\t ")
							.append(toString())
							.toString()
					);
				}else{
					zsLogger.write(
						new StringBuffer()
							.append("WARNING The zip file is not open (ioOpenCount = ")
							.append(ioOpenCount)
							.append(") in FileAdapterZIpFile.closeZipFile.")
							.append(StringUtils.lineSeparator)
							.append("\t Attempting to close it multiple times.")
							.append(StringUtils.lineSeparator)
							.append("\t ")
							.append(toString())
							.toString()
					);
				}
			}else{
				// Otherwise I figure we're still okay.
				ioOpenCount--;
				// Only really close the file if we have no more stuff using it.
				if(ioOpenCount == 0){
					// Reached only when the last user releases the handle; nulling it makes the
					// next getZipFile reopen the archive.
					zipFile.close();
					zipFile = null;
				}
			}
		}
	}

/**
 * Returns a temporary zip file type
 * This file will be automatically deleted on VM exit.
**/
	private File getTempFileForZip() throws IOException{
		File newFile = File.createTempFile("zsZip","tmp");
		newFile.deleteOnExit();
		return newFile;
	}


/**
 * Replace a zip entry with the new contents.
 * @newContents is either a string for ascii zip files or a FileAdapter of the file to be inserted.
**/
	protected boolean updateZipEntry(Object newContents, long time, FileAdapterZipEntry entryToUpdate) throws IOException{
		// Replacement works by copying every other entry into a temp archive, appending the new
		// contents under the same name, and saving that temp archive over the source, so the
		// updated entry ends up last.
		synchronized(ioMonitor){
			File newFile = null;
			newFile = getTempFileForZip();
			ZipOutputStream newZipStream = createZipOutputStream(newFile);

			try{
				// A false result and a thrown IOException both close the temp stream before the
				// error reaches the caller.
				if(!copyExistingZipEntries(newZipStream, entryToUpdate)){
					newZipStream.close();
					throw new IOException("Unable to copy existing Zip Entries to temp file");
				}
			}catch(IOException ioe){
				try{
					newZipStream.close();
				}catch(IOException closeException){
					// The copy failure is the one reported.
				}
				throw ioe;
			}

			ZipEntry entry = null;
			// A String is written with the platform default charset; an adapter's data is
			// streamed; any other type is rejected.
			if(newContents instanceof String){
				entry = addEntryToZip(newZipStream, entryToUpdate.getZipEntryName(), (String)newContents,time);
			}else if(newContents instanceof AbstractFileAdapter){
				entry = addEntryToZip(newZipStream, entryToUpdate.getZipEntryName(), (AbstractFileAdapter)newContents);
			}else{
				throw new IOException("Unexpected content type");
			}

			// Closing writes the zip central directory, which must exist before the temp file is
			// read back.
			newZipStream.close();

			// Both helpers return null after reporting their own error, so the source is left
			// untouched.
			if(entry == null){
				return false;
			}

			BufferedInputStream tempInputStream;

			boolean copyResult = false;

			tempInputStream = new BufferedInputStream(new FileInputStream(newFile));
			// The whole source archive is replaced by the temp archive's bytes.
			copyResult = sourceAdapter.saveContents(tempInputStream);
			tempInputStream.close();

			// ZipOutputStream fills in the size of a deflated entry when its entry is closed, so
			// these cached values describe what was actually written.
			entryToUpdate.cachedSize = entry.getSize();
			entryToUpdate.cachedSizeLong = new Long(entryToUpdate.cachedSize);
			entryToUpdate.cachedExists = true;
			entryToUpdate.cachedLastModified = entry.getTime();
			updateCurrentState();
			newFile.delete();
			return copyResult;
		}
	}

	private ZipOutputStream createZipOutputStream(File file) throws IOException{
		ZipOutputStream newZipStream = null;
		newZipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		// Level 9 is the highest deflate compression.
		newZipStream.setLevel(9);
		return newZipStream;
	}

	/**
	 * Wraps the single entry in a list so both overloads share one copy loop.
	 */
	protected boolean copyExistingZipEntries(ZipOutputStream newZipStream, FileAdapterZipEntry entryToSkip) throws IOException{
		ArrayList entriesToSkip = new ArrayList();
		entriesToSkip.add(entryToSkip);
		return copyExistingZipEntries(newZipStream, entriesToSkip);
	}



	/**
	 * Entries are skipped only on an exact name match, so skipping a directory name does not skip
	 * the entries beneath it.
	 */
	protected boolean copyExistingZipEntries(ZipOutputStream newZipStream, ArrayList entriesToSkip) throws IOException{
		ZipFile zip = null;
		try{
			// Opened through getZipFile so the shared count stays balanced by the close in the
			// finally block.
			zip = getZipFile();
			Enumeration entries;
			entries = zip.entries();

			while(entries.hasMoreElements()) {
				ZipEntry curEntry = (ZipEntry)entries.nextElement();
				boolean addZipEntry = true;
				int entriesSize = entriesToSkip.size();
				for(int i=0; i < entriesSize; i++){
					FileAdapterZipEntry curEntryToSkip = (FileAdapterZipEntry)entriesToSkip.get(i);
					if(curEntry.getName().equals(curEntryToSkip.getZipEntryName())){
						addZipEntry = false;
						break;
					}
				}
				if(addZipEntry){
					// A single entry that fails to copy is logged and dropped; the method still
					// returns true.
					if(addEntryToZip(newZipStream, curEntry, zip) == null){
						zsLogger.write(
							new StringBuffer()
								.append("Could not add ")
								.append(curEntry)
								.append(" to the zip file in copyExistingZipEntries.")
								.toString()
						);
					}
				}
			}

			// If opening fails, zip is still null and the method returns true, treating the
			// archive as having nothing to copy; an error after opening means entries would be
			// missing, so it returns false.
			return true;
		}catch(java.util.zip.ZipException ze){
			// An unreadable existing zip has nothing to copy.  Just keep going.  Once it is open,
			// an error part way through means entries are missing, so the copy fails.
			return zip == null;
		}finally{
			// Only a successful open incremented the count, so only then is it released.
			if(zip != null){
				closeZipFile();
			}
		}
	}

/**
 * Delete the specified zip entry, along with every entry below it.
**/
	protected boolean deleteZipEntry(FileAdapterZipEntry entryToDelete){
		synchronized(ioMonitor){
			try{
				File newFile = getTempFileForZip();
				ZipFile zip = getZipFile();
				ZipOutputStream newZipStream = createZipOutputStream(newFile);
				BufferedInputStream tempInputStream;
				String entryToDeleteName = entryToDelete.getZipEntryName();
				// Example: deleting "docs" drops "docs" and "docs/a.txt" but keeps "docsx/b.txt",
				// because the prefix test uses "docs/".
				String entryToDeletePrefix = entryToDeleteName.endsWith("/") ? entryToDeleteName : new StringBuffer().append(entryToDeleteName).append('/').toString();

				Enumeration entries;
				entries = zip.entries();
				ZipEntry addedZipEntry = null;
				while(entries.hasMoreElements()) {
					ZipEntry curEntry = (ZipEntry)entries.nextElement();

					// Drops this entry and any entry whose name begins with this name followed by
					// "/". For a directory, that removes everything beneath it too.
					if(!curEntry.getName().equals(entryToDeleteName) && !curEntry.getName().startsWith(entryToDeletePrefix)){
						addedZipEntry = addEntryToZip(newZipStream, curEntry, zip);
						if(addedZipEntry == null){
							newZipStream.close();
							zip.close();
							zsLogger.write(
								new StringBuffer()
									.append("Unable to delete zip entry ")
									.append(entryToDelete)
									.append(" because zip entry ")
									.append(curEntry)
									.append(" could not be added.")
									.toString()
							);
							return false;
						}
					}
				}

				try{
					newZipStream.close();
				}catch(ZipException ze){
					//I get this when the file being replaced is a zero length file.  Just keep going.
				}
				// Releases the shared handle before the source is overwritten by saveContents.
				closeZipFile();

				newZipStream = null;
				zip = null;

				tempInputStream = new BufferedInputStream(new FileInputStream(newFile));

				boolean copyResult = sourceAdapter.saveContents(tempInputStream);
				tempInputStream.close();
				// The temp file is deleted once saved; on early returns it is removed only at VM
				// exit.
				newFile.delete();
				if(!copyResult){
					zsLogger.write(
						new StringBuffer()
							.append("Unable to delete zip entry ")
							.append(entryToDelete)
							.append(" because temporyary file could not be copied.")
							.toString()
					);
				}
				return copyResult;
			}catch(IOException ioe){
				zsLogger.write(
					new StringBuffer()
						.append("Could not delete Zip Entry ")
						.append(entryToDelete)
						.append(" due to exception ")
						.append(ioe)
						.toString()
				);
				return false;
			}
		}
	}

/**
 *  Copy zip entry
 *  @return the new copy of the zip entry
**/
	private ZipEntry addEntryToZip(ZipOutputStream newZipStream, ZipEntry entryToAdd, ZipFile sourceZipFile) throws IOException, ZipException{
		synchronized(ioMonitor){
			// The copy gets a fresh entry with the same name; CRC and size are carried over only
			// from stored entries, with time, comment and extra data kept for all.
			ZipEntry newEntry = new ZipEntry(entryToAdd.getName());
			if(entryToAdd.getMethod() == ZipEntry.STORED){
				newEntry.setCrc(entryToAdd.getCrc());
				newEntry.setSize(entryToAdd.getSize());
			}
			newEntry.setTime(entryToAdd.getTime());
			newEntry.setComment(entryToAdd.getComment());
			newEntry.setExtra(entryToAdd.getExtra());
			newZipStream.putNextEntry(newEntry);
			// Directory entries carry no data, so only file entries stream their bytes from the
			// source archive.
			if(!entryToAdd.isDirectory()){
				BufferedInputStream inputStream = new BufferedInputStream(sourceZipFile.getInputStream(entryToAdd));
				if(inputStream == null){
					return null;
				}
				byte[] buffer = new byte[AbstractFileAdapterManager.inputChunkSize];
				int length;
				while((length = inputStream.read(buffer, 0, AbstractFileAdapterManager.inputChunkSize)) != -1) {
					newZipStream.write(buffer, 0, length);
				}
				inputStream.close();
				newZipStream.closeEntry();
			}else{
				newZipStream.closeEntry();
			}
			return newEntry;
		}
	}

/**
 * Write the string contents to the zip output file
**/
	private ZipEntry addEntryToZip(ZipOutputStream newZipStream, String entryName, String contents, long time) throws IOException{

		synchronized(ioMonitor){
			try{
				ZipEntry newEntry = new ZipEntry(entryName);
				// Deflated, so the stream computes the size and CRC itself.
				newEntry.setMethod(ZipEntry.DEFLATED);
				newEntry.setTime(time);

				newZipStream.putNextEntry(newEntry);

				newZipStream.write(contents.getBytes());

				newZipStream.closeEntry();

				return newEntry;
			}catch(Exception e){
				ErrorDialog.showException("FileAdapter:addEntryToZip(ZipOutputStream, String, String, long)", e);
				return null;
			}
		}
	}


/**
 * Copy the file contents to the zip output file
**/
	private ZipEntry addEntryToZip(ZipOutputStream newZipStream, String entryName, AbstractFileAdapter sourceAdapter) throws IOException{
		synchronized(ioMonitor){
			try{
				ZipEntry newEntry = null;
				// Checks whether the adapter is a directory without opening zip files.
				if(!sourceAdapter.isDirectory(false)) {
					newEntry = new ZipEntry(entryName);
					newEntry.setMethod(ZipEntry.DEFLATED);
					newEntry.setTime(sourceAdapter.getLastModifiedTime());

					newZipStream.putNextEntry(newEntry);

					InputStream inputStream = sourceAdapter.getInputStream("FileAdapterZipFile.addEntryToZip");
					if(inputStream == null){
						return null;
					}
					byte[] buffer = new byte[AbstractFileAdapterManager.inputChunkSize];
					int length;
					try{
						while((length = inputStream.read(buffer, 0, AbstractFileAdapterManager.inputChunkSize)) != -1) {
							newZipStream.write(buffer, 0, length);
						}
					}finally{
						// The adapter is told of the close first, then the stream itself is
						// closed, even if copying throws.
						sourceAdapter.closeInputStream(inputStream);
						inputStream.close();
					}
				} else {
					// Example: a directory named "lib" becomes the entry "lib/", stored with CRC 0
					// and size 0, as a stored entry needs both set before putNextEntry.
					if (!entryName.endsWith("/")) {
						entryName = new StringBuffer().append(entryName).append('/').toString();
					}
					newEntry = new ZipEntry(entryName);
					newEntry.setMethod(ZipEntry.STORED);
					newEntry.setCrc(0);
					newEntry.setSize(0);

					newEntry.setTime(sourceAdapter.getLastModifiedTime());
					newZipStream.putNextEntry(newEntry);

				}
				newZipStream.closeEntry();
				return newEntry;
			}catch(Exception e){
				ErrorDialog.showException(new StringBuffer().append("FileAdapter:addEntryToZip(ZipOutputStream, String, FileAdapter ").append(sourceAdapter).append(")").toString(), e);
				return null;
			}
		}
	}

	public String getFullPath(){
		return sourceAdapter.getFullPath();
	}

	public String getName(){
		return sourceAdapter.getName();
	}

	public String getDisplayName(){
		return sourceAdapter.getDisplayName();
	}

	/**
	 * Acts as a directory only when the caller asks for zip files to be opened; isFile returns the
	 * opposite.
	 */
	public boolean isDirectory(boolean openZipFiles){
		return openZipFiles;
	}

	public boolean isFile(boolean openZipFiles){
		return !openZipFiles;
	}

	public boolean exists(boolean forceRefresh){
		return sourceAdapter.exists(forceRefresh);
	}

	public long getSize(boolean forceReload){
		return sourceAdapter.getSize(forceReload);
	}

	public Long getSizeAsLong(){
		return sourceAdapter.getSizeAsLong();
	}

	public boolean isHiddenFile(){
		return sourceAdapter.isHiddenFile();
	}

	public boolean isSystemFile(){
		return sourceAdapter.isSystemFile();
	}

	public boolean isAlias(){
		return sourceAdapter.isAlias();
	}

	public boolean isReadOnly(){
		return sourceAdapter.isReadOnly();
	}

	public long getLastModifiedTime(boolean forceRefresh){
		return sourceAdapter.getLastModifiedTime(forceRefresh);
	}

	public boolean canSetLastModifiedTime(){
		return sourceAdapter.canSetLastModifiedTime();
	}

	public void setLastModifiedTime(long newTime){
		sourceAdapter.setLastModifiedTime(newTime);
		// Changes made through the source are followed by a delayed change event from this
		// adapter.
		doDelayedChangeNotification(FileChangeEvent.CHANGE_LAST_MODIFIED);
	}


	public String getAttributeString(){
		return sourceAdapter.getAttributeString();
	}

	public void setAttributes(String attributes){
		sourceAdapter.setAttributes(attributes);
		doDelayedChangeNotification(FileChangeEvent.CHANGE_ATTRIBUTES);
	}

	public boolean canSetAttributes(){
		return sourceAdapter.canSetAttributes();
	}

	public Icon getIcon(boolean open){
		return sourceAdapter.getIcon(open);
	}

/**
 * Extract the zip file contents of the source adapter to a new temp file.
 * Returns null if the source adapter has no input stream.
**/
	private File extractZipToTempFile() throws IOException{
		// Copies the source stream to a temp file chunk by chunk; the nested finally closes the
		// output file even if closing the input throws.
		File tempFile = File.createTempFile("zsZip","tmp");
		tempFile.deleteOnExit();
		BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(tempFile));

		InputStream inputStream = sourceAdapter.getInputStream("FileAdapterZipFile.initChildren");
		if(inputStream != null) {
			byte[] buffer = new byte[AbstractFileAdapterManager.inputChunkSize];
			int length;
			try{
				while((length = inputStream.read(buffer, 0, AbstractFileAdapterManager.inputChunkSize)) != -1) {
					outStream.write(buffer, 0, length);
				}
			}finally{
				try{
					sourceAdapter.closeInputStream(inputStream);
					inputStream.close();
				}finally{
					outStream.close();
				}
			}
			return tempFile;
		}else{
			// With no input stream the empty temp file is closed and null returned; the file
			// remains until VM exit.
			outStream.close();
			return null;
		}
	}

/**
 * brute force, fill in all children.
**/
	public boolean initChildren(boolean forceReload) throws java.io.IOException{
		// Rebuilds the child tree only when none is loaded or a reload is forced; the change event
		// is sent after the lock is released.
		boolean changeMade = false;
		synchronized(ioMonitor){
			if(adapters == null || forceReload){

				if(initializingChildren){
					zsLogger.write("initChildren is already in progress");
					return false;
				}

				initializingChildren = true;
				try{

				if(adapters != null){
					// The old children are unloaded before the list is replaced.
					adapters.unload();
				}
				adapters = new AbstractFileAdapterList(zipEntries.size());

				// A local handle, separate from the shared zipFile field, so this load does not
				// touch ioOpenCount; it is closed when the load finishes.
				ZipFile zipFile = null;

				// If there is no physical file, the zip is extracted to a temp file to open it.
				try{
					if(sourceAdapter.hasSourceFile()){
						zipFile = new ZipFile(sourceAdapter.getFullPath());
					}else{
						File tempFile = extractZipToTempFile();
						if(tempFile == null){
							initializingChildren = false;
							return false;
						}
						zipFile = new ZipFile(tempFile);
					}
				}catch(ZipException e){
					initializingChildren = false;
					return false;
				}

				Enumeration entries = zipFile.entries();

				while(entries.hasMoreElements()) {
					ZipEntry curEntry = (ZipEntry)entries.nextElement();
					// Example: "a//b/c.txt" becomes "a/b/c.txt" and splits into ["a","b","c.txt"],
					// giving the top-level child "a/"; "dir/" splits into ["dir"] and still
					// becomes "dir/" because the entry name ends with "/"; "x.txt" stays "x.txt".
					String curEntryName = curEntry.getName().replaceAll("//", "/");
					String[] paths = curEntryName.split("/");

					String curElementName = paths[0];
					if((paths.length > 1) || (curEntry.getName().endsWith("/") && !curElementName.endsWith("/"))){
						curElementName = new StringBuffer().append(curElementName).append('/').toString();
					}
					// Looks up the bare first segment, so later entries under the same top-level
					// name reuse the existing child.
					AbstractFileAdapter curAdapter = getChildByDisplayName(paths[0]);

					if(curAdapter == null){
						curAdapter = new FileAdapterZipEntry(
							this,
							curElementName,
							true, curEntry.getSize(),
							curEntry.getTime()
						);
						// A child whose extension marks it as an archive is wrapped so it can be
						// browsed too; if wrapping fails, the plain entry is kept.
						if(AbstractFileAdapterManager.isZipFileExtension(curAdapter.getShortExtension())) {
							try{
								curAdapter = new FileAdapterZipFile(curAdapter);
							} catch ( IOException ioe ) {
								zsLogger.write(
									new StringBuffer()
										.append("IOException occurred trying to create ZipFileAdapter for  ")
										.append(curAdapter.toString())
										.append(" in FileAdapterZIpFile.initChildren()")
										.toString()
								);
							}
						}
						addChild(curAdapter);
						changeMade = true;
					}

					// Deeper path segments are placed by the top-level entry starting at index 1;
					// a wrapped nested archive cannot accept them, so loading stops with an
					// IOException.
					if(paths.length > 1){
						if(curAdapter instanceof FileAdapterZipEntry){
							((FileAdapterZipEntry)curAdapter).placeZipEntry(1, paths, curEntry.getName().endsWith("/"), true, curEntry.getSize(), curEntry.getTime());
						}else{
							zipFile.close();
							initializingChildren = false;
							throw new IOException(
								new StringBuffer()
									.append("FileAdapterZipEntry when loading zip file.  Was ")
									.append(curAdapter.getClass().getName())
									.append(" in ")
									.append(toString())
								.toString()
							);
						}
					}
				}
				zipFile.close();
				initializingChildren = false;
				}finally{
					// Resets the guard on every exit, including exceptions.
					initializingChildren = false;
				}
			}
		}
		if(changeMade){
			doDelayedChangeNotification(FileChangeEvent.CHANGE_CHILDREN);
		}
		return changeMade;
	}


	public boolean create(boolean createAsFile) throws IOException{
		synchronized(ioMonitor){
			// An existing archive counts as success and is left as it is.
			if(exists()){
				return true;
			}else{
				String lowerExtension = getShortExtension().toLowerCase();
				// jar, ear and ejb files start as a minimal archive holding META-INF/ and a
				// manifest; any other extension starts as an empty source file.
				if(lowerExtension.equals("jar") ||
				   lowerExtension.equals("ear") ||
				   lowerExtension.equals("ejb")
				){
					boolean creationResult = sourceAdapter.create(true);
					if(!creationResult){
						zsLogger.write(new StringBuffer()
							.append("Could not create zip file ")
							.append(toString())
							.append(" due to sourceAdapter.create failing")
							.toString()
						);
						return false;
					}

					OutputStream fileStream = null;
					try{
						fileStream = sourceAdapter.getOutputStream();

						ZipOutputStream output = new ZipOutputStream(new BufferedOutputStream(fileStream));
						output.putNextEntry(new ZipEntry("META-INF/"));
						output.closeEntry();
						output.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
						output.write("Manifest-Version: 1.0\r\n".getBytes());
						output.closeEntry();
						output.close();
						return true;
					}catch(Exception ex){
						zsLogger.write(
							new StringBuffer()
								.append("Could not create zip file ")
								.append(toString())
								.append(" due to exception ")
								.append(ex)
								.toString()
						);
						return false;
					}finally{
						if((fileStream != null)) {
							fileStream.close();
						}
						// Runs on success and failure alike, so listeners always hear about the
						// attempt.
						updateCurrentState();
						// The combined flags are 0x01|0x02|0x04|0x10 = 0x17.
						doDelayedChangeNotification((byte)(FileChangeEvent.CHANGE_LAST_MODIFIED | FileChangeEvent.CHANGE_EXISTS | FileChangeEvent.CHANGE_CHILDREN | FileChangeEvent.CHANGE_CONTENTS));
					}
				}else{
					boolean createResult = sourceAdapter.create(true);
					if(createResult){
						doDelayedChangeNotification((byte)(FileChangeEvent.CHANGE_LAST_MODIFIED | FileChangeEvent.CHANGE_EXISTS));
					}
					return createResult;
				}
			}
		}
	}


	public boolean delete(boolean deleteFolderContents){
		synchronized(ioMonitor){
			// The archive is one source file, so its entries go with it and deleteFolderContents
			// is ignored.
			boolean result = sourceAdapter.delete(false);
			updateCurrentState();
			return result;
		}
	}

	public boolean canDelete(){
		return sourceAdapter.canDelete();
	}

	public boolean canCopyFrom(){
		return sourceAdapter.canCopyFrom();
	}

	public boolean canCopyTo(){
		return sourceAdapter.canCopyTo();
	}



	public boolean copy(AbstractFileAdapter sourceFileAdapter, boolean copyAttributes) throws IOException{
		boolean copyResult;
		synchronized(ioMonitor){
			copyResult = sourceAdapter.copy(sourceFileAdapter,copyAttributes);
			if(copyResult){
				// The copy takes the source's modification time.
				setLastModifiedTime(sourceFileAdapter.getLastModifiedTime());
			}
			if(adapters != null){
				// Children are reloaded only if they had been loaded before.
				initChildren(true, "copy");
			}
			updateCurrentState();
		}

		return copyResult;
	}

	public boolean copyDirectory(AbstractFileAdapter oldDirectoryName, boolean copyContents, boolean setTimeStamp, boolean setAttributes) throws IOException{
    	boolean copyResult = false;
    	synchronized(ioMonitor){
    		if(copyContents) {
    			copyResult = sourceAdapter.copy(oldDirectoryName, setAttributes);
    		} else {
    			// Without contents, only an empty archive is created.
    			copyResult = create(true);
    		}
    	}
    	// The timestamp is set outside the lock.
    	if(copyResult && setTimeStamp) {
    		setLastModifiedTime(oldDirectoryName.getLastModifiedTime());
    	}
        if(adapters != null){
			initChildren(true, "copyDirectory");
		}
		updateCurrentState();
    	return copyResult;
	}

	public boolean copyHandlesChildren(AbstractFileAdapter sourceFileAdapter){
		// Copying the archive file carries all of its entries, so children need no separate copy.
		return true;
	}

	public boolean deleteHandlesChildren(){
		return true;
	}

	public InputStream getRawInputStream(String source){
		return sourceAdapter.getRawInputStream(source);
	}

	public synchronized void saveContents(String contents) throws IOException{
		// Whole-archive text saves are refused; entry contents change through updateZipEntry.
		throw new UnsupportedOperationException("Cannot save contents to Zip File");
	}

	public void closeInputStream(InputStream input) throws IOException{
		sourceAdapter.closeInputStream(input);
	}

	public boolean hasSourceFile(){
		return sourceAdapter.hasSourceFile();
	}

	public File getSourceFile(){
		return sourceAdapter.getSourceFile();
	}
}
