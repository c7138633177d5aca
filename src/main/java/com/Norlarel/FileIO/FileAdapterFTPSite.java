package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * The root folder of one FTP site. Its entries are FileAdapterFTPEntry objects, which list, read
 * and write through this site. The connection is opened on the first listing or transfer, not in
 * the constructor, and is dropped when the host, user, password or mode changes.
 */
public class FileAdapterFTPSite extends AbstractFileAdapter implements Comparable, FileChangeListener {
  private String siteName;
  private String remoteHost;
  private String username;
  private String password;
  private boolean usePassiveMode;
  private boolean rememberPassword = false;
  private int port;

  private FTPClient ftpClient = null;
  // One control connection serves every entry of the site, so its commands run one at a time.
  private Object connectionMonitor = new Object();

  private static final int timeout = 60000;

  public FileAdapterFTPSite(String siteName, String remoteHost, String username, String password, boolean usePassiveMode, int port) {
    super();
    // Counted here and uncounted in finalize, so live instances can be tracked.
    ObjectAllocationMonitor.objectAllocated(this.getClass());
    this.siteName = siteName;
    this.remoteHost = remoteHost;
    this.username = username;
    this.password = password;
    this.usePassiveMode = usePassiveMode;
    this.port = port;

    updateCurrentState();
  }

  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }

  public void unload() {
    super.unload();
    disconnect();
  }

  /**
   * "ftp://user@host", or "ftp://host" without a user name. The password never appears here,
   * since the full path is also what toString and the logs show.
   */
  public String getFullPath() {
    if (username == null || username.length() == 0) {
      return "ftp://" + remoteHost;
    }
    return "ftp://" + username + '@' + remoteHost;
  }

  public String getDisplayName() {
    return siteName;
  }

  public String getName() {
    return siteName;
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  public void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
    disconnect();
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
    disconnect();
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
    disconnect();
  }

  public boolean getRememberPassword() {
    return rememberPassword;
  }

  public void setRememberPassword(boolean rememberPassword) {
    this.rememberPassword = rememberPassword;
  }

  public boolean usePassiveMode() {
    return usePassiveMode;
  }

  public void setUsePassiveMode(boolean usePassiveMode) {
    this.usePassiveMode = usePassiveMode;
    disconnect();
  }

  /**
   * Returns the open connection, connecting and logging in first when there is none. An empty
   * user name logs in as "anonymous". Callers hold connectionMonitor.
   */
  private FTPClient getConnection() throws IOException, FTPException {
    if (ftpClient == null || !ftpClient.connected()) {
      FTPClient newClient = new FTPClient();
      newClient.setRemoteHost(remoteHost);
      newClient.setRemotePort(port);
      newClient.setTimeout(timeout);
      if (usePassiveMode) {
        newClient.setConnectMode(FTPConnectMode.PASV);
      } else {
        newClient.setConnectMode(FTPConnectMode.ACTIVE);
      }
      newClient.connect();
      ftpClient = newClient;

      String user = username;
      if (user == null || user.length() == 0) {
        user = "anonymous";
      }
      try {
        newClient.login(user, password);
        newClient.setType(FTPTransferType.BINARY);
      } catch (FTPException ftpe) {
        disconnect();
        throw ftpe;
      } catch (IOException ioe) {
        disconnect();
        throw ioe;
      }
    }
    return ftpClient;
  }

  /**
   * Closes the connection, if any. The next listing or transfer opens a new one.
   */
  private void disconnect() {
    synchronized (connectionMonitor) {
      if (ftpClient != null) {
        try {
          if (ftpClient.connected()) {
            ftpClient.quit();
          }
        } catch (Exception e) {
          zsLogger.write("Exception closing the connection to " + this.toString() + StringUtils.lineSeparator + e);
        }
        ftpClient = null;
      }
    }
  }

  /**
   * Lists the folder at pathFromSite ("/" for the site itself) and builds an entry for each item,
   * with parent as its parent folder. FTP and listing errors are passed on as IOExceptions, and
   * the connection is dropped so the next call starts afresh.
   */
  AbstractFileAdapterList initChildren(String pathFromSite, AbstractFileAdapter parent) throws IOException {
    FTPFile[] ftpFiles;
    synchronized (connectionMonitor) {
      try {
        ftpFiles = getConnection().dirDetails(pathFromSite);
      } catch (FTPException ftpe) {
        disconnect();
        throw new IOException("FTPException listing " + pathFromSite + " on " + this.toString() + StringUtils.lineSeparator + ftpe);
      } catch (ParseException pe) {
        throw new IOException("Unable to read the listing of " + pathFromSite + " on " + this.toString() + StringUtils.lineSeparator + pe);
      } catch (IOException ioe) {
        disconnect();
        throw ioe;
      }
    }

    AbstractFileAdapterList children = new AbstractFileAdapterList(ftpFiles.length);
    for (int i = 0; i < ftpFiles.length; i++) {
      String curName = ftpFiles[i].getName();
      if (curName.equals(".") || curName.equals("..")) continue;

      FileAdapterFTPEntry curEntry = AbstractFileAdapterManager.getFileAdapter(this, ftpFiles[i], parent);
      // Wired as addChild would, so changes to the entry reach its folder.
      curEntry.addFileChangeListener(parent);
      curEntry.setParent(parent);
      children.add(curEntry);
    }
    return children;
  }

  /**
   * Downloads the whole file at pathFromSite into memory.
   */
  byte[] get(String pathFromSite) throws IOException, FTPException {
    synchronized (connectionMonitor) {
      try {
        return getConnection().get(pathFromSite);
      } catch (FTPException ftpe) {
        disconnect();
        throw ftpe;
      } catch (IOException ioe) {
        disconnect();
        throw ioe;
      }
    }
  }

  /**
   * Uploads the contents of in to pathFromSite, replacing any file there.
   */
  void put(InputStream in, String pathFromSite) throws IOException, FTPException {
    synchronized (connectionMonitor) {
      try {
        getConnection().put(in, pathFromSite);
      } catch (FTPException ftpe) {
        disconnect();
        throw ftpe;
      } catch (IOException ioe) {
        disconnect();
        throw ioe;
      }
    }
  }

  /**
   * The site root is listed once, then reused unless forceReload is set. Returns true only when a
   * listing was made.
   */
  protected boolean initChildren(boolean forceReload) throws IOException {
    if (adapters == null || forceReload) {
      adapters = initChildren("/", this);
      return true;
    }

    return false;
  }

  public long getSize(boolean forceRefresh) {
    return 0;
  }

  public Long getSizeAsLong() {
    return zeroLong;
  }

  public boolean isHiddenFile() {
    return false;
  }

  public boolean isSystemFile() {
    return false;
  }

  public boolean isAlias() {
    return false;
  }

  public boolean isDirectory(boolean openZipFiles) {
    return true;
  }

  public boolean isFile(boolean openZipFiles) {
    return false;
  }

  /**
   * Always reports true without asking the server.
   */
  public boolean exists(boolean forceRefresh) {
    return true;
  }

  public String getAttributeString() {
    return "";
  }

  public void setAttributes(String attributes) {
  }

  public long getLastModifiedTime(boolean forceRefresh) {
    return 0;
  }

  /**
   * The site itself is a folder and holds no contents; null is returned.
   */
  public InputStream getRawInputStream(String source) {
    return null;
  }

  public void saveContents(String contents) throws IOException {
    throw new IOException("Cannot save contents to the FTP site folder " + this.toString());
  }
}
