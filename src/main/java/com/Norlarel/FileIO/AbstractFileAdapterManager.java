package com.Norlarel.FileIO;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.Util.CodeTimer;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.StringList;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.SystemUtil;
import com.Norlarel.Util.zsLogger;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

/**
 * Every member is static, so all callers in the process share one tree and one set of settings.
 */
public class AbstractFileAdapterManager
{
    /**
     * Supplies the roots that rootAdapters is built from, and the parent lookup that
     * getHeirarchyForFile falls back on.
     */
    protected static FileSystemView fileSystemView = FileSystemView.getFileSystemView();
    public static final int DELETE_PERMANENTLY = 0;
    public static final int DELETE_TO_FOLDER = 1;
    /**
     * Holds DELETE_PERMANENTLY or DELETE_TO_FOLDER, but setDeleteOption and loadPreferences accept
     * any int without checking.
     */
    private static int deleteOption = DELETE_PERMANENTLY;
    /**
     * The default is a folder named "trash" under the user's home directory, kept as a path
     * string.
     */
    private static String deleteLocation = IOUtil.appendFileToPath(System.getProperty("user.home"),"trash").toString();
    protected static boolean warnWhenReplacingNewer = true;
    protected static boolean warnWhenPermanentlyDeletingFile = true;
    protected static boolean rememberPathWhenDeletingFiles = true;
    protected static boolean autoDeleteEmptyFolders = false;
    protected static boolean treatFoldersWithOnlyHiddenFilesAsEmpty = false;
    /**
     * Only its hidden-file and system-file flags are saved and restored by the preference methods.
     */
    private static AdvancedFileAdapterFilter filter = new AdvancedFileAdapterFilter();

    public static final int CHECKSUM_CRC32 = 0;
    public static final int CHECKSUM_ADLER32 = 1;
    /**
     * setChecksumMethod(int) does no range check; an out-of-range value shows as "Unknown" in
     * getChecksumMethodString.
     */
    protected static int checksumMethod = CHECKSUM_ADLER32; //How to generate checksums.
    protected static boolean displayChecksumAsHex = true; //How to display checksums as a string.

    public static final int DIGEST_MD5 = 0;
    public static final int DIGEST_SHA_1 = 1;
    public static final int DIGEST_SHA_256 = 2;
    public static final int DIGEST_SHA_384 = 3;
    public static final int DIGEST_SHA_512 = 4;
    protected static int digestMethod = DIGEST_SHA_1; //How to generate digests.

    protected static boolean readWordContents = false;
    protected static String[] wordExtensions = { "doc" };

    protected static boolean readPDFContents = false;
    protected static String[] pdfExtensions = { "pdf" };

    protected static String[] zipExtensions = { "zip", "jar", "ear", "war", "ejb" };
    /**
     * Parallel to zipExtensions: position i holds the lower-case hash of zipExtensions[i]. The
     * static block and setZipFileExtensions fill it.
     */
    protected static int[] zipHashes = new int[zipExtensions.length];

    /**
     * The default is 8192 * 4 = 32768 bytes.
     */
    protected static int inputChunkSize = 8192 * 4; //How many bytes to read at a time.

    protected static boolean allowFTPSites = false;
    protected static boolean readSnapshots = false;
    protected static boolean overwriteReadOnlyFiles = false;
    
    /**
     * The top level of the adapter tree; every local-path lookup starts its walk here.
     */
    protected static AbstractFileAdapterList rootAdapters = null;
    
    private static String defaultSnapshotPath = IOUtil.exeDir().getPath();

    /**
     * In seconds. The timer period is this value times 1000 ms (60 gives 60000 ms), and zero or a
     * negative value turns the refresh off.
     */
    protected static int fileRefreshSpeed = 60;
    /**
     * A daemon timer, so its thread does not keep the JVM alive on its own.
     */
    private static Timer refreshTimer = new Timer(true);
    /**
     * The task currently scheduled; startRefreshTimer replaces it with a new one each time.
     */
    private static TimerTask refreshTask;
    
    
    private final static boolean debugFileRefresh = false;
    private final static boolean debugLoadingZipFileEntries = false;

    /**
     * Fetched from the application instance on the first createAdapterFromFile call and cached
     * after that.
     */
    private static String snapshotExtension = null;

    /**
     * Creating the root adapters goes through createAdapterFromFile, which calls
     * ApplicationFrame.getApplicationInstance(), so first use of this class depends on that call
     * working.
     */
    static
    {
        // One adapter per root, each created with isRoot set to true.
        File[] availableRoots = fileSystemView.getRoots();
        rootAdapters = new AbstractFileAdapterList(availableRoots.length);
        
        for(int i = 0; i < availableRoots.length; i++)
            rootAdapters.add(createAdapterFromFile(availableRoots[i],true));

        zipHashes = new int[zipExtensions.length];
        for(int i = 0; i < zipExtensions.length; i++)
            zipHashes[i] = zipExtensions[i].toLowerCase(Locale.ENGLISH).hashCode();
        
        // The first refresh runs one full period after class loading, not at once.
        startRefreshTimer();
    }
    
    /**
     * Cancels the task and then the Timer itself; a cancelled java.util.Timer cannot schedule
     * again. After this, rootAdapters, filter and fileSystemView are null, so lookups that walk
     * the tree are not meant to be called afterwards.
     */
    public static void unload()
    {
        stopRefreshTimer();
        if(refreshTask != null)
        {
            refreshTask.cancel();
            refreshTask = null;
        }
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        
        fileSystemView = null;
        filter = null;
        rootAdapters.unload();
        rootAdapters = null;
        
        AbstractFileAdapterList.unloadStatic();
    }
    public static String getDefaultSnapshotPath()
    {
        return defaultSnapshotPath;
    }
    
    public static void setDefaultSnapshotPath(String path)
    {
        defaultSnapshotPath = path;
    }

    public static AbstractFileAdapterList getRootAdapters()
    {
        return rootAdapters;
    }
        
    public static void setReadSize(int newChunkSize)
    {
        inputChunkSize = newChunkSize;
    }
    
    public static int getReadSize()
    {
        return inputChunkSize;
    }

    public static AdvancedFileAdapterFilter getFilter()
    {
        return filter;
    }
    
    /**
     * Every key is read with the current value as its default, so a missing key leaves that
     * setting unchanged. The key names, including the spelling "InputChunckSize", must match
     * savePreferences. The extension lists go through their setters so that zipHashes is rebuilt.
     * The refresh speed is stored as a string and read back with Integer.parseInt, which throws
     * NumberFormatException on non-numeric text. It then goes through setFileRefreshSpeed, which
     * restarts the timer only if the value changed.
     */
    public static void loadPreferences()
    {
        // The node path is the application's universal preferences string followed by
        // "/deleteOptions", even though the node holds more than the delete options.
        Preferences prefs = Preferences.userRoot().node(
            new StringBuffer()
                .append(ApplicationFrame.getApplicationInstance().getUniversalPreferencesString())
                .append("/deleteOptions").toString());
        
        deleteOption = prefs.getInt("Option",deleteOption);
        deleteLocation = prefs.get("Location", deleteLocation);
        warnWhenReplacingNewer = prefs.getBoolean("WarnWhenReplacingNewer", warnWhenReplacingNewer);
        warnWhenPermanentlyDeletingFile = prefs.getBoolean("WarnWhenPermanentlyDeletingFile", warnWhenPermanentlyDeletingFile);
        rememberPathWhenDeletingFiles = prefs.getBoolean("RememberPathWhenDeletingFiles", rememberPathWhenDeletingFiles);
        autoDeleteEmptyFolders = prefs.getBoolean("AutoDeleteEmptyFolders", autoDeleteEmptyFolders);
        overwriteReadOnlyFiles = prefs.getBoolean("OverwriteReadOnlyFiles",overwriteReadOnlyFiles);
        treatFoldersWithOnlyHiddenFilesAsEmpty = prefs.getBoolean("TreatFoldersWithOnlyHiddenFilesAsEmpty",treatFoldersWithOnlyHiddenFilesAsEmpty);
        displayChecksumAsHex = prefs.getBoolean("DisplayChecksumAsHex",displayChecksumAsHex);
        checksumMethod = prefs.getInt("ChecksumMethod",checksumMethod);
        digestMethod = prefs.getInt("DigestMethod",digestMethod);
        filter.setIgnoreHiddenFiles(prefs.getBoolean("IgnoreHiddenFiles",filter.getIgnoreHiddenFiles()));
		filter.setIgnoreSystemFiles(prefs.getBoolean("IgnoreSystemFiles",filter.getIgnoreSystemFiles()));
        inputChunkSize = prefs.getInt("InputChunckSize", inputChunkSize);
        defaultSnapshotPath = prefs.get("defaultSnapshotPath", defaultSnapshotPath);
        
        setZipFileExtensions(prefs.get("zipExtensions",getZipFileExtensions()));
        setWordDocumentExtensions(prefs.get("wordDocumentExtensions",getWordDocumentExtensions()));
        setPDFExtensions(prefs.get("pdfExtensions",getPDFExtensions()));
        setFileRefreshSpeed(Integer.parseInt(prefs.get("fileRefreshSpeed",Integer.toString(fileRefreshSpeed))));
    }

    /**
     * Writes the same keys that loadPreferences reads. The extension arrays are joined with ";",
     * which the setters split again on load.
     */
    public static void savePreferences()
    {
        Preferences prefs = Preferences.userRoot().node(
            new StringBuffer()
                .append(ApplicationFrame.getApplicationInstance().getUniversalPreferencesString())
                .append("/deleteOptions").toString());

        prefs.putInt("Option", deleteOption);
        prefs.put("Location",deleteLocation);
        prefs.putBoolean("WarnWhenReplacingNewer", warnWhenReplacingNewer);
        prefs.putBoolean("WarnWhenPermanentlyDeletingFile", warnWhenPermanentlyDeletingFile);
        prefs.putBoolean("RememberPathWhenDeletingFiles", rememberPathWhenDeletingFiles);
        prefs.putBoolean("AutoDeleteEmptyFolders",autoDeleteEmptyFolders);
        prefs.putBoolean("OverwriteReadOnlyFiles",overwriteReadOnlyFiles);
        prefs.putBoolean("TreatFoldersWithOnlyHiddenFilesAsEmpty",treatFoldersWithOnlyHiddenFilesAsEmpty);
        prefs.putBoolean("DisplayChecksumAsHex",displayChecksumAsHex);
        prefs.putInt("ChecksumMethod",checksumMethod);
        prefs.putInt("DigestMethod",digestMethod);
        prefs.putBoolean("IgnoreHiddenFiles",filter.getIgnoreHiddenFiles());
		prefs.putBoolean("IgnoreSystemFiles",filter.getIgnoreSystemFiles());
        prefs.putInt("InputChunckSize", inputChunkSize);
        prefs.put("defaultSnapshotPath", defaultSnapshotPath);
        
        prefs.put("zipExtensions",getZipFileExtensions());
        prefs.put("wordDocumentExtensions",getWordDocumentExtensions());
        prefs.put("pdfExtensions",getPDFExtensions());
        prefs.put("fileRefreshSpeed",Integer.toString(fileRefreshSpeed));
    }
    
    public static int getChecksumMethod()
    {
        return checksumMethod;
    }

    /**
     * Maps the stored int to its display name; any value other than the two constants gives
     * "Unknown".
     */
    public static String getChecksumMethodString()
    {
        switch(checksumMethod)
        {
        case CHECKSUM_CRC32:
            return "CRC32";
        case CHECKSUM_ADLER32:
            return "Adler32";
        default:
            return "Unknown";
        }
    }

    public static void setChecksumMethod(int method)
    {
        checksumMethod = method;
    }
    
    /**
     * The match ignores case, so "crc32" selects CHECKSUM_CRC32. Any other name throws
     * IllegalArgumentException and leaves the current method in place.
     */
    public static void setChecksumMethod(String method)
    {
        if(method.equalsIgnoreCase("CRC32"))
            checksumMethod = CHECKSUM_CRC32;
        else if(method.equalsIgnoreCase("Adler32"))
            checksumMethod = CHECKSUM_ADLER32;
        else
            throw new IllegalArgumentException("Unknown checksum Method '"+method+"'"+"in AbstractFileAdapterManager.setChecksumMethod");
    }
    
    public static void setDisplayChecksumAsHex(boolean flag)
    {
        displayChecksumAsHex = flag;
    }
    
    public static boolean getDisplayChecksumAsHex()
    {
        return displayChecksumAsHex;
    }
    
    /**
     * For example, 255 becomes "FF" in hex mode or "255" otherwise. Long.toHexString treats the
     * value as unsigned, so -1 becomes "FFFFFFFFFFFFFFFF".
     */
    public static String getChecksumAsString(long checksum)
    {
        if(displayChecksumAsHex == true)
            return Long.toHexString(checksum).toUpperCase();
        else
            return Long.toString(checksum);
    }
	
    public static int getDigestMethod()
    {
        return digestMethod;
    }

    /**
     * The names returned here are the same strings that setDigestMethod(String) accepts, so the
     * two convert back and forth.
     */
    public static String getDigestMethodString()
    {
        switch(digestMethod)
        {
        case DIGEST_MD5:
            return "MD5";
        case DIGEST_SHA_1:
            return "SHA-1";
        case DIGEST_SHA_256:
            return "SHA-256";
        case DIGEST_SHA_384:
            return "SHA-384";
        case DIGEST_SHA_512:
            return "SHA-512";
        default:
            return "Unknown";
        }
    }

    public static void setDigestMethod(int method)
    {
        digestMethod = method;
    }
    
    /**
     * The match ignores case. An unrecognized name throws IllegalArgumentException and leaves
     * digestMethod unchanged.
     */
    public static void setDigestMethod(String method)
    {
        if(method.equalsIgnoreCase("MD5"))
            digestMethod = DIGEST_MD5;
        else if(method.equalsIgnoreCase("SHA-1"))
            digestMethod = DIGEST_SHA_1;
        else if(method.equalsIgnoreCase("SHA-256"))
            digestMethod = DIGEST_SHA_256;
        else if(method.equalsIgnoreCase("SHA-384"))
            digestMethod = DIGEST_SHA_384;
        else if(method.equalsIgnoreCase("SHA-512"))
            digestMethod = DIGEST_SHA_512;
        else
            throw new IllegalArgumentException("Unknown digest Method '"+method+"'"+"in AbstractFileAdapterManager.setDigestMethod");
    }
        
    public static boolean getWarnWhenPermanentlyDeletingFile()
    {
        return warnWhenPermanentlyDeletingFile;
    }
    
    public static void setWarnWhenPermanentlyDeletingFile(boolean flag)
    {
        warnWhenPermanentlyDeletingFile = flag;
    }
    
    public static boolean getRememberPathWhenDeletingFiles()
    {
        return rememberPathWhenDeletingFiles;
    }
    
    public static void setRememberPathWhenDeletingFiles(boolean flag)
    {
        rememberPathWhenDeletingFiles = flag;
    }
    
    public static boolean getWarnWhenReplacingNewer()
    {
        return warnWhenReplacingNewer;
    }

    public static void setWarnWhenReplacingNewer(boolean flag)
    {
        warnWhenReplacingNewer = flag;
    }

    public static boolean getAutoDeleteEmptyFolders()
    {
        return autoDeleteEmptyFolders;
    }
    
    public static void setAutoDeleteEmptyFolders(boolean flag)
    {
        autoDeleteEmptyFolders = flag;
    }

    public static boolean getTreatFoldersWithOnlyHiddenFilesAsEmpty()
    {
        return treatFoldersWithOnlyHiddenFilesAsEmpty;
    }
    
    public static void setTreatFoldersWithOnlyHiddenFilesAsEmpty(boolean flag)
    {
        treatFoldersWithOnlyHiddenFilesAsEmpty = flag;
    }

    public static int getDeleteOption()
    {
        return deleteOption;
    }
    
    public static String getDeleteLocation()
    {
        return deleteLocation;
    }

    public static void setDeleteOption(int option)
    {
        deleteOption = option;
    }
    
    public static void setDeleteLocation(String location)
    {
        deleteLocation = location;
    }

    public static AbstractFileAdapter getFileAdapter(String fileName)
    {
        if(allowFTPSites && fileName.startsWith("ftp://"))
        {
            try
            {
                return getFTPFileAdapter(fileName);
            }
            catch(Error err) //Yuck, trying to catch errors.
            {
                zsLogger.write("Unable to create ftp site for the url "+fileName+StringUtils.lineSeparator+"Due to error "+err);
                return null;
            }
            catch(Exception ioe)
            {
                zsLogger.write("Unable to create ftp site for the url "+fileName+StringUtils.lineSeparator+"Due to exception "+ioe);
                return null;
            }
        }
        
        fileName = IOUtil.correctFileSeparators(fileName);
        
        // The separator needs spaces on both sides, so a drive colon as in "C:\a.zip" is not
        // split. "C:\a.zip : d/f.txt" gives names[0] = "C:\a.zip" and names[1] = "d/f.txt".
        if(fileName.indexOf(" : ") >= 0)
        {
            AbstractFileAdapter zipFile;
            AbstractFileAdapter zipEntryAdapter;
            String[] zipEntries;
            StringBuffer curZipEntryName;
            
            String[] names = fileName.split(" : ");
            
            // The outer file is resolved through the File overload. If it is not a
            // FileAdapterZipFile (its extension is not in the zip list, or opening it failed), the
            // rest of the path is ignored and the outer adapter is returned.
            zipFile = getFileAdapter(new File(names[0]));
            if(!(zipFile instanceof FileAdapterZipFile))
                return zipFile;

            // String.split drops trailing empty strings, so "a.zip : " gives a single element and
            // the archive itself is returned.
            if(names.length == 1)
                return zipFile; //The user accidentally pressed enter on the end with a : on it.

            if(!(zipFile instanceof FileAdapterZipFile))
            {
                zsLogger.write("The specified file adapter "+names[0]+" was not a zip file. Ignoring the remainder of the path.");
            }

            //First, attempt to get the zip file entry to be exact - the path parts are separated by " : " and "/".
            StringList allEntries = new StringList();

            // Flattens every segment after the first into one list of names: "a.zip : d/x.zip :
            // y.txt" gives ["d", "x.zip", "y.txt"]. A nested archive is therefore reached as an
            // ordinary child of its parent entry.
            for(int i = 1; i < names.length; i++)
            {
                String[] zipEntries2 = names[i].split("/");
                allEntries.addAll(zipEntries2);
            }
            
            zipEntries = allEntries.toArray();
            
            // The exact lookup by display name; it gives null if any part is not yet in the tree.
            zipEntryAdapter = getFileAdapter(zipEntries,zipFile,true);
            if(zipEntryAdapter == null) //The entry doesn't yet exist in the nodes.
            {
                //Walk the path part by part, creating the missing entries.
                
                AbstractFileAdapter curParent = zipFile;
                AbstractFileAdapter curChild;
                curZipEntryName = new StringBuffer();
                // Empty parts, which come from doubled or leading slashes, are skipped.
                // curZipEntryName builds the full entry path with "/" after each part. The last
                // part gets a trailing "/" only when the original name ended in a slash, so "a.zip
                // : d/f.txt" builds "d/" and then "d/f.txt", while "a.zip : d/" builds "d/".
                for(int i = 0; i < zipEntries.length; i++)
                {
                    if(zipEntries[i].length() <= 0)
                        continue;
    
                    curZipEntryName.append(zipEntries[i]);
                    if(i != zipEntries.length -1 || fileName.endsWith("\\") || fileName.endsWith("/"))
                        curZipEntryName.append("/");

                    try
                    {
                        curChild = curParent.getChildByDisplayName(zipEntries[i]);
                    }
                    catch(IOException ioe)
                    {
                        zsLogger.write("IOException occurred getting child of "+curParent+" with display name "+zipEntries[i]+
                                           " in AbstractFileAdapterManager.getFileAdapter");
                        curChild = null;
                    }

                    if(curChild == null)
                    {
                        // A missing part becomes a new FileAdapterZipEntry for the accumulated
                        // name, given the current time in milliseconds. If its extension is in the
                        // zip list, it is wrapped as a FileAdapterZipFile so that later parts can
                        // sit beneath it; if wrapping fails, the plain entry is kept.
                        zipEntryAdapter = new FileAdapterZipEntry((FileAdapterZipFile)zipFile,curZipEntryName.toString(),false,0L,(new Date()).getTime());

            			String extension = zipEntryAdapter.getShortExtension();
            			if(isZipFileExtension(extension))
            			{
                            try
                            {
                                zipEntryAdapter = new FileAdapterZipFile(zipEntryAdapter);
                            }
                            catch(IOException ioe)
                            {
                                zsLogger.write("IOException occurred trying to create ZipFileAdapter for  "+curZipEntryName.toString()+" in AbstractFileAdapterManager.getFileAdapter");
                            }
            			}
                        // Attaching the node to its parent lets later lookups by display name find
                        // it, so repeated calls reuse the node instead of creating another.
                        curParent.addChild(zipEntryAdapter);
                    } //If curChild is null
                    else
                    {
                        zipEntryAdapter = curChild;
                    }
                    curParent = zipEntryAdapter;
                } //For each section of the path.
            } //If zipEntryAdapter == null

            // This can be null when every entry part is empty: "a.zip : /" splits into no names,
            // so neither the lookup nor the walk produces an adapter.
            return zipEntryAdapter;
        }
        
        File fileToLoad = new File(fileName);
        if(fileToLoad == null)
        {
            zsLogger.write("Unable to create file for "+fileName+" in AbstractFileAdapterManager.getFileAdapter");
            return null;
        }
        
        AbstractFileAdapter newAdapter = getFileAdapter(fileToLoad);
        return newAdapter;
    }
    
    public static AbstractFileAdapter getFTPFileAdapter(String fileName) throws IOException, FTPException
    {
        String username = "";
        String password = "";

        //examples:
        //ftp://<host>/Path/To/File
        //ftp://<user>:<password>@<host>/Path/To/File
        
        //Parse out the remote host, this is from here to the first / after 6;
        int endOfSiteName = fileName.indexOf("/", 6);
        if(endOfSiteName == -1)
            endOfSiteName = fileName.length();
        
        String remoteHost;
        if(fileName.indexOf("@") == -1 || fileName.indexOf("@") > endOfSiteName)
        {
            remoteHost = fileName.substring("ftp://".length(),endOfSiteName);
        }
        else
        {
            //This is from after the @ to the first / after the scheme.
            remoteHost = fileName.substring(fileName.indexOf("@") + 1,endOfSiteName);
            String remainingURL = fileName.substring("ftp://".length(),fileName.indexOf("@"));

            if(remainingURL.indexOf(":") == -1) //This is just a username.
            {
                username = remainingURL;
            }
            else //There is a username and a password.
            {
                username = remainingURL.substring(0,remainingURL.indexOf(":"));
                password = remainingURL.substring(remainingURL.indexOf(":") + 1,remainingURL.length());
            }
        }

        // Each call builds a new site object that uses port 21.
        FileAdapterFTPSite ftpSite = new FileAdapterFTPSite(remoteHost,remoteHost,username,password,true,21); //TODO: Create this before hand instead of once per call.

        if(endOfSiteName < fileName.length() - 1)
        {
            String remainingPath = fileName.substring(endOfSiteName + 1,fileName.length());
            String[] childPaths = remainingPath.split("/");
            
            AbstractFileAdapter childAdapter = getFileAdapter(childPaths,ftpSite,true);
            return childAdapter;
        }
        
        return ftpSite;
    }

    /**
     * An IOException from the tree walk is shown in an error dialog, and the caller gets null.
     */
    public static AbstractFileAdapter getFileAdapter(File file)
    {
        try
        {
            return getFileAdapterForFile(file);
        }
        catch(IOException ioe)
        {
            ErrorDialog.showException("AbstractFileadapterManager:getFileAdapter("+file+")",ioe);
            return null;
        }
    }

    /**
     * Finds the child by the name FileAdapterLocalFile.getNameForFile gives, among the parent's
     * adapters or among the roots when parent is null. If no child matches, a new adapter is
     * created and attached. That name must match the stored names, or the same file would get a
     * second node.
     */
    protected static AbstractFileAdapter getFileAdapter(File file, AbstractFileAdapter parent)
    {
        String curName = FileAdapterLocalFile.getNameForFile(file);
        AbstractFileAdapterList curChildren = null;
        if(parent != null)
            curChildren = parent.adapters;
        else
            curChildren = rootAdapters;
        
        AbstractFileAdapter curAdapter = curChildren.getChildByName(curName);
        if(curAdapter == null)
        {
            curAdapter = createAdapterFromFile(file, false);
            if(parent == null)
                curChildren.add(curAdapter);
            else
                parent.addChild(curAdapter);
        }
        return curAdapter;
    }
    
    /**
     * Walks down one display name per level. With forceExact, any missing level gives null;
     * without it, the deepest adapter found is returned. For ["a", "b"] where "b" is missing, the
     * result is null with forceExact and the adapter for "a" without it. An empty array gives null
     * either way, because curChild starts as null.
     */
    protected static AbstractFileAdapter getFileAdapter(String[] children, AbstractFileAdapter parent, boolean forceExact)
    {
    	AbstractFileAdapter curParent = parent;
    	AbstractFileAdapter curChild = null;
    	
    	for(int i=0;i<children.length;i++)
    	{
    		try
    		{
    			curChild = curParent.getChildByDisplayName(children[i]);
    		}
    		catch(IOException ioe)
    		{
    			zsLogger.write("Error loading children for "+curParent+" - "+ioe.toString());
    			curChild = null;
    		}
    		
    		if(curChild == null)
    		{
    			if(forceExact)
    				return null;
    			else
    				return curParent;
    		}
    		
    		curParent = curChild;
    	}
    	
    	return curChild;
    }
    
    /**
     * Gets an adapter representing the specified file
     */
    private static AbstractFileAdapter getFileAdapterForFile(File file) throws IOException
    {
        // The stack holds the file at the bottom and its outermost ancestor on top. Popping
        // therefore goes from the root down to the file, reusing or creating one adapter per level
        // with the previous one as its parent.
        Stack hierarchy = getHeirarchyForFile(file);
        
        AbstractFileAdapterList curChildren = rootAdapters;
        AbstractFileAdapter curAdapter = null;
        AbstractFileAdapter curParent = null;
        File curHeirarchyFile;
        while(!hierarchy.empty())
        {
            curHeirarchyFile = (File)hierarchy.pop();
            
            curAdapter = getFileAdapter(curHeirarchyFile,curParent);
            
            if(!hierarchy.empty())
            {
                curChildren = curAdapter.getChildren();
                curParent = curAdapter;
            }
        }

        return curAdapter;
    }

    /**
     * Picks the platform adapter first and then may wrap it. The zip check comes before the
     * snapshot check, and it applies only to regular files, so a directory named x.zip stays a
     * plain adapter. A zip that cannot be opened also stays plain.
     */
    private static AbstractFileAdapter createAdapterFromFile(File file, boolean isRoot)
    {
        AbstractFileAdapter localFile = null;
        
        if(SystemUtil.isWindowsPlatform())
            localFile = new FileAdapterWin(file,isRoot);
        else if(SystemUtil.isMacintoshPlatform())
            localFile = new FileAdapterMac(file,isRoot);
        else
            localFile = new FileAdapterNix(file,isRoot);
        
    	String extension;

    	if(snapshotExtension == null)
    	    snapshotExtension = ApplicationFrame.getApplicationInstance().getExtension("snapshot");
    	
    	extension = localFile.getShortExtension();
    	
    	if(isZipFileExtension(extension) && file.isFile())
    	{
    		try
    		{
    			return new FileAdapterZipFile(localFile);
    		}
    		catch(IOException ioe)
    		{
    		    return localFile;
    		}  
    	}
    	else if(readSnapshots == true)
    	{
	    	if(extension.equalsIgnoreCase(snapshotExtension))
	    	{
                try
                {
                    FileAdapterSnapShot newAdapter = new FileAdapterSnapShot(localFile);
                    return newAdapter;
                }
                catch (Exception ioe)
                {
                    zsLogger.write("Unable to create snapshot for the file "+file.toString()+StringUtils.lineSeparator+"Due to exception "+ioe);
                }
	    	}
    	}
            
        return localFile;
    }
    
    /**
     * Pushes the file and then each parent in turn, so for /home/u/a.txt the stack holds a.txt,
     * /home/u, /home and / with / on top. When getParentFile runs out, the FileSystemView parent
     * lets the chain continue up to the roots that getRoots supplied for rootAdapters. The loop
     * ends when both give null.
     */
    private static Stack getHeirarchyForFile(File file)
    {
        Stack hierarchy = new Stack();

        File curParent = file;
        File newParent;
        while(curParent != null)
        {
            hierarchy.push(curParent);
            
            newParent = curParent.getParentFile();
            if(newParent == null) //Fall back to the file system view.
                newParent = fileSystemView.getParentDirectory(curParent);
            
            curParent = newParent;
        }
    
        return hierarchy;
    }
    
    public static FileAdapterFTPEntry getFileAdapter(FileAdapterFTPSite sourceSite, FTPFile ftpFile, AbstractFileAdapter parentDirectory)
    {
        return new FileAdapterFTPEntry(sourceSite,ftpFile,parentDirectory);
    }
                            
    /**
     * Takes the text after the last "." in the whole string: "a.tar.gz" gives "gz", "README" gives
     * "" and ".profile" gives "profile". Because the search covers the whole string, "dir.v2/file"
     * gives "v2/file".
     */
    public static synchronized String getShortExtension(String filename)
    {
        int extensionStart = filename.lastIndexOf(".");
        if(extensionStart == -1)
            return "";
        
        return filename.substring(extensionStart + 1, filename.length());
    }
    
    /**
     * Returns false on an empty extension. Case is ignored on both sides, so "ZIP" matches "zip".
     */
    public static boolean isZipFileExtension(String extension)
    {
        int extensionHash;

		if(extension.length() > 0)
		{
			extensionHash = extension.toLowerCase(Locale.ENGLISH).hashCode();
			
	        for (int i = 0; i < zipExtensions.length; i++)
	        {
	            // The hash comparison is a quick pre-check before the string comparison. Position
	            // i in zipHashes must hold the hash of zipExtensions[i] in lower case, so any code that replaces
	            // one array must rebuild the other.
	            if ((zipHashes[i] == extensionHash) && (zipExtensions[i].equalsIgnoreCase(extension)))
	                return true;
	        }
		}
        
        return false;
    }
    
    public static String getZipFileExtensions()
    {
        return StringUtils.convertStringArrayToString(zipExtensions,";");
    }

    /**
     * The pattern splits on ";" with any surrounding whitespace and any dots after it, so "zip ;
     * .jar;war" gives ["zip", "jar", "war"]. A dot before the first item is kept, so ".zip;jar"
     * gives [".zip", "jar"]. An empty string gives [""], which never matches because
     * isZipFileExtension rejects empty input. The hashes are rebuilt right away to keep them
     * paired with the new array.
     */
    public static void setZipFileExtensions(String newExtensions)
    {
        zipExtensions = newExtensions.split("\\s*;\\s*\\.*");
        zipHashes = new int[zipExtensions.length];
        for(int i = 0; i < zipExtensions.length; i++)
            zipHashes[i] = zipExtensions[i].toLowerCase(Locale.ENGLISH).hashCode();
    }

    public static boolean isWordDocExtension(String extension)
    {
		if(extension.length() > 0)
		{	
	        for (int i = 0; i < wordExtensions.length; i++)
	        {
	            if (wordExtensions[i].equalsIgnoreCase(extension))
	                return true;
	        }
		}
        
        return false;
    }
    
    public static boolean getReadWordContents()
    {
        return readWordContents;
    }
    
    public static void setReadWordContents(boolean flag)
    {
        readWordContents = flag;
    }

    public static String getWordDocumentExtensions()
    {
        return StringUtils.convertStringArrayToString(wordExtensions,";");
    }
    
    /**
     * Uses the same splitting rule as setZipFileExtensions; there is no hash table to rebuild for
     * this list.
     */
    public static void setWordDocumentExtensions(String newExtensions)
    {
        wordExtensions = newExtensions.split("\\s*;\\s*\\.*");
    }
    
    public static boolean isPDFExtension(String extension)
    {
        if(extension.length() > 0)
        {
            for (int i = 0; i < pdfExtensions.length; i++)
            {
                if (pdfExtensions[i].equalsIgnoreCase(extension))
                    return true;
            }
        }
        
        return false;
    }
    
    public static boolean getReadPDFContents()
    {
        return readPDFContents;
    }
    
    public static void setReadPDFContents(boolean flag)
    {
        readPDFContents = flag;
    }
    
    public static String getPDFExtensions()
    {
        return StringUtils.convertStringArrayToString(pdfExtensions,";");
    }
    
    public static void setPDFExtensions(String newExtensions)
    {
        pdfExtensions = newExtensions.split("\\s*;\\s*\\.*");
    }

    public static boolean getAllowFTPSites()
    {
        return allowFTPSites;
    }
    
    public static void setAllowFTPSites(boolean flag)
    {
        allowFTPSites = flag;
    }
    
    public static boolean getReadSnapshots()
    {
        return readSnapshots;
    }

    public static void setReadSnapshots(boolean flag)
    {
        readSnapshots = flag;
    }
    
    public static boolean getOverwriteReadOnlyFiles()
    {
        return overwriteReadOnlyFiles;
    }
    
    public static void setOverwriteReadOnlyFiles(boolean flag)
    {
        overwriteReadOnlyFiles = flag;
    }

    public static int getFileRefreshSpeed()
    {
        return fileRefreshSpeed;
    }
    
    /**
     * The timer is restarted only when the value really changes. A new value of zero or less
     * cancels the task and does not schedule another.
     */
    public static void setFileRefreshSpeed(int newRefreshSpeed)
    {
        if(newRefreshSpeed != fileRefreshSpeed)
        {
            stopRefreshTimer();
            fileRefreshSpeed = newRefreshSpeed;
            startRefreshTimer();
        }
    }

    /**
     * Cancels only the task; the Timer and its thread stay alive so startRefreshTimer can schedule
     * again.
     */
    private static void stopRefreshTimer()
    {
        if(refreshTask != null)
            refreshTask.cancel();
    }
    
    /**
     * A new TimerTask is made each time, because a cancelled task cannot be scheduled again.
     * Speeds above 2147483 seconds overflow the int product to a negative delay, which
     * Timer.schedule rejects with IllegalArgumentException, not the IllegalStateException caught
     * here.
     */
    private static void startRefreshTimer()
    {
        if(fileRefreshSpeed <= 0)
            return;

        refreshTask = new TimerTask()
        {
            public void run()
            {
                checkForExternalChanges();
            }
        };
        
        try
        {
        refreshTimer.schedule(refreshTask,
                (fileRefreshSpeed * 1000),
                (fileRefreshSpeed * 1000));
        }
        catch (IllegalStateException ise)
        {
        zsLogger.write("Refresh Timer has already been cancelled, cannot restart. "+ise.toString());   
        }
    }

    /**
     * Runs on the timer's own thread, not the Swing event thread. The size is read once, before
     * the loop over the roots.
     */
    private static void checkForExternalChanges()
    {
        CodeTimer timingChange = null;
        
        int rootAdaptersSize = rootAdapters.size();
        for(int i=0;i<rootAdaptersSize;i++)
        {
            AbstractFileAdapter curFile = rootAdapters.get(i);
            
            checkForExternalChanges(curFile);
        }
    }
    
    /*
     * Given a file, check to see if it's changed and fire change events as necessary.
     */
    private static void checkForExternalChanges(AbstractFileAdapter file)
    {
        try
        {
            //Skip snapshot and zip entry files, their changes would only come from their outer file changing, not anything not under our control.
            if(file instanceof FileAdapterSnapShotEntry || file instanceof FileAdapterZipEntry)
                return;
            
            file.checkForExternalChanges();
            
            //Next check the children if we already have them loaded. We shouldn't load the children at this point.
            AbstractFileAdapterList children = file.getLoadedChildren();
            if(children != null)
            {
                int childrenSize = children.size();
                for(int i=0;i<childrenSize;i++)
                {
                    AbstractFileAdapter curChild = children.get(i);
    
                    checkForExternalChanges(curChild);
                }
            }
        }
        catch(Exception e)
        {
            zsLogger.write("Error checking for changes to "+file.getFullPath()+" -"+e);
        }
    }
}
