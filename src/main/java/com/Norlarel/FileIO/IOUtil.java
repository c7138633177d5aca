/*
 * Static file helpers used across the program: copying files and directory trees with optional
 * timestamps and adapter attributes, reading and writing text, deleting and renaming, extension
 * handling, locating program directories from system properties, Swing file dialogs, and path
 * handling for archives whose entries are written as "archive : entry". Every copy overload
 * funnels into copyFile(InputStream, File), which streams bytes in chunks of
 * AbstractFileAdapterManager.inputChunkSize, and text reads go through readContents. Most methods
 * are static synchronized, so they serialize on the IOUtil class lock, which the recursive copy
 * and delete calls re-enter. The static initializer runs once at class load and on Windows
 * initializes FileRegistry with exeDir().
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringList;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.SystemUtil;
import com.jconfig.FileRegistry;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.JFileChooser;

public class IOUtil {

    private static File currentWorkingDirectory = null;
    
    
    static {
        // A failure here is shown as a message instead of propagating, so IOUtil still loads and
        // its other methods stay usable.
        try {
            if(SystemUtil.isWindowsPlatform()){                
                FileRegistry.initialize(exeDir(), 0);
            }
        } catch(Exception e) {
            ErrorUtils.showMessage("Error initializing FileRegistry: " + e.toString());
        }
    }
    
   
    /**
     * Copies oldDirectoryName into newDirectoryPath and creates the target if it is absent. When
     * copyFiles is false, no entries are copied, but the target is still created and can still
     * receive the source's timestamp and attributes. Subdirectories are visited only when
     * recursive is true, and each one is created by a recursive call with the same flags.
     */
    public static synchronized boolean copyDirectory(String oldDirectoryName,
        String newDirectoryPath, boolean copyFiles, boolean recursive, 
        boolean setTimeStamp, boolean setAttributes) throws java.io.IOException {
        try {
        
            File originalDirectory = new File(oldDirectoryName);
            
            // A missing source raises IllegalArgumentException rather than IOException, before
            // anything is created.
            if(!originalDirectory.exists()) 
                throw new IllegalArgumentException("Old directory does not exist");
            
            File[] filesInDirectory = originalDirectory.listFiles();
            
            File newDirectory = new File(newDirectoryPath);
            if(!newDirectory.exists()) {
                // mkdir creates only the last path element, so the parent of newDirectoryPath must
                // already exist for the copies below to succeed.
                newDirectory.mkdir();
            }

            
            if(copyFiles) {
                for(int i = 0; i < filesInDirectory.length; i++) {
                    boolean result = true;
                    if(filesInDirectory[i].isFile()) {
                        
                        String newFileName = appendFileToPath(newDirectoryPath,
                            filesInDirectory[i].getName());
                        
                        File newFile = new File(newFileName);
                        
                        // copyFile reports failure as false instead of throwing. The timestamp and
                        // attributes are still applied afterwards, and the false then ends the
                        // loop at the check below.
                        result = 
                            copyFile(filesInDirectory[i], newFile
                            ); 
                        if(setTimeStamp)
                            newFile.setLastModified(filesInDirectory[i].lastModified());
                        
                        if(setAttributes) {
                            // copyAttributes sets its first argument from the second
                            copyAttributes(newFile, filesInDirectory[i]);
                        }

                    } else if(recursive) {
                        String newSubDirectory = appendFileToPath(newDirectoryPath,
                            filesInDirectory[i].getName()); 
                        result = copyDirectory(filesInDirectory[i].getPath(), newSubDirectory,
                             copyFiles, recursive, setTimeStamp, setAttributes);
                            
                    }
                    
                    // The first failed file or subdirectory returns false at once, leaving the
                    // entries already copied in place and skipping this directory's own timestamp
                    // and attributes.
                    if(!result) return false;
                }
            }
            
            // The directory timestamp is set after its contents are written, because adding
            // entries updates a directory's modification time on common file systems.
            if(setTimeStamp)
                newDirectory.setLastModified(originalDirectory.lastModified());
            if(setAttributes) {
                copyAttributes(newDirectory, originalDirectory);
            }
                
            return true;
        } finally {
        }
    }
    
    /**
     * Reads the attribute string from destFile's adapter and applies it to sourceFile's adapter,
     * so attributes flow from the second argument into the first; callers pass the new file first.
     */
    public static synchronized void copyAttributes(File sourceFile,
        File destFile) throws IOException {
        AbstractFileAdapterManager.getFileAdapter(sourceFile).setAttributes(       
            AbstractFileAdapterManager.getFileAdapter(
                destFile
            ).getAttributeString()
        );
    }    
    
    
    /**
     * Joins a directory and a name into one path. One leading separator is stripped from fileName
     * first, so with "/" as separator "dir" and "/a.txt" give "dir/a.txt". A pathName ending in an
     * archive extension is joined with " : ", for example "lib.jar" and "x.class" give "lib.jar :
     * x.class", the form that correctFileSeparators splits on.
     */
    public static synchronized String appendFileToPath(String pathName, String fileName) {
        if(fileName.startsWith(File.separator)) 
            fileName = fileName.substring(1);
        if (hasZipFileExtension(pathName)) {
            return pathName + " : " + fileName;   
        } 
        
        if(
            !pathName.endsWith(File.separator) &&
            !fileName.startsWith(File.separator)
        ) {            
            // When the separator is a backslash, a path inside an archive that ends in "/" takes
            // the name directly: "lib.jar : com/" plus "A.class" gives "lib.jar : com/A.class".
            if (
                pathName.endsWith("/") &&
                IOUtil.hasZipEntryExtension(pathName)
            ){
                return pathName + fileName;
            } else {
                return pathName + File.separator + fileName;
            }            
        } else {
            // pathName already ends with a separator, or fileName still starts with one after the
            // single strip, so plain concatenation avoids adding another separator.
            return pathName + fileName;   
        }        


    }
    
    public static synchronized boolean copyFile(String oldFileName, 
        String newFileName, boolean updateAttributes) {
            
        return copyFile(                
            new File(oldFileName),
            new File(newFileName),
            updateAttributes                
        );
    }

    public static synchronized boolean copyFile(InputStream oldFileStream,
        String newFileName, boolean updateAttributes, String attributes) {
                    
        return copyFile(oldFileStream, new File(newFileName), updateAttributes,
            attributes);
    }
    
    /**
     * attributes is applied only when updateAttributes is true, and it is applied even if the byte
     * copy failed; the result reflects only the copy.
     */
    public static synchronized boolean copyFile(InputStream oldFileStream,
        File newFile, boolean updateAttributes, String attributes) {
        boolean copyResult = copyFile(oldFileStream, newFile);
        if(updateAttributes)
            AbstractFileAdapterManager.getFileAdapter(newFile).setAttributes(attributes);
            
        return copyResult;                        
    }
    
    /**
     * Attributes go from oldFile to newFile. A failure there returns false even after a successful
     * byte copy, while a failed byte copy still has its attributes attempted.
     */
    public static synchronized boolean copyFile(File oldFile, File newFile, 
        boolean updateAttributes) {
            
        boolean copyResult = copyFile(oldFile, newFile);                
                                                                        
        if(updateAttributes) {
            try {
                copyAttributes(newFile, oldFile);
            } catch(IOException e) {                
                return false;
            }
        }
        
        return copyResult;                        
    }
    
    public static synchronized boolean copyFile(String oldFileName, String newFileName) {
        return copyFile(
            new File(oldFileName),
            new File(newFileName)
        );
    }
    
    /**
     * A missing or unreadable oldFile yields false. The close here covers the case where the
     * stream copy fails before it closes the stream itself.
     */
    public static synchronized boolean copyFile(File oldFile, File newFile) {
        try {
            FileInputStream in =
                new FileInputStream(oldFile);
            
            boolean copyResult = copyFile(in, newFile);
            
            in.close();
            
            return copyResult;
        } catch(IOException e) {
            return false;
        }
    }
    
    
    /**
     * Creates newFile if it is missing, then truncates and overwrites it chunk by chunk until read
     * returns -1. Once opened, the output is closed by the finally; the input is closed only after
     * a complete read. Any IOException, including a missing parent directory in createNewFile,
     * becomes false.
     */
    public static synchronized boolean copyFile(InputStream oldFileStream, File newFile) {
        try {
            
            byte [] buffer = new byte[AbstractFileAdapterManager.inputChunkSize];            
            if(!newFile.exists())
                newFile.createNewFile();
            
            FileOutputStream outStream = 
                new FileOutputStream(newFile);
            
            int bytesRead = 0;
            
            try {
                while((bytesRead = oldFileStream.read(buffer)) != -1)
                    outStream.write(buffer, 0, bytesRead);
                
                oldFileStream.close();
            } finally {
                outStream.close();
            }
            
            return true;
        } catch(IOException e) {
            return false;
        }
    }
    
    /**
     * Reads the file at the given URI, concatenating lines with the
     * System dependent line separator, and returns the file contents
     * as a String.
    **/
    public static synchronized String readFile(URI uri) throws FileNotFoundException,
            IOException {
        return readFile(new File(uri));
    }
    
    /**
     * Reads from an InputStream until the end of the stream
     * is reached, concatenating lines with the System dependent
     * line separator and returns the file contents as a String.
    **/
    public static synchronized String readFile(InputStream stream) throws IOException {
        // The reader decodes with the platform default charset and is not closed here, so the
        // caller keeps ownership of the stream.
        return readContents(new BufferedReader(new InputStreamReader(stream)));
    }
    
    
    
    public static synchronized String readFile(String filename) throws FileNotFoundException,
        IOException
    {
        return readFile(new File(filename));
    }
    
    /**
     * FileReader decodes with the platform default charset. A missing file throws
     * FileNotFoundException from the constructor before the try, so there is nothing to close in
     * that case.
     */
    public static synchronized String readFile(File file) throws FileNotFoundException,
        IOException
    {
        FileReader fr = null;
        fr = new FileReader(file);
        
        BufferedReader in = new BufferedReader(fr);
        
        String content;
        try {
            content = readContents(in);
        } finally {
            in.close();
            fr.close();
        }
        
        return content;
    }
    
    /**
     * Joins lines with line.separator and adds no trailing separator, so any original endings (\n,
     * \r\n or \r) are replaced: "a\r\nb\n" becomes "a" + separator + "b", and the final newline is
     * dropped. Empty input gives "".
     */
    private static synchronized String readContents(BufferedReader in) throws IOException {
        StringBuffer content = new StringBuffer();
        String lineSeparator = System.getProperty("line.separator");
        boolean firstLine = true;
        
        String line;
        while((line = in.readLine()) != null) {
            if(firstLine) {
                content.append(line);
                firstLine = false;
            } else {
                content.append(lineSeparator + line);
            }
        }     
        
        return content.toString();
    }
    
    public static synchronized ArrayList readLines(String file) 
        throws FileNotFoundException, IOException
    {
        return readLines(new File(file));
    }
    
    /**
     * Returns one String per line without terminators, in file order; an empty file gives an empty
     * list.
     */
    public static synchronized ArrayList readLines(File file) 
        throws FileNotFoundException, IOException
    {
        FileReader fr = null;                
        ArrayList lines = new ArrayList();
                            
        fr = new FileReader(file);                    
        
        BufferedReader in = new BufferedReader(fr);
        
        
        String line;
        try {
            while((line = in.readLine()) != null) {
                lines.add(line);            
            }
        } finally {
            in.close();
            fr.close();
        }
        
        return lines;
    }
    
    /**
     * FileWriter creates or truncates the file and encodes with the platform default charset; the
     * writer is closed even if writing fails.
     */
    public static synchronized void saveFile(File file, String contents) 
        throws IOException 
    {
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(contents);
        } finally {
            fw.close();
        }
    }
    
    /**
     * Writes whatever StringList.toString returns, so the line layout on disk follows that method.
     */
    public static synchronized void saveFile(File file, StringList contents) 
        throws IOException 
    {
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(contents.toString());
        } finally {
            fw.close();
        }
    }
    
    public static synchronized void saveFile(String fileName, String contents)
        throws IOException
    {
        saveFile(new File(fileName), contents);
    }
    
    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. Plain files are
     * accepted too. Failures are ignored, so a directory with an undeletable child remains.
     */
    public static synchronized void deleteDirectory(File directory) {
        if(directory.isDirectory()) {
            File[] subFiles = directory.listFiles();
            for(int i = 0; i < subFiles.length; i++) {
                deleteDirectory(subFiles[i]);
            }
            directory.delete();
        } else {
            //dont have to check for exists, since isDirectory() will
            //return false otherwise
            directory.delete();
        }
    }
    
    public static synchronized void deleteDirectory(String directoryName) {
        deleteDirectory(new File(directoryName));
    }
    /**
     * A failed delete, including one on a missing file, is silently ignored.
     */
    public static synchronized void deleteFile(String fileName) {
        File renamedFile = new File(fileName);
        renamedFile.delete();
    }
    
    public static synchronized void renameFile(String originalFileName,
        String newFileName) {
        File originalFile = new File(originalFileName);
        File newFile = new File(newFileName);
        renameFile(originalFile, newFile);
    }
    /**
     * Tries renameTo first. If that fails, for example across file systems, it copies and then
     * deletes the original, but only when the copy succeeded. Neither path reports failure to the
     * caller.
     */
    public static synchronized void renameFile(File originalFile,
        File newFile) {
        boolean renamed = originalFile.renameTo(newFile);
        if(!renamed && copyFile(originalFile, newFile)) {
            originalFile.delete();
        }        
    }
    
    /**
     * Holds the whole file in memory. Because readFile rejoins lines with line.separator and drops
     * the final newline, the rewritten file can differ in its line endings even when nothing
     * matched.
     */
    public static synchronized void replaceInFile(File fileToModify, 
        String searchString, String replaceString, boolean wholeWord, 
        boolean caseSensitive) throws IOException
    {
        String contents = readFile(fileToModify);
        String newContents = StringUtils.replaceAll(contents, 
            searchString, replaceString, wholeWord, caseSensitive);
        
        saveFile(fileToModify, newContents);
    }
    
    /** 
     * Returns the file extension starting from the last period, or
     * blank if no extension is found.
    **/
    public static synchronized String getExtension(String filename) {        
        // The result includes the dot, and only the last one counts: "a.tar.gz" gives ".gz".
        int extensionStart = filename.lastIndexOf(".");
        
        if (extensionStart == -1) {
            return "";
        }
        
        return filename.substring(extensionStart, filename.length());
    }
    
    /** 
     * Returns the file extension starting from the last period, or
     * blank if no extension is found.
    **/
    public static synchronized String getExtension(File file) {
        return getExtension(file.getName());
    }
    
    /**
     * Returns the file name minus the extension.
     * 
     * If no extension has been specified, the whole file name
     * is returned.
    **/
    public static synchronized String trimExtension(String filename) {
        // Cuts at the first dot, not the last one that getExtension uses: "a.tar.gz" gives "a"
        // here but ".gz" there, and ".profile" gives "".
        int extensionStart = filename.indexOf(".");
        
        if (extensionStart == -1) {
            return filename;
        }
        
        return filename.substring(0, extensionStart);  
    }
    
    
    /**
     * Current working directory, or "Where this process was started at".
     */
    public static synchronized File cwd() {
        // Falls back to "." when user.dir is unset.
        return new File(System.getProperty("user.dir", "."));
    }
    
    /* Resources directory, taken from the "jexepack.resdir" property,
     * or cwd() if that property is not set.
     */
    public static synchronized File resDir() {
        // An empty property value is treated the same as an unset one.
        String p = System.getProperty("jexepack.resdir", null);
        if(p == null || p.length() == 0) {
            return cwd();
        }
        return new File(p);
    }
    

    /**
     * Only an unset application_dir falls back to cwd(). On macOS the result is four parents up,
     * so "/A/B/C/D/E" gives "/A".
     */
    public static synchronized File exeDir() {
        String p = System.getProperty("application_dir");
        if(p == null) {
            return cwd();
        }
        
        if (SystemUtil.isMacintoshPlatform()) {
            return new File(p).getParentFile().getParentFile().getParentFile().getParentFile();
        } else {        
            return new File(p);
        }
    }

    /**
     * Same lookup as exeDir without the macOS parent walk.
     */
    public static synchronized File appllicationDir() {
        String p = System.getProperty("application_dir");
        if(p == null) {
            return cwd();
        }
        return new File(p);
    }

    /*
     * Path to user-manual help file.
     */
    public static File helpDir() {
        // Returns the application_dir directory itself, as appllicationDir does.
        String p = System.getProperty("application_dir");
        if(p == null) {
            return cwd();
        }
        return new File(p);  
    }

    public static File logDir() {
        // Uses exeDir, including its macOS parent walk.
        return exeDir();
    }
    
    /**
     *
     * Prompts the user for the name of a file to save.  The first parameter is
     * a parent component on which to base the dialog position.  The second parameter is used to set
     * the title of the dialog to a language dependent phrase.  The third parameter is
     * the extension for which to filter.  The fourth directory for which to open the
     * dialog.  The fifth parameter specifies whether to add a filter for all files using
     * "*.*".
     */
    public static synchronized File promptUserForSaveFileName(
        Component parent,
        String title,
        String extension, 
        String defaultDirectory, 
        boolean allowAll) {
        
        // Any exception while building or showing the dialog, such as a null defaultDirectory,
        // returns null, just as cancelling does.
        try {  
            
            javax.swing.JFileChooser chooser = 
                new javax.swing.JFileChooser();
                
            chooser.setAcceptAllFileFilterUsed(allowAll);
            chooser.addChoosableFileFilter(
                new SimpleFileFilter(extension)
            );                
            chooser.setDialogTitle(title);
            chooser.setCurrentDirectory(new File(defaultDirectory));
            
            int optionSelected = 
                chooser.showSaveDialog(parent);
                
            File selectedFile = null;
            if(optionSelected == JFileChooser.APPROVE_OPTION){
                selectedFile = chooser.getSelectedFile();
                
                // An approved name with no extension gets "." plus extension appended, so "report"
                // with "txt" becomes "report.txt". Passing ".txt" would give "report..txt".
                if(getExtension(selectedFile).equals("")) {
                    selectedFile = 
                        new File(
                            selectedFile.getPath() +
                            "." +
                            extension
                        );
                }
                    
            }    
            return selectedFile;
            
        } catch(Exception e) {
            return null;
        }    
    }
    
    /**
     *
     * Prompts the user for the name of a file to open.  The first parameter is
     * a parent component on which to base the dialog position.  The second parameter is used to set
     * the title of the dialog to a language dependent phrase.  The third parameter is
     * the extension for which to filter.  The fourth directory for which to open the
     * dialog.  The fifth parameter specifies whether to add a filter for all files using
     * "*.*".
     * 
     */
    public static synchronized File promptUserForOpenFileName(
        Component parent,
        String title,
        String extension, 
        String defaultDirectory, 
        boolean allowAll) {
        
        
        // Unlike the save prompt, exceptions propagate here and no extension is appended;
        // cancelling or closing returns null.
        JFileChooser chooser = 
            new JFileChooser();
            
        chooser.setAcceptAllFileFilterUsed(allowAll);
        chooser.addChoosableFileFilter(
            new SimpleFileFilter(extension)
        );                
        chooser.setDialogTitle(title);
        chooser.setCurrentDirectory(new File(defaultDirectory));
        
        int optionSelected = 
            chooser.showOpenDialog(parent);
            
        File selectedFile = null;
        if(optionSelected == JFileChooser.APPROVE_OPTION){
            selectedFile = chooser.getSelectedFile();                    
        }
        
        
        return selectedFile;
    }
    
    
    /**
     * Matches only at the end of the name and ignores case: "LIB.JAR" is true, but "lib.jar : x"
     * is false.
     */
    public static boolean hasZipFileExtension(String filename) {
        String lcaseFile = filename.toLowerCase();
        if(
            lcaseFile.endsWith(".zip") ||
            lcaseFile.endsWith(".jar") || 
            lcaseFile.endsWith(".ear") ||
            lcaseFile.endsWith(".war") ||
            lcaseFile.endsWith(".ejb")                
        ) {
            return true;
        }
        
        return false;
    }

    /**
     * Matches archive extensions anywhere after the first character, so paths inside an archive
     * such as "lib.jar : a/b" count. ".ejb" counts only at the end, and a name that starts with
     * ".zip" gives false because its index is 0.
     */
    public static boolean hasZipEntryExtension(String filename) {
        String lcaseFile = filename.toLowerCase();
        if(
            lcaseFile.indexOf(".zip") > 0  ||
            lcaseFile.indexOf(".jar") > 0  || 
            lcaseFile.indexOf(".ear") > 0  ||
            lcaseFile.indexOf(".war") > 0  ||
            lcaseFile.endsWith(".ejb")
        ) {
            return true;
        }
        
        return false;
    }        
    
    /**
     * Converts both kinds of slash before the first " : " to StringUtils.fileSeparator and leaves
     * the archive-entry part untouched. With "\" as separator, "C:/a/lib.jar : x/y" becomes
     * "C:\a\lib.jar : x/y".
     */
    public static String correctFileSeparators(String originalPath) {
        String zipEntryPortion = "";
        String newSeparator = StringUtils.fileSeparator;
        // A backslash separator is doubled because replaceAll treats a backslash as an escape in
        // its replacement text.
        if(newSeparator.equals("\\"))
            newSeparator = "\\\\"; //replaceAll uses regexp
        if(originalPath.indexOf(" : ") != -1) {
            zipEntryPortion = 
                originalPath.substring(
                    originalPath.indexOf(" : ")
                );
                
            originalPath = 
                originalPath.substring
                    (0,originalPath.indexOf(" : "));  
        }

        if(!StringUtils.fileSeparator.equals("\\\\")) {
            originalPath = originalPath.
                replaceAll("\\\\", newSeparator);
        }
        
        if(!StringUtils.fileSeparator.equals("/")) {
            originalPath = originalPath
                .replaceAll("/", newSeparator);
        }   
                    
        return originalPath + zipEntryPortion;    
    }
}
