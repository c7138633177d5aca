/*
 * Presents one entry of a remote FTP listing as a file adapter, taking its name, size, type, link
 * flag, permissions and modification time from the wrapped FTPFile. Paths are built by walking
 * parent entries up to the owning FileAdapterFTPSite. The site-relative path is used for listing
 * children and for downloading and uploading through the site, while getFullPath puts the site's
 * own path in front. Contents are fetched whole into memory and served as a byte stream. Instances
 * are counted with ObjectAllocationMonitor on construction and on finalization.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileAdapterFTPEntry extends AbstractFileAdapter implements Comparable, FileChangeListener {
  private FileAdapterFTPSite sourceSite;
  private FTPFile sourceFile;
  private AbstractFileAdapter parentDirectory;

  protected FileAdapterFTPEntry(FileAdapterFTPSite sourceSite, FTPFile ftpFile, AbstractFileAdapter parentDirectory) {
    super();
    ObjectAllocationMonitor.objectAllocated(this.getClass());
    this.sourceSite = sourceSite;
    sourceFile = ftpFile;
    this.parentDirectory = parentDirectory;

    updateCurrentState();
  }

  /**
   * Balances the allocation count made in the constructor.
   */
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }

  public String getFullPath() {
    // A parent that is not an FTP entry means the entry hangs directly off the site path;
    // otherwise the full path is the parent's full path plus "/" plus the name.
    String parentPath = sourceSite.getFullPath() + '/';
    if (parentDirectory != null && parentDirectory instanceof FileAdapterFTPEntry) {
      parentPath = parentDirectory.getFullPath() + '/';
    }

    return parentPath + sourceFile.getName();
  }

  public String getDisplayName() {
    return sourceFile.getName();
  }

  public String getName() {
    return sourceFile.getName();
  }

  public String getPathFromSite() {
    String parentPath = "";
    // Example: entry "b" inside top-level entry "a" gives "/a/b".
    if (parentDirectory != null && parentDirectory instanceof FileAdapterFTPEntry) {
      parentPath = ((FileAdapterFTPEntry) parentDirectory).getPathFromSite() + '/';
    } else {
      parentPath = "/";
    }

    return parentPath + sourceFile.getName();
  }

  /**
   * Size and its Long copy are refreshed only on forceRefresh, with directories reported as 0;
   * otherwise the cached value is returned.
   */
  public long getSize(boolean forceRefresh) {
    if (forceRefresh) {
      if (sourceFile.isDir()) {
        cachedSize = 0;
        cachedSizeLong = zeroLong;
      } else {
        cachedSize = sourceFile.size();
        cachedSizeLong = new Long(cachedSize);
      }
    }

    return cachedSize;
  }

  public Long getSizeAsLong() {
    return cachedSizeLong;
  }

  public boolean isHiddenFile() {
    // Names starting with '.' count as hidden.
    if (sourceFile.getName().charAt(0) == '.') return true;
    return false;
  }

  public boolean isSystemFile() {
    return false;
  }

  public boolean isAlias() {
    return sourceFile.isLink();
  }

  public boolean isDirectory(boolean openZipFiles) {
    return sourceFile.isDir();
  }

  public boolean isReadOnly() {
    return false;
  }

  public boolean isFile(boolean openZipFiles) {
    return !sourceFile.isDir();
  }

  /**
   * Reports existence without contacting the server.
   */
  public boolean exists(boolean forceRefresh) {
    return true;
  }

  public String getAttributeString() {
    return sourceFile.getPermissions();
  }

  public void setAttributes(String attributes) {
  }

  public long getLastModifiedTime(boolean forceRefresh) {
    if (forceRefresh) {
      return sourceFile.lastModified().getTime();
    } else {
      return cachedLastModified;
    }
  }

  /**
   * Lists this entry's site path on the server and caches the children in adapters; returns true
   * only when a load happened.
   */
  public boolean initChildren(boolean forceReload) throws IOException {
    if (adapters == null || forceReload) {
      adapters = sourceSite.initChildren(getPathFromSite(), this);
      return true;
    }

    return false;
  }

  public InputStream getRawInputStream(String source) {
    try {
      // Downloads the whole file into memory. On an IO or FTP error it logs the error and returns
      // null, so callers must handle null.
      return new ByteArrayInputStream(sourceSite.get(getPathFromSite()));
    } catch (IOException ioe) {
      zsLogger.write("IOException getting InputStream for " + this.toString() + StringUtils.lineSeparator + ioe);
      return null;
    } catch (FTPException ftpe) {
      zsLogger.write("FTPException getting InputStream for " + this.toString() + StringUtils.lineSeparator + ftpe);
      return null;
    }
  }

  public void saveContents(String contents) throws IOException {
    try {
      // getBytes() encodes with the platform default charset.
      sourceSite.put(new ByteArrayInputStream(contents.getBytes()), getPathFromSite());
    } catch (FTPException ftpe) {
      throw new IOException("FTPException saving contents of " + this.toString() + StringUtils.lineSeparator + ftpe);
    }
  }
}
