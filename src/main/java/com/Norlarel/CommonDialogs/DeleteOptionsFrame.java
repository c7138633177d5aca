/*
 * A Swing panel for the file-deletion preferences, which are kept as static settings in
 * AbstractFileAdapterManager. The constructor loads each control from the current setting, and
 * updateValues writes all of them back. Nothing changes until updateValues is called. The panel is
 * also Scriptable: a lazily built, weakly cached list of script actions names controls and
 * properties by fixed strings, and getControl, getPropertyValue and getFocusChangeComponent map
 * those same strings to the widgets. unload sets deleteFolder to null, so it belongs after the
 * last updateValues or "Delete Folder" lookup.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetOption;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SystemUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DeleteOptionsFrame extends JPanel implements Scriptable {
  private JRadioButton deletePermanently;
  private JRadioButton deleteToFolder;
  private JCheckBox deletePermanentlyWarning;
  private JCheckBox automaticallyDeleteEmptyFolders;
  private JCheckBox treatFoldersWithOnlyHiddenFilesAsEmpty;
  private JCheckBox rememberPathWhenDeletingFiles;
  private JCheckBox overwriteReadOnlyFiles;
  private JCheckBox warnWhenReplacingNewer;
  /**
   * Chooses the destination folder used when the delete option is 1. Scripting reads its
   * fileAdapterText field directly.
   */
  private FileAdapterSelector deleteFolder;

  public DeleteOptionsFrame() {
    ObjectAllocationMonitor.objectAllocated(getClass());
    // One constraints object is reused for every add, so the gridwidth set just before each add
    // decides how many columns that control spans.
    GridBagConstraints fillconstraints = new GridBagConstraints();
    fillconstraints.fill = GridBagConstraints.BOTH;
    fillconstraints.gridwidth = 1;
    fillconstraints.weightx = 1.0;

    setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Deletion Options"));
    setLayout(new GridBagLayout());
    int curRow = 0;
    // The group keeps the two radio buttons exclusive, which is why updateValues can treat "not
    // deletePermanently" as option 1.
    ButtonGroup deleteGroup = new ButtonGroup();
    fillconstraints.gridwidth = 1;
    // Selected only when the stored option is 0, and deleteToFolder only when it is 1. With a
    // stored 2, for example, neither starts selected, and updateValues then saves 1 because
    // deletePermanently is unselected.
    deletePermanently = new JRadioButton("Delete Permanently", (AbstractFileAdapterManager.getDeleteOption() == 0));
    GUIUtil.addToGridBag(this, deletePermanently, 0, curRow, fillconstraints);
    deleteGroup.add(deletePermanently);
    deleteToFolder = new JRadioButton("Delete To Folder",
                            (AbstractFileAdapterManager.getDeleteOption() == 1));
    // The post-increment places this button in row 0 and then moves curRow to 1, so the
    // remember-path box lands in row 1.
    GUIUtil.addToGridBag(this, deleteToFolder, 1, curRow++, fillconstraints);
    deleteGroup.add(deleteToFolder);
    fillconstraints.gridwidth = 2;
    rememberPathWhenDeletingFiles = new JCheckBox("Remember Path For Files when deleting to folder", AbstractFileAdapterManager.getRememberPathWhenDeletingFiles());
    GUIUtil.addToGridBag(this, rememberPathWhenDeletingFiles, 0, curRow++, fillconstraints);
    //Add folder boxes
    curRow++;
    // After row 1 curRow is 2, and the extra increment above moves it to 3, so the selector and
    // its open button sit in row 3. Its preference key is the application-wide preference string
    // plus "/deleteFolder".
    deleteFolder = new FileAdapterSelector("Folder", false,
                                           ApplicationFrame.getApplicationInstance().getUniversalPreferencesString() + "/deleteFolder");
    // Starts from the saved delete location, looked up as an adapter.
    deleteFolder.setFileAdapter(AbstractFileAdapterManager.getFileAdapter(AbstractFileAdapterManager.getDeleteLocation()));
    deleteFolder.setCanType(false);
    fillconstraints.gridwidth = 2;
    GUIUtil.addToGridBag(this, deleteFolder, 0, curRow, fillconstraints);
    fillconstraints.gridwidth = 1;
    // This text is only used as the open button's tooltip, chosen per platform.
    String openDeleteLabel = "Open in Explorer";
    if (SystemUtil.isMacintoshPlatform()) {
      openDeleteLabel = "Open in Finder";
    }
    JButton openDeleteFolder = new JButton(ResourceLoader.getInstance().getResourceAsIcon("Open.gif"));
    openDeleteFolder.setToolTipText(openDeleteLabel);
    openDeleteFolder.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The checks run in order: no folder chosen, folder missing, then viewer failure. Each one
        // shows a message and stops.
        AbstractFileAdapter fileToOpen = deleteFolder.getFileAdapter(false, "DeleteOptionsFrame.openDeleteFolder");
        if (fileToOpen == null) {
          ErrorUtils.showMessage("No folder was specified, please specify a valid folder.");
          return;
        } else if (!fileToOpen.exists()) {
          ErrorUtils.showMessage(new StringBuffer().append("The specified folder ").append(fileToOpen.getFullPath()).append(" does not exist.").toString());
          return;
        } else if (!fileToOpen.openViewer()) {
          ErrorUtils.showMessage(new StringBuffer().append("Unable to open ").append(fileToOpen.getFullPath()).append(".").toString());
          return;
        }
      }
    });
    // Column 2, next to the selector, which spans columns 0 and 1 in the same row.
    GUIUtil.addToGridBag(this, openDeleteFolder, 2, curRow, fillconstraints);
    curRow++;

    fillconstraints.gridwidth = 2;
    deletePermanentlyWarning = new JCheckBox("Warn when deleting a file permanently", AbstractFileAdapterManager.getWarnWhenPermanentlyDeletingFile());
    GUIUtil.addToGridBag(this, deletePermanentlyWarning, 0, curRow++, fillconstraints);

    fillconstraints.gridwidth = 2;
    automaticallyDeleteEmptyFolders = new JCheckBox("Automatically Delete Folders When All Files Have Been Deleted", AbstractFileAdapterManager.getAutoDeleteEmptyFolders());
    GUIUtil.addToGridBag(this, automaticallyDeleteEmptyFolders, 0, curRow++, fillconstraints);

    fillconstraints.gridwidth = 2;
    treatFoldersWithOnlyHiddenFilesAsEmpty = new JCheckBox("Treat Folders with Hidden Files Only as Empty", AbstractFileAdapterManager.getTreatFoldersWithOnlyHiddenFilesAsEmpty());
    GUIUtil.addToGridBag(this, treatFoldersWithOnlyHiddenFilesAsEmpty, 0, curRow++, fillconstraints);

    fillconstraints.gridwidth = 2;
    overwriteReadOnlyFiles = new JCheckBox("Overwrite Read-only files on copy", AbstractFileAdapterManager.getOverwriteReadOnlyFiles());
    GUIUtil.addToGridBag(this, overwriteReadOnlyFiles, 0, curRow++, fillconstraints);

    // No gridwidth is set here, so this box keeps the span of 2 set for the previous checkbox.
    warnWhenReplacingNewer = new JCheckBox("Warn when overwriting newer files.", AbstractFileAdapterManager.getWarnWhenReplacingNewer());
    GUIUtil.addToGridBag(this, warnWhenReplacingNewer, 0, curRow++, fillconstraints);

    //Add an empty label to take up the rest of the space
    GUIUtil.addLabelToGridBag(this, "", 0, curRow, GUIUtil.getResizeBothConstraints(3,1));
  }


  /**
   * Balances the objectAllocated call in the constructor so the monitor sees the instance released
   * when it is collected.
   */
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }

  /**
   * Releases the folder selector. After this, deleteFolder is null, and updateValues, getControl
   * and getPropertyValue must not reach it.
   */
  public void unload() {
    deleteFolder.unload();
    deleteFolder = null;
  }

  /**
   * Copies every control into AbstractFileAdapterManager in the order shown. If one step throws,
   * the settings already written stay, the later ones are skipped, and the exception is shown in a
   * dialog.
   */
  public void updateValues() {
    try {
      if (deletePermanently.isSelected())
        AbstractFileAdapterManager.setDeleteOption(0);
      else
        AbstractFileAdapterManager.setDeleteOption(1);
      // The location is stored as the string form of the adapter the selector returns.
      AbstractFileAdapterManager.setDeleteLocation(deleteFolder.getFileAdapter(true, "DeleteOptionsFrame.updateValues").toString());
      AbstractFileAdapterManager.setWarnWhenPermanentlyDeletingFile(deletePermanentlyWarning.isSelected());
      AbstractFileAdapterManager.setAutoDeleteEmptyFolders(automaticallyDeleteEmptyFolders.isSelected());
      AbstractFileAdapterManager.setTreatFoldersWithOnlyHiddenFilesAsEmpty(treatFoldersWithOnlyHiddenFilesAsEmpty.isSelected());
      AbstractFileAdapterManager.setRememberPathWhenDeletingFiles(rememberPathWhenDeletingFiles.isSelected());
      AbstractFileAdapterManager.setOverwriteReadOnlyFiles(overwriteReadOnlyFiles.isSelected());
      AbstractFileAdapterManager.setWarnWhenReplacingNewer(warnWhenReplacingNewer.isSelected());
    } catch (Exception e) {
      ErrorDialog.showException("DeleteOptionsFrame:updateValues", e);
    }
  }

  /************************************

    ACTION LOADING STUFF

    ************************************/
  private static WeakReference scriptActionsRef = null;
  /**
   * Builds the script actions for this panel. Their names are plain strings that must match those
   * tested in getControl and getPropertyValue, not the on-screen labels. For example, "Remember
   * Path For Files when deleting to Folder" differs in case from its checkbox text.
   */
  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();
    HashMap focusableComponents = new HashMap();
    // "Previous" has no class, and getFocusChangeComponent returns null for it.
    focusableComponents.put("Previous", null);
    // Resolves the selector class once and keeps it in the static field for later calls.
    focusableComponents.put("Delete Folder", fileAdapterSelectorClass == null? (fileAdapterSelectorClass = classForName("com.Norlarel.CommonDialogs.FileAdapterSelector")) : fileAdapterSelectorClass);
    scriptActions.add(new SAChangeFocus(focusableComponents));
    scriptActions.add(new SACheckProperty(new String[] { "Automatically Delete Folders When All Files Have Been Deleted",
                                    "Delete Folder",
                                    "Deletion Type",
                                    "Remember Path For Files when deleting to Folder", "Overwrite Read-only files on copy",
                                    "Treat Folders with Hidden Files Only as Empty",
                                    "Warn when deleting a file permanently",
                                    "Warn when overwriting newer files"
    }));
    scriptActions.add(new SAEnterText("Delete Folder"));
    scriptActions.add(new SASetCheckbox(new String [] {"Automatically Delete Folders When All Files Have Been Deleted",
                                      "Remember Path For Files when deleting to Folder",
                                      "Overwrite Read-only files on copy",
                                      "Treat Folders with Hidden Files Only as Empty",
                                      "Warn when deleting a file permanently",
                                      "Warn when overwriting newer files"
    }));
    scriptActions.add(new SASetOption("Deletion Type", new String [] {"Delete Permanently", "Delete To Folder"}));

    // Held only weakly, so the list can be collected when no caller holds it and is rebuilt on the
    // next request.
    scriptActionsRef = new WeakReference(scriptActions);
  }
  /**
   * Retries because the fresh list is reachable only through the weak reference and could be
   * cleared before get returns it. The loop ends once a strong reference is obtained.
   */
  public static ArrayList getStaticScriptActions() {
    ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
    while (scriptActions == null) {
      initActions();
      scriptActions = (ArrayList)scriptActionsRef.get();
    }
    return scriptActions;
  }
  public static String getScriptableName() {
    return "File Deletion Options";
  }
  /**
   * "Delete Folder" hands scripting the folder selector, "Previous" returns null, and any other
   * name keeps focus on this panel.
   */
  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    if (changeName.equals("Previous")) {
      return null;
    } else if (changeName.equals("Delete Folder")) {
      return deleteFolder;
    } else {
      return this;
    }
  }
  public Scriptable showDialog(String dialogName, Class changeClass) {
    return this;
  }
  /**
   * "Delete Folder" yields the selector's text field rather than the selector itself. Unknown
   * names return null.
   */
  public Component getControl(String controlName) {
    if (controlName.equals("Delete Folder")) {
      return deleteFolder.fileAdapterText;
    } else if (controlName.equals("Automatically Delete Folders When All Files Have Been Deleted")) {
      return automaticallyDeleteEmptyFolders;
    } else if (controlName.equals("Remember Path For Files when deleting to Folder")) {
      return rememberPathWhenDeletingFiles;
    } else if (controlName.equals("Overwrite Read-only files on copy")) {
      return overwriteReadOnlyFiles;
    } else if (controlName.equals("Treat Folders with Hidden Files Only as Empty")) {
      return treatFoldersWithOnlyHiddenFilesAsEmpty;
    } else if (controlName.equals("Warn when deleting a file permanently")) {
      return deletePermanentlyWarning;
    } else if (controlName.equals("Warn when overwriting newer files")) {
      return warnWhenReplacingNewer;
    } if (controlName.equals("Delete Permanently")) {
      return deletePermanently;
    } else if (controlName.equals("Delete To Folder")) {
      return deleteToFolder;
    } else {
      return null;
    }
  }
  /**
   * Checkbox properties come back as "true" or "false". "Deletion Type" returns the label of the
   * selected radio button, and any other name returns null.
   */
  public String getPropertyValue(String propertyName) {
    if (propertyName.equals("Automatically Delete Folders When All Files Have Been Deleted")) {
      return Boolean.toString(automaticallyDeleteEmptyFolders.isSelected());
    } else if (propertyName.equals("Delete Folder")) {
      return deleteFolder.fileAdapterText.getText();
    } else if (propertyName.equals("Deletion Type")) {
      if (deletePermanently.isSelected()) {
        return "Delete Permanently";
      } else {
        return "Delete To Folder";
      }
    } else if (propertyName.equals("Remember Path For Files when deleting to Folder")) {
      return Boolean.toString(rememberPathWhenDeletingFiles.isSelected());
    } else if (propertyName.equals("Overwrite Read-only files on copy")) {
      return Boolean.toString(overwriteReadOnlyFiles.isSelected());
    } else if (propertyName.equals("Treat Folders with Hidden Files Only as Empty")) {
      return Boolean.toString(treatFoldersWithOnlyHiddenFilesAsEmpty.isSelected());
    } else if (propertyName.equals("Warn when deleting a file permanently")) {
      return Boolean.toString(deletePermanentlyWarning.isSelected());
    } else if (propertyName.equals("Warn when overwriting newer files")) {
      return Boolean.toString(warnWhenReplacingNewer.isSelected());
    }
    return null;
  }
  /**
   * Every property is reported as a string, including the boolean ones.
   */
  public boolean isPropertyAString(String propertyName) {
    return true;
  }
  public boolean isActionEnabled(String actionName) {
    return true;
  }


  /**
   * Cache filled on first use by initActions.
   */
  static Class fileAdapterSelectorClass;


  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the lookup can sit inside
   * an expression.
   */
  static Class  classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }


}
