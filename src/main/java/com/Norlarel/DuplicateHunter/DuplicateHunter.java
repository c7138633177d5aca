/*
 * Finds duplicate files under a list of root directories. It walks each directory's filtered
 * children, and can include subfolders and zip contents. Each file is sorted into a match group
 * keyed by whichever factors are enabled (size, CRC, digest, name, time, extension, parent path),
 * with an optional binary compare to confirm a match. Two structures are built side by side:
 * duplicateGroups holds the match groups, and duplicateGroupsByPath mirrors the folder tree, where
 * each file node links to its match group. findDuplicates drives groupFiles, which calls
 * putFileInGroup, which calls getGroup, while a separate estimate thread may count files and bytes
 * for the progress text. Results are exported as XML or CSV, and settings are restored from XML or
 * Preferences.
 */
package com.Norlarel.DuplicateHunter;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Options.SavedOption;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Util.CodeTimer;
import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

import javax.swing.ProgressMonitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DuplicateHunter {

  //
  // member variables
  //
  private DuplicateGroupList duplicateGroups = new DuplicateGroupList();
  /**
   * Holds one top-level group per searched root, with nested subfolder groups and one group per
   * file; each file group in turn holds the match group that file landed in.
   */
  private DuplicateGroupList duplicateGroupsByPath = new DuplicateGroupList();
  private DuplicateHunterOptions options = new DuplicateHunterOptions();
  /**
   * The roots of the hunt; they are also written to and read from XML and compared in equals.
   */
  private AbstractFileAdapterList directoriesSearched = new AbstractFileAdapterList();
  private int numFilesSearched;
  private long totalBytesScanned = 0;
  /**
   * Volatile because the estimate thread writes these counters while groupFiles reads them on the
   * hunt thread to work out the remaining time.
   */
  private volatile int numFilesToSearch;
  private volatile long numBytesToSearch = 0;
  private int numDuplicatesFound = 0;
  /**
   * Carries the status text and the cancel flag shared by the estimate loop and the hunt loop;
   * each loop polls isCancelled to stop early.
   */
  protected ProgressModel progressModel = new ProgressModel(250);
  /**
   * Collects roots or folders that do not exist, and files whose CRC came back as -1 or whose
   * digest came back as "-1".
   */
  private AbstractFileAdapterList skippedFiles = new AbstractFileAdapterList();
  private NumberFormat formatter = NumberFormat.getIntegerInstance();
  /**
   * Created anew at the start of each findDuplicates, so getDuplicateHuntTime needs at least one
   * hunt to have started first.
   */
  private CodeTimer huntTimer;

  /**
   * Lifecycle values for status; getStatusString maps them to text, and every setter that changes
   * the inputs moves status back to STATUS_NOT_STARTED.
   */
  public final static int STATUS_NOT_STARTED = 0;
  public final static int STATUS_IN_PROGRESS = 1;
  public final static int STATUS_COMPLETED_WITH_ERRORS = 2;
  public final static int STATUS_COMPLETED = 3;
  private int status = STATUS_NOT_STARTED;

  public final static int RESULTS_NONE = 0;         // do not include duplicates in the XML results
  public final static int RESULTS_BY_PATH = 1;      // write the results from duplicateGroupsByPath
  public final static int RESULTS_BY_GROUP = 2;     // write the results from duplicateGroups

  /**
   * Chosen per call of findDuplicates; getNumberOfFilesAndBytesToSearch uses it to decide whether
   * to start and join the estimate thread, and groupFiles uses it to pick the progress text.
   */
  public final static int PROGRESS_PRIOR_TO_DUPLICATE_HUNT = 0;        // there is an initial progress estimating the time required.
  public final static int PROGRESS_IN_PARALLEL_WITH_DUPLICATE_HUNT = 1; // run a thread parallel with the main thread calculating the time.
  public final static int PROGRESS_NO_PROGRESS = 2;                    // do not calculate the time.
  private int progressCalculationMethod = PROGRESS_PRIOR_TO_DUPLICATE_HUNT;

  public final static boolean debugGrouping = false;
  private final static boolean debugOptions = false;

  //
  // construction
  //
  public DuplicateHunter() {
    // Paired with the deregistration in finalize so the monitor's live count for this class
    // balances.
    ObjectAllocationMonitor.objectAllocated(this.getClass());
  }
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }

  //
  // methods
  //
  public void clearResults() {
    // Assigns new lists rather than clearing the old ones, so a list already handed out by a
    // getter keeps its previous contents.
    status = STATUS_NOT_STARTED;
    duplicateGroups = new DuplicateGroupList();
    duplicateGroupsByPath = new DuplicateGroupList();
  }

  /**
   * These getters share the object's lock with the synchronized findDuplicates, so a caller on
   * another thread waits until a running hunt finishes; getStatus is unsynchronized and can be
   * polled meanwhile.
   */
  public synchronized AbstractFileAdapterList getSkippedFiles() {
    return skippedFiles;
  }

  public synchronized ProgressModel getProgressModel() {
    return progressModel;
  }

  public synchronized AbstractFileAdapterList getDirectoriesSearched() {
    return directoriesSearched;
  }

  /**
   * Status is reset before the null check, so even a rejected call leaves status at
   * STATUS_NOT_STARTED; the caller's list is stored as given.
   */
  public synchronized void setDirectoriesToSearch(AbstractFileAdapterList pathsToSearch) {
    status = STATUS_NOT_STARTED;
    if (pathsToSearch == null) throw new IllegalArgumentException("pathsToSearch must be non-null.");
    this.directoriesSearched = pathsToSearch;
  }

  /**
   * huntPriority only sets the priority of the estimate thread. Each validation failure records
   * STATUS_COMPLETED_WITH_ERRORS and then throws; the throws sit outside the try, so they reach
   * the caller instead of the error dialog.
   */
  public synchronized void findDuplicates(int progressCalculationMethod, int huntPriority) {
    this.progressCalculationMethod = progressCalculationMethod;
    this.numDuplicatesFound = 0;
    status = STATUS_IN_PROGRESS;
    if (directoriesSearched == null) {
      status = STATUS_COMPLETED_WITH_ERRORS;
      throw new IllegalArgumentException("DirectoriesToSearch must be set prior to calling findDuplicates.");
    }
    if (directoriesSearched.size() == 0) {
      status = STATUS_COMPLETED_WITH_ERRORS;
      throw new IllegalArgumentException("You must select at least one path to search.");
    }
    // A binary check alone is enough to pass; in that case putFileInGroup computes CRCs to form
    // candidate groups.
    if (!options.getGroupByCRC() && !options.getGroupByName() && !options.getGroupBySize()
        && !options.getGroupByDigest() && !options.getGroupByExtension() && !options.getGroupByPath()
        && !options.getGroupByTime() && !options.getPerformBinaryCheck()) {
      status = STATUS_COMPLETED_WITH_ERRORS;
      throw new IllegalArgumentException("You must select at least one factor to group by");
    }
    try {
      // Started before the estimate, so in prior-estimate mode the reported hunt time and the
      // per-byte rate include the counting pass.
      huntTimer = new CodeTimer(true);
      progressModel.setCancelable(true);
      duplicateGroups.clear();
      duplicateGroupsByPath.clear();
      skippedFiles.clear();
      numFilesSearched = 0;
      totalBytesScanned = 0;
      progressModel.setStatusText("Estimating total duplicate hunt time.");
      // Blocks until counting ends in prior mode, returns at once with counting still running in
      // parallel mode, and does nothing in no-progress mode.
      getNumberOfFilesAndBytesToSearch(huntPriority);
      // Shared by the whole walk so each directory's contents are grouped once. With roots [/a,
      // /a/b] and subfolders on, /a/b is walked under /a, and its own root group stays empty.
      AbstractFileAdapterList directoriesProcessed = new AbstractFileAdapterList();
      // Cancelling skips the remaining roots, but consolidation and pruning below still run on the
      // partial results.
      for (int i=0 ; i<directoriesSearched.size() && !progressModel.isCancelled() ; i++) {
        AbstractFileAdapter curFolder = directoriesSearched.get(i);
        String folderPath = curFolder.getFullPath();
        // The false flag marks a folder node, as opposed to the true used for file nodes in
        // putFileInGroup; the root shows its full path as its display name and gets time 0.
        DuplicateGroup folderGroup = new DuplicateGroup(folderPath, false, folderPath, 0);
        duplicateGroupsByPath.add(folderGroup);
        if (directoriesProcessed.addIfDoesNotExist(curFolder)) {
          groupFiles(curFolder, directoriesProcessed, folderGroup);
        }
      }
      directoriesProcessed = null;
      progressModel.setStatusText("Consolidating duplicates into groups.");
      // Runs only after every root has been walked, so it sees the complete tree.
      duplicateGroupsByPath.consolidate();
      // Unique files are pruned from both structures, so the path view and the group view stay in
      // step.
      if (!options.getIncludeUniqueFilesInResults()) {
        progressModel.setStatusText("Removing Unique Files.");
        duplicateGroups.removeUniqueFiles();
        duplicateGroupsByPath.removeUniqueFiles();
      }
      // Counted after pruning, so the total reflects the groups as returned.
      numDuplicatesFound = duplicateGroups.getNumDuplicates();
      huntTimer.stop();
      progressModel.setValue(0);
      progressModel.setCancelable(false);
      // The cancel flag is cleared here because every loop polls it; a leftover true would stop
      // the next hunt at its first check.
      progressModel.setCancelled(false);
      String skippedText = "";
      if (skippedFiles.size() > 0) {
        skippedText = " Skipped " + skippedFiles.size() + " files that could not be read.";
      }
      progressModel.setStatusText("Finished searching for duplicates."
          + "  Searched " + formatter.format(numFilesSearched) + " files ("
          + StringUtils.formatBytes(totalBytesScanned) + ") and found "
          + formatter.format(numDuplicatesFound) + " duplicates in "
          + huntTimer.toString() + skippedText);
      System.gc();
      status = STATUS_COMPLETED;
    }
    catch (OutOfMemoryError err2) {
      progressModel.setStatusText("Out of memory loading duplicates");
      status = STATUS_COMPLETED_WITH_ERRORS;
    }
    catch (Exception e) {
      ErrorDialog.showException("DuplicateHunter:findDuplicates", e);
      status = STATUS_COMPLETED_WITH_ERRORS;
    }
  }

  /**
   * The thread object is built on every call but started only when progress is wanted. It resets
   * the counters itself and uses its own processed-directory set, so it never touches the hunt's
   * set.
   */
  public void getNumberOfFilesAndBytesToSearch(int threadPriority) {
    Thread estimateThread = new Thread(new Runnable() {
      public void run() {
        numFilesToSearch = 0;
        numBytesToSearch = 0;
        AbstractFileAdapterList directoriesProcessed = new AbstractFileAdapterList();
        for (int i = 0 ; i<directoriesSearched.size() ; i++) {
          AbstractFileAdapter curFolder = directoriesSearched.get(i);
          getNumberOfFilesAndBytesToSearch(curFolder, directoriesProcessed);
          if (progressCalculationMethod == PROGRESS_PRIOR_TO_DUPLICATE_HUNT) {
            progressModel.setStatusText("Estimating total duplicate hunt time found " + formatter.format(numFilesToSearch) + " files ("
                + StringUtils.formatBytes(numBytesToSearch) + ") to search");
          }
          // Checked after each root, in addition to the per-file checks inside the recursion.
          if (progressModel.isCancelled()) break;
        }
      }
    });
    // In parallel mode the counts keep growing while files are grouped, so the remaining-time
    // figure starts low and rises until counting ends.
    if (progressCalculationMethod != PROGRESS_NO_PROGRESS) {
      estimateThread.setPriority(threadPriority);
      estimateThread.start();
      if (progressCalculationMethod == PROGRESS_PRIOR_TO_DUPLICATE_HUNT) {
        try {
          estimateThread.join();
        }
        catch (InterruptedException ie) {
          zsLogger.writeError("estimateThread unexpectedly interrupted ", ie);
        }
      }
    }
  }

  /**
   * Uses the same dedupe rule, the same child filter arguments and the same directory test as
   * groupFiles, so the counts follow the same set of files the hunt visits. A directory that fails
   * to list is logged and adds nothing.
   */
  public void getNumberOfFilesAndBytesToSearch(AbstractFileAdapter pathToSearch, AbstractFileAdapterList directoriesProcessed) {
    if (directoriesProcessed.addIfDoesNotExist(pathToSearch)) {
      try {
        AbstractFileAdapterList subFiles = pathToSearch.getFilteredChildren(options.getProcessSubFolders(), true, options.getProcessZipFiles(), false, options.getFilter());
        for (int j=0 ; j<subFiles.size() ; j++) {
          AbstractFileAdapter curFile = subFiles.get(j);
          // Directories recurse and are not counted themselves; only non-directory entries add to
          // the file and byte totals.
          if (curFile.isDirectory(options.getProcessZipFiles())) {
            getNumberOfFilesAndBytesToSearch(curFile, directoriesProcessed);
          }
          else {
            numFilesToSearch++;
            numBytesToSearch += curFile.getSize();
          }
          if (progressCalculationMethod == PROGRESS_PRIOR_TO_DUPLICATE_HUNT) {
            progressModel.setStatusText("Estimating total duplicate hunt time found " + formatter.format(numFilesToSearch) + " files ("
                + StringUtils.formatBytes(numBytesToSearch) + ") to search");
          }
          // This break ends only the current level; each caller up the recursion sees the same
          // flag on its next pass and stops too.
          if (progressModel.isCancelled()) break;
        }
      }
      catch (IOException ioe) {
        zsLogger.writeError("IOExpcetion trying to load children for " + pathToSearch + " in DuplicateHunter.getNumberOfFilesAndBytesToSearch", ioe);
      }
    }
  }

  public synchronized DuplicateGroupList getDuplicateGroups() { return duplicateGroups; }

  public synchronized DuplicateGroupList getDuplicateGroupsByPath() { return duplicateGroupsByPath; }

  /**
   * Synchronized and reentrant under the lock already held by findDuplicates. If listing the
   * children fails, the error is logged and the null check throws; the outer catch then shows it
   * and returns, so the caller carries on with its siblings.
   */
  private synchronized void groupFiles(AbstractFileAdapter pathToSearch, AbstractFileAdapterList directoriesProcessed, DuplicateGroup folderGroup) {
    try {
      if (pathToSearch.exists()) {
        AbstractFileAdapterList subFiles = null;
        try {
          subFiles = pathToSearch.getFilteredChildren(this.options.getProcessSubFolders(), true, options.getProcessZipFiles(), false, options.getFilter());
        }
        catch (IOException ioe) {
          zsLogger.writeError("IOExpcetion trying to load children for " + pathToSearch + " in DuplicateHunter.getNumberOfFilesAndBytesToSearch", ioe);
        }
        if (subFiles == null) throw new NullPointerException("subFiles was null in groupFiles processing " + pathToSearch);
        int subFileSize = subFiles.size();
        for (int i=0 ; i<subFileSize ; i++) {
          AbstractFileAdapter curFile = subFiles.get(i);
          if (curFile == null) throw new NullPointerException("file " + i + " was null in groupFiles processing " + pathToSearch);
          if (curFile.isDirectory(options.getProcessZipFiles())) {
            // add a group for the directory being processed
            String folderPath = curFile.getFullPath();
            // The subfolder node is attached before the dedupe check, so a folder reached twice
            // still appears in the tree, but its contents are listed under the first visit only.
            DuplicateGroup subFolderGroup = new DuplicateGroup(folderPath, false, curFile.getDisplayName(), curFile.getLastModifiedTime());
            folderGroup.addSubGroup(subFolderGroup);
            if (directoriesProcessed.addIfDoesNotExist(curFile)) {
              groupFiles(curFile, directoriesProcessed, subFolderGroup);
            }
          }
          else {
            // The counters advance even when putFileInGroup skips an unreadable file, so the
            // totals cover skipped files too.
            putFileInGroup(curFile, folderGroup);
            this.numFilesSearched++;
            this.totalBytesScanned += curFile.getSize();
            String remainingTimeString = "";
            if (progressCalculationMethod == PROGRESS_NO_PROGRESS) {
              progressModel.setStatusText("Duplicate Hunt in progress.  Checked " + formatter.format(numFilesSearched) + " files ("
                     + StringUtils.formatBytes(totalBytesScanned) + "). Elasped time "
                     + huntTimer.toString());
            }
            else {
              // Projects from the observed rate. For example, 2,000 ms over 1,000,000 bytes gives
              // 0.002 ms per byte, and 4,000,000 bytes still to go gives 8,000 ms.
              float timePerByte = ((float)huntTimer.getElapsedMillis())/totalBytesScanned;
              long remainingMilis = (long)(timePerByte * (numBytesToSearch - totalBytesScanned));
              progressModel.setStatusText("Duplicate Hunt in progress.  Checked " + formatter.format(numFilesSearched) + " of " + formatter.format(numFilesToSearch) + " files ("
                  + StringUtils.formatBytes(totalBytesScanned) + " of " + StringUtils.formatBytes(numBytesToSearch) + ")."
                  + "  Time remaining " + StringUtils.formatMillis(remainingMilis));
            }
          }
          // Returns at once; each parent level stops on its own check of the same flag.
          if (progressModel.isCancelled()) return;
        }
      }
      else {
        skippedFiles.add(pathToSearch);
      }
    }
    catch (Exception e) {
      ErrorDialog.showException("DuplicateHunter:groupFiles", e);
    }
  }

  public long getDuplicateHuntTime() {
    return huntTimer.getElapsedMillis();
  }

  public int getNumDuplicatesFound() { return this.numDuplicatesFound; }
  public int getNumFilesScanned() { return this.numFilesSearched; }
  public long getNumBytesScanned() { return this.totalBytesScanned; }
  public int getStatus() { return this.status; }

  /**
   * Any value other than the first three, including STATUS_COMPLETED, reads as "Completed".
   */
  public String getStatusString() {
    if (this.status == STATUS_NOT_STARTED) return "Not Started";
    if (this.status == STATUS_IN_PROGRESS) return "In Progress";
    if (this.status == STATUS_COMPLETED_WITH_ERRORS) return "Completed With Errors";
    return "Completed";
  }

  /*
    -> DuplicateGroup for adapter.getFullPath()
    ---> DuplicateGroup for adapter file name
    -----> DuplicateGroup
  */
  private synchronized void putFileInGroup(AbstractFileAdapter curFile, DuplicateGroup folderGroup) throws IOException {
    // Disabled factors keep -1 or null, and those are the values passed on to getGroup as keys.
    String filePath = curFile.getFullPath();
    DuplicateGroup fileGroup = new DuplicateGroup(filePath, true, curFile.getDisplayName(), curFile.getLastModifiedTime());
    long fileSize = -1;
    if (options.getGroupBySize()) {
      fileSize = curFile.getSize();
    }
    long fileCRC = -1;
    // && binds tighter than ||, so a CRC is computed when grouping by CRC, or when the binary
    // check is on and digest grouping is off. For example, CRC off, digest off and binary check on
    // still computes a CRC.
    if (options.getGroupByCRC() || !options.getGroupByDigest() && options.getPerformBinaryCheck()) {
      fileCRC = curFile.getCRC();
      // A file that fails here is left out of both structures, the path tree included, because the
      // return comes before any attachment.
      if (fileCRC == -1) {
        skippedFiles.add(curFile);
        return; // bad file
      }
    }
    String fileDigest = null;
    if (options.getGroupByDigest() ) {
      fileDigest = curFile.getDigest();
      if (fileDigest.equals("-1")) {
        skippedFiles.add(curFile);
        return; // bad file
      }
    }
    long lastModified = -1;
    if (options.getGroupByTime()) lastModified = curFile.getLastModifiedTime();
    String extension = null;
    if (options.getGroupByExtension()) extension = curFile.getExtension();
    String path = null;
    if (options.getGroupByPath()) {
      path = curFile.getParent().getFullPath();
    }
    String fileName = null;
    if (options.getGroupByName()) fileName = curFile.getDisplayName();
    // The file joins its match group, then its node joins the folder, and then the match group is
    // nested under that node; this is how the path view reaches the shared match group.
    DuplicateGroup currentGroup = getGroup(fileSize, fileCRC, fileName, fileDigest, lastModified, extension, path, curFile);
    currentGroup.addFile(curFile);
    folderGroup.addSubGroup(fileGroup);
    fileGroup.addSubGroup(currentGroup);
  }

  /**
   * The binary check compares the new file only with the first file of the matching group. On a
   * mismatch, a new group with identical keys is added and returned, so one set of keys can map to
   * several groups.
   */
  private DuplicateGroup getGroup(long size, long crc, String name, String digest, long time, String extension, String path, AbstractFileAdapter curFile) throws IOException {
    DuplicateGroup curGroup = duplicateGroups.getGroup(size, crc, name, digest, time, extension, path);
    if (curGroup != null) {
      if (options.getPerformBinaryCheck() && !curGroup.getFile(0).doFastBinaryCompare(curFile)) {
        zsLogger.write("Found file with the same checksum but different contents. \r\n\t" + curFile
                               + " (" + curFile.getCRC() + ")\r\n\t" + curGroup.getFile(0) + " (" + curGroup.getFile(0).getCRC() + ")");
        curGroup = new DuplicateGroup(name, size, crc, digest, time, extension, path);
        duplicateGroups.add(curGroup);
      }
      return curGroup;
    }
    curGroup = new DuplicateGroup(name, size, crc, digest, time, extension, path);
    duplicateGroups.add(curGroup);
    return curGroup;
  }

  public void savePreferences(Preferences prefs) {
    // Only the options name is stored; the option settings themselves stay in the
    // SavedOptionManager.
    prefs.put("duplicatehunter-optionsName", options.name);
  }

  public void loadPreferences(Preferences prefs) {
    String defaultOptionName = prefs.get("duplicatehunter-optionsName", "Exact Duplicates Using Checksum");
    if (defaultOptionName != null) {
      SavedOption defaultOption = SavedOptionManager.getInstance().getSavedOption("DuplicateHunt", defaultOptionName);
      // Falls back to the first saved DuplicateHunt option, which relies on at least one such
      // option existing.
      if (defaultOption == null || !(defaultOption instanceof DuplicateHunterOptions)) {
        // if the default option does not exist, revert to the first option that is listed
        defaultOption = (SavedOption) SavedOptionManager.getInstance().getSavedOptions("DuplicateHunt").get(0);
      }
      // Goes through setOptions, so loading preferences also resets status.
      this.setOptions((DuplicateHunterOptions) defaultOption);
    }
  }

  /**
   * Writes only the match groups; the path tree and the skipped files are not included in CSV
   * output.
   */
  public void saveCSV(BufferedWriter writer, ProgressMonitor monitor) throws IOException {
    int numgroups = duplicateGroups.size();
    int progressValue = 0;
    progressValue = duplicateGroups.saveCSV(writer, monitor, progressValue);
  }

  /**
   * The monitor maximum is two fixed steps (the header and the closing tag) plus the result rows
   * plus the skipped files. For example, by-group output with 40 results and 3 skipped files gives
   * 45.
   */
  public void getXML(BufferedWriter writer, int resultsType, int indentLevel, ProgressMonitor monitor) throws IOException {
    int maxStatus = 2;
    int progressValue = 0;
    if (resultsType==DuplicateHunter.RESULTS_BY_GROUP) {
      maxStatus += duplicateGroups.getNumResultsAsXML();
    }
    else if (resultsType==DuplicateHunter.RESULTS_BY_PATH) {
      maxStatus += duplicateGroupsByPath.getNumResultsAsXML();
    }
    // With RESULTS_NONE the skipped files are also left out, matching the write block further
    // down.
    if (skippedFiles.size() != 0 && resultsType != DuplicateHunter.RESULTS_NONE) maxStatus += skippedFiles.size();
    monitor.setMaximum(maxStatus);
    // Each indent level is two spaces, and nested blocks use the level plus one or plus two.
    String indentString = StringUtils.repeatString("  ", indentLevel);
    String indentStringPlus1 = StringUtils.repeatString("  ", indentLevel+1);
    String indentStringPlus2 = StringUtils.repeatString("  ", indentLevel+2);
    // write the DuplicateHunt options
    writer.write(indentString + "<DuplicateHunter processSubFolders=\"" + options.getProcessSubFolders()
        + "\" processZipFiles=\"" + options.getProcessZipFiles() + "\" groupByChecksum=\""
        + options.getGroupByCRC() + "\" groupByDigest=\"" + options.getGroupByDigest() + "\" performBinaryCheck=\""
        + options.getPerformBinaryCheck() + "\" groupByName=\"" + options.getGroupByName() + "\" groupBySize=\""
        + options.getGroupBySize() + "\" groupByPath=\"" + options.getGroupByPath() + "\" groupByExtension=\""
        + options.getGroupByExtension() + "\" groupByTime=\"" + options.getGroupByTime() + "\" includeUniqueFilesInResults=\""
        + options.getIncludeUniqueFilesInResults() + "\" checksumMethod=\"" + AbstractFileAdapterManager.getChecksumMethodString()
        + "\" digestMethod=\"" + AbstractFileAdapterManager.getDigestMethodString() + "\">"
        + StringUtils.lineSeparator);
    // write the filter
    options.getFilter().getXML(writer, indentLevel+1);
    // write the directories
    writer.write(indentStringPlus1 + "<DirectoriesSearched>" + StringUtils.lineSeparator);
    for (int i = 0; i< this.directoriesSearched.size(); i++) {
      AbstractFileAdapter curAdapter = this.directoriesSearched.get(i);
      // Paths go through escapeXML because they are placed inside double-quoted attribute values.
      writer.write(indentStringPlus2 + "<File path=\"" + escapeXML(curAdapter.getFullPath()) + "\"/>" + StringUtils.lineSeparator);
    }
    writer.write(indentStringPlus1 + "</DirectoriesSearched>" + StringUtils.lineSeparator);
    progressValue++;
    monitor.setProgress(progressValue);
    // write the duplicate results
    if (resultsType==DuplicateHunter.RESULTS_BY_GROUP) {
      writer.write(indentStringPlus1 + "<ResultsByGroup>" + StringUtils.lineSeparator);
      // The group list advances the shared progress value itself and returns it, so later steps
      // continue from where it stopped.
      progressValue = duplicateGroups.getResultsAsXML(writer, indentLevel+2, monitor, progressValue);
      writer.write(indentStringPlus1 + "</ResultsByGroup>" + StringUtils.lineSeparator);
    }
    else if (resultsType==DuplicateHunter.RESULTS_BY_PATH) {
      writer.write(indentStringPlus1 + "<ResultsByPath>" + StringUtils.lineSeparator);
      progressValue = duplicateGroupsByPath.getResultsAsXML(writer, indentLevel+2, monitor, progressValue);
      writer.write(indentStringPlus1 + "</ResultsByPath>" + StringUtils.lineSeparator);
    }
    // write the skipped files
    if (skippedFiles.size() != 0 && resultsType != DuplicateHunter.RESULTS_NONE) {
      writer.write(indentStringPlus1 + "<SkippedFiles>" + StringUtils.lineSeparator);
      for (int i=0 ; i<skippedFiles.size() ; i++) {
        AbstractFileAdapter curAdapter = this.skippedFiles.get(i);
        writer.write(indentStringPlus2 + "<File path=\"" + escapeXML(curAdapter.getFullPath()) + "\"/>" + StringUtils.lineSeparator);
        progressValue++;
        monitor.setProgress(progressValue);
      }
      writer.write(indentStringPlus1 + "</SkippedFiles>" + StringUtils.lineSeparator);
    }
    writer.write(indentString + "</DuplicateHunter>" + StringUtils.lineSeparator);
    progressValue++;
    monitor.setProgress(progressValue);
  }

  // escapes characters that are not allowed inside an XML attribute value
  private static String escapeXML(String text) {
    if (text == null) return null;
    // The ampersand is replaced first so the entities added afterwards are not escaped a second
    // time.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Updates the current options object and clears directoriesSearched in place, so any holder of
   * those objects sees the new values; status is not reset. The checksumMethod and digestMethod
   * attributes are not read.
   */
  public void loadFromXML(Element duplicateHunterElement) {
    options.setProcessSubFolders(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("processSubFolders")));
    options.setProcessZipFiles(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("processZipFiles")));
    options.setGroupByCRC(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupByChecksum")));
    options.setGroupByName(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupByName")));
    options.setGroupBySize(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupBySize")));
    options.setGroupByDigest(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupByDigest")));
    options.setGroupByPath(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupByPath")));
    options.setGroupByExtension(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupByExtension")));
    options.setGroupByTime(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("groupByTime")));
    options.setPerformBinaryCheck(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("performBinaryCheck")));
    options.setIncludeUniqueFilesInResults(StringUtils.parseBoolean(duplicateHunterElement.getAttribute("includeUniqueFilesInResults")));
    Element directoriesSearchedElement = DOMUtil.getFirstElement(duplicateHunterElement, "DirectoriesSearched");
    directoriesSearched.clear();
    // getElementsByTagName matches File elements at any depth below DirectoriesSearched, not only
    // its direct children.
    NodeList files = directoriesSearchedElement.getElementsByTagName("File");
    for (int i=0 ; i<files.getLength() ; i++) {
      Node curNode = files.item(i);
      AbstractFileAdapter curFile = AbstractFileAdapterManager.getFileAdapter(DOMUtil.getAttribute(curNode, "path"));
      directoriesSearched.add(curFile);
    }
    Element filterElement = DOMUtil.getFirstElement(duplicateHunterElement, "Filter");
    options.getFilter().loadSettings(filterElement);
  }

  /**
   * Two hunters are equal when their options and root directories match; results, counters and
   * status are ignored.
   */
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DuplicateHunter)) return false;
    DuplicateHunter hunter2 = (DuplicateHunter)o;
    if (!this.options.equals(hunter2.options)) return false;
    if (!this.directoriesSearched.equals(hunter2.directoriesSearched)) return false;
    return true;
  }

  public String toString() {
    return "DuplicateHunter ID:" + this.hashCode();
  }

  //
  // properties
  //
  public DuplicateHunterOptions getOptions() {
    return options;
  }

  /**
   * Stores the given object itself, so later changes to it affect the next hunt and any XML
   * export.
   */
  public void setOptions(DuplicateHunterOptions options) {
    status = STATUS_NOT_STARTED;
    this.options = options;
  }
}
