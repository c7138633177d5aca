package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileAdapterSnapShot;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.CancellableProgressBar;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.ThreadSafeJOptionPane;
import com.Norlarel.Util.zsLogger;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Dialog class for creating a snapshot file.</p>
 **/
public class SnapshotDialog extends GenericDialog implements Scriptable, Closeable {

  private FileAdapterSelector snapshotPath;
  AbstractFileAdapter sourceFile;

  private CancellableProgressBar snapshotProgress;
  protected ProgressModel progressModel = new ProgressModel(100);

  /**
   * Written by the snapshot thread and by cancelSnapshot, and read by waitForSnapshotToFinish,
   * isActionEnabled and the "Snapshot Status" property. The code here only ever assigns the four
   * constants below.
   */
  volatile byte snapshotStatus = SNAPSHOT_STATUS_NOT_STARTED;
  public static final byte SNAPSHOT_STATUS_NOT_STARTED = 0;
  public static final byte SNAPSHOT_STATUS_IN_PROGRESS = 1;
  public static final byte SNAPSHOT_STATUS_COMPLETED = 2;
  public static final byte SNAPSHOT_STATUS_CANCELED = 3;

  // Options for overwriting existing snapshots in specifying overwriteExistinSnap to takeSnapshot. 
  public static final byte PROMPT_FOR_OVERWRITE = 0;    // Ask the user whether to overwrite or not
  public static final byte OVERWRITE_NO_PROMPT = 1;   // Overwrite the snapshot without asking
  public static final byte DO_NOT_OVERWRITE = 2;    // Do not overwrite the snapshot even if it exists

  /**
   * Milliseconds the last completed snapshot took, covering takeSnapShot plus save. It stays 0
   * until a run completes, and cancelled runs leave the earlier value in place.
   */
  long snapshotTime = 0;

  /**
   * <P>Creates a new SnapshotDialog for a given file and a parent frame.</P>
   *
   * @param owner  the parent frame for the dialog to belong to
   * @param sourceFile the file to create a snapshot for
   */
  public SnapshotDialog(JFrame owner, AbstractFileAdapter sourceFile) {
    super(owner, "Create a Snapshot", 1);
    ObjectAllocationMonitor.objectAllocated(getClass());

    this.sourceFile = sourceFile;

    setupInterface();
  }
  /**
   * <P>Creates a new SnapshotDialog for a given file and a parent dialog.</P>
   *
   * @param owner  the parent dialog for the dialog to belong to
   * @param sourceFile the file to create a snapshot for
   */
  public SnapshotDialog(JDialog owner, AbstractFileAdapter sourceFile) {
    super(owner, "Create a Snapshot", 1);
    ObjectAllocationMonitor.objectAllocated(getClass());

    this.sourceFile = sourceFile;

    setupInterface();
  }
  
  /**
   * <p>Remove references to objects held by this object.</p>
   */
  public void unload() {
    // After this, the methods that use snapshotPath or snapshotProgress must no longer be called.
    snapshotPath.unload();  snapshotPath = null;
    sourceFile = null;
    snapshotProgress.unload();  snapshotProgress = null;
    progressModel.unload();
  }

  /**
   * Returns the name of the help content to display for this dialog.
   *
   * @return the name of the help content 
   */
  protected String getHelpName() {
    return "take_snapshot";
  }

  /**
   * Updates any GUI objects managed by this dialog.
   */
  protected void updateObjects() {
  }

  /**
   * Returns the main content of this dialog.
   *
   * @return the content component of this dialog
   */
  protected JComponent getContentComponent() {
    JPanel content = new JPanel(new GridBagLayout());

    int curRow = 0;

    // create the UI component for specifying the snapshot name
    snapshotPath = new FileAdapterSelector("Snapshot Name", true,
        ApplicationFrame.getApplicationInstance().getUniversalPreferencesString() + "/snapshots", true);
    // The proposed name is the source file's short name plus the application's snapshot extension,
    // inside the default snapshot path. For example, short name "data" and extension "snp" give
    // "data.snp" in that folder. Each completed snapshot moves the default path to its own parent
    // folder.
    snapshotPath.setFileAdapter(AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(AbstractFileAdapterManager.getDefaultSnapshotPath(), 
            sourceFile.getShortName() + "." + ApplicationFrame.getApplicationInstance().getExtension("snapshot"))));
    // A new snapshot file normally does not exist yet, so non-existent names are not highlighted.
    snapshotPath.setHighightNonExistentFiles(false);
    GUIUtil.addToGridBag(content, snapshotPath, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

    // add the snapshot creation button (and set the action for it)
    Action snapAction = new SnapshotAction(this);
    JButton createSnapshotButton = new JButton(snapAction);
    GUIUtil.addToGridBag(content, createSnapshotButton, 0, curRow++, GUIUtil.getResizeNoneConstraints());

    // add the snapshot progress bar
    snapshotProgress = new CancellableProgressBar(progressModel,
        ResourceLoader.getInstance().getResourceAsIcon("cancel.gif"));
    GUIUtil.addToGridBag(content, snapshotProgress, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

    return content;
  }

  /**
   * Public routine to wait for snapshotting to finish.
   *
   * @param maxTimeToWait the maximum amount of time (in ms) to wait for the snapshot
   * to complete.  If this time is reached without finishing a message will be written to the log
   */
  public void waitForSnapshotToFinish(int maxTimeToWait) {

    // keep sleeping until the snapshot completes or the time runs out
    while ((snapshotStatus == SNAPSHOT_STATUS_IN_PROGRESS) &&
           (maxTimeToWait > 0)) {

      // Polls every 100 ms, so 1000 allows at most 10 polls. An interrupt is logged and does not
      // use up any of the budget. The method returns at once if no snapshot is in progress.
      try {
        Thread.sleep(100);

        // update the remaining time to wait
        maxTimeToWait -= 100;

      } catch (InterruptedException e) {
        zsLogger.write("Snapshot Dialog was unexpectedly interrupted while waiting for snapshot to finish." + e);
      }
    }

    // log the timeout condition
    if (maxTimeToWait <= 0) {
      zsLogger.write("Timed out waiting for snapshot to finish in Snapshot dialog.");
    }
  }

  /**
   * Public routine to take snapshot without displaying this dialog.
   *
   * @param overwriteExistinSnap Determines whether to overwrite an existing snapshot if one with the same name exists.
   * @param showErrors Determines whether to show errors.
   * @return true if the snapshot was started and false if it wasn't started or the user
   * pressed no on an Overwrite Snapshot message.
   */
  public boolean takeSnapshot(byte overwriteExistinSnap, boolean showErrors) {

    // make sure there isn't a snapshot in progress
    if (snapshotStatus == SNAPSHOT_STATUS_IN_PROGRESS || progressModel.isCancelable()) {
      // Only one snapshot runs at a time per dialog, and a second request is refused without any
      // message.
      return false;
    }

    AbstractFileAdapter snapshotFile = snapshotPath.getFileAdapter(true, "SnapshotDialog.takeSnapshot");

    // check to see if the snapshot name is valid
    if (!isSnapshotNameValid()) {
      String snapshotExtension = ApplicationFrame.getApplicationInstance().getExtension("snapshot");
      if (showErrors) {
        ErrorUtils.showMessage(ResourceLoader.getMsg("snapshot_dialog_invalid_extension", new Object[] {snapshotExtension}));
      }
      return false;
    }

    // check to see if the snapshot already exists
    if (snapshotFile.exists()) {
      // Any value other than PROMPT_FOR_OVERWRITE and DO_NOT_OVERWRITE overwrites silently, as
      // OVERWRITE_NO_PROMPT does.
      if (overwriteExistinSnap == PROMPT_FOR_OVERWRITE) {
        int overwrite = new ThreadSafeJOptionPane().showConfirmDialog(
            this.getOwner(), "The specified file already exists.  Do you want to overwrite the snapshot?",
            ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION);

        // Only YES_OPTION goes on to overwrite; No or closing the prompt aborts.
        if (overwrite != JOptionPane.YES_OPTION) {
          return false;
        }
      } else if (overwriteExistinSnap == DO_NOT_OVERWRITE) {
        return false;
      }
    }

    final FileAdapterSnapShot snapshot = (FileAdapterSnapShot) snapshotFile;
    if (snapshot != null) {

      // Set before the thread starts, so a takeSnapshot or waitForSnapshotToFinish call made right
      // after this method returns already sees the run as active.
      snapshotStatus = SNAPSHOT_STATUS_IN_PROGRESS;

      // Enables cancelSnapshot and the "Cancel Snapshot" script action for the length of the run.
      progressModel.setCancelable(true);

      // spawn off a new thread to do the snapshot
      Thread snapshotThread = new Thread() {
        public void run() {
          try {
            // save the starting time of the snapshot
            Date startTime = new Date();

            // Cancellation is checked only after takeSnapShot returns. A cancelled run is not
            // saved and does not change the default snapshot path.
            snapshot.takeSnapShot(sourceFile, progressModel);
            if (!progressModel.isCancelled()) {
              snapshot.save();
              
              // set the default snapshot path
              if (snapshot.getParent() != null) {
                AbstractFileAdapterManager.setDefaultSnapshotPath(snapshot.getParent().getFullPath());
              } else {
                ErrorUtils.showMessage("Parent of snapshot was null.");
              }

              // determine the time to save the snapshot
              Date endTime = new Date();
              // Example: a start at t=1000 ms and an end at t=4500 ms record 3500.
              snapshotTime = endTime.getTime() - startTime.getTime();

              // update the status to complete
              snapshotStatus = SNAPSHOT_STATUS_COMPLETED;

            } else {
              progressModel.setStatusText("Snapshot creation cancelled.");
              snapshotStatus = SNAPSHOT_STATUS_CANCELED;
            }
            progressModel.setCancelable(false);
          } catch (IOException ex) {
            // When showErrors is false an IOException is dropped silently. Any other exception
            // always opens the error dialog.
            if (showErrors) {
              ErrorUtils.showMessage("Unable to create snapshot due to error " + ex);
            }
          } catch (Exception e) {
            ErrorDialog.showException("SnapshotDialog.snapshotThread.run()", e);
          } finally {
            if (snapshotStatus == SNAPSHOT_STATUS_IN_PROGRESS) {
              snapshotStatus = SNAPSHOT_STATUS_CANCELED;
            }
            progressModel.setCancelable(false);
          }
        }
      };
      snapshotThread.setName("Take Snapshot Thread");
      // Returns true as soon as the thread starts. The outcome comes later, through
      // waitForSnapshotToFinish or the "Snapshot Status" property.
      snapshotThread.start();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Public routine to check if the snapshot name specified is valid.  It is valid only if its
   * extension matches the application's snapshot extension and it is a snapshot file.
   */
  public boolean isSnapshotNameValid() {
    // check to see if the snapshot name is valid
    AbstractFileAdapter snapshotFile = snapshotPath.getFileAdapter(false, 
        "SnapshotDialog.isSnapshotNameValid");
    String snapshotExtension = ApplicationFrame.getApplicationInstance().getExtension("snapshot");
    
    // A missing adapter counts as invalid instead of throwing.
    if (snapshotFile == null)
    {
        return false;
    }

    // valid only if the extension of this file matches the snapshot extension 
    // and it is a snapshot file
    if (!(snapshotFile.getShortExtension().equalsIgnoreCase(snapshotExtension) && 
         (snapshotFile instanceof FileAdapterSnapShot))) {
      // The extension match ignores case, so "DATA.SNP" passes for extension "snp". The adapter
      // must also be a FileAdapterSnapShot.
      return false;
    }

    return true;
  }

  /**
   * Public routine to cancel the snapshot if one is in progress.
   *
   * @return true if successful.
   */
  public boolean cancelSnapshot() {
    // Cancelling is refused unless a running snapshot has marked the model cancelable.
    if (!progressModel.isCancelable()) {
      return false;
    }
    progressModel.setCancelled(true);
    // The status changes to canceled at once, before the snapshot thread sees the flag. That
    // thread sets it to canceled again once takeSnapShot returns.
    snapshotStatus = SNAPSHOT_STATUS_CANCELED;
    return true;
  }

  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();

    // The result is discarded; the call only makes sure the factory instance exists before its
    // static helpers are used.
    ScriptActionFactory.getInstance();

    // General dialog namespace
    scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));
    scriptActions.add(new SACancelSnapshot());
    scriptActions.add(new SACloseDialog());

    // Focusable components
    HashMap focusableComponents = new HashMap();
    // The class is looked up by name once and cached in fileAdapterSelectorClass. A missing class
    // surfaces as NoClassDefFoundError.
    focusableComponents.put("Snapshot Name", (fileAdapterSelectorClass == null ?
        (fileAdapterSelectorClass = classForName("com.Norlarel.CommonDialogs.FileAdapterSelector")) :
        fileAdapterSelectorClass));
    scriptActions.add(new SAChangeFocus(focusableComponents));

    // Extra actions
    scriptActions.add(new SACheckActionEnabled(
        new String[]{"Cancel Snapshot", "Take Snapshot"}));

    scriptActions.add(new SACheckProperty(
      new String[] {"Snapshot Name", "Snapshot Name Valid", "Snapshot Status", "Snapshot Time"}));
    scriptActions.add(new SAEnterText("Snapshot Name"));
    scriptActions.add(new SATakeSnapshot());
    
    // Held weakly so the list can be collected once no caller keeps it; getStaticScriptActions
    // rebuilds it when needed.
    scriptActionsRef = new WeakReference(scriptActions);
  }

  private static WeakReference scriptActionsRef = null;

  public static ArrayList getStaticScriptActions() {
    ArrayList actions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
    while (actions == null) {
      initActions();
      actions = (ArrayList) scriptActionsRef.get();
    }
    return actions;
  }

  public static String getScriptableName() {
    return "Create a Snapshot Dialog";
  }

  //*****************************************************/
  // Helper methods and data for Scriptable interface
  //*****************************************************/
  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    if (changeName.equals("Snapshot Name")) {
      return snapshotPath;
    } else {
      return this;
    }
  }

  public Scriptable showDialog(String dialogName, Class changeClass) {
    return this;
  }

  public Component getControl(String controlName) {
    if (controlName.equals("Snapshot Name")) {
      // Scripts that type into "Snapshot Name" reach the selector's text field directly.
      return snapshotPath.fileAdapterText;
    } else {
      return null;
    }
  }

  public String getPropertyValue(String propertyName) {
    if (propertyName.equals("Snapshot Name")) {     // snapshot name
      return snapshotPath.getFileAdapter(false, "SnapshotDialog.getPropertyValue").getFullPath();
    } else if (propertyName.equals("Snapshot Name Valid")) {
      return Boolean.toString(isSnapshotNameValid());
    } else if (propertyName.equals("Snapshot Status")) {  // in progress status
      if (snapshotStatus == SNAPSHOT_STATUS_NOT_STARTED) {
        return "Not Started";
      } else if (snapshotStatus == SNAPSHOT_STATUS_IN_PROGRESS) {
        return "In Progress";
      } else if (snapshotStatus == SNAPSHOT_STATUS_COMPLETED) {
        return "Completed";
      } else if (snapshotStatus == SNAPSHOT_STATUS_CANCELED) {
        return "Canceled";
      } else {
        return null;
      }
    } else if (propertyName.equals("Snapshot Time")) {  // time to create snapshot
      return Long.toString(snapshotTime);
    } else {
      return null;
    }
  }

  public boolean isPropertyAString(String propertyName) {
    // "Snapshot Time" is a number of milliseconds. Every other property, including "Snapshot Name
    // Valid", is reported as a string.
    if (propertyName.equals("Snapshot Time")) {     // only property that is not a string
      return  false;
    } else {
      return true;
    }
  }

  public boolean isActionEnabled(String actionName) {
    if (actionName.equals("Cancel Snapshot")) {     // cancel snapshot
      return progressModel.isCancelable();
    } else if (actionName.equals("Take Snapshot")) {  // take snapshot
      return (snapshotStatus != SNAPSHOT_STATUS_IN_PROGRESS);
    } else {
      // Unknown action names are reported as enabled.
      return true;
    }
  }

  //*****************************************************/
  // Actions associated with interface
  //*****************************************************/

  /**
   * A new action for taking a snapshot
   */
  private static class SnapshotAction extends AbstractAction {

    private final SnapshotDialog snapshotDialog;
    
    SnapshotAction(final SnapshotDialog snapshotDialog) {
      this.snapshotDialog = snapshotDialog;
      putValue(AbstractAction.NAME, "Take Snapshot");
    }
    
    public void actionPerformed(ActionEvent e) {
      // The button always asks before overwriting and always shows errors.
      snapshotDialog.takeSnapshot(PROMPT_FOR_OVERWRITE, true);
    }
  }
  
  static Class fileAdapterSelectorClass;
  
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an error, so initActions needs no try/catch.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
