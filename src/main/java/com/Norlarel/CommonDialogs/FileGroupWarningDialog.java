package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;

/** This dialog shows up to two groups of files, each with its own warning message, and lets the user
 * confirm or (optionally) cancel.
 * <p>The following are scriptable properties:
 * <ul type=disc>
 * <li><i>Num Warnings 1</i> - Gets the number of files in the first warning file list.  The value is stored as a string.
 * <li><i>Num Warnings 2</i> - Gets the number of files in the second warning file list.  The value is stored as a string.
 * <li><i>Warning Message 1</i> - Gets gets the first warning message.  If no files generated the first warning, then the value
 *                                will contain the empty string, "".
 * <li><i>Warning Message 2</i> - Gets gets the second warning message.  If no files generated the second warning, then the value
 *                                will contain the empty string, "".
 * </ul>
 * <p>The following named components can be linked in with: none
 * <p>The following custom actions are supported:
 * <ul>type=disc>
 * <li><i>SASaveWarningsToFile</i> - doSaveToFile()
 * </ul>
*/
public class FileGroupWarningDialog extends JDialog implements Scriptable
{ private ArrayList group1;
  private String warning1;
  private ArrayList group2;
  private String warning2;
  private boolean cancelled;
  /**
   * Package-private so WindowCloseAdapter can read it: closing the window means Cancel only when a
   * Cancel button is shown.
   */
  boolean          showCancel;

  public FileGroupWarningDialog(JFrame owner, boolean showCancel, AbstractFileAdapterList group1, String warning1)
  { this(owner, showCancel, group1, warning1, null, null);
  }

  /**
   * Each file becomes a FileWarningObject of type WARNING_TYPE_DELETE with a null associated
   * object. A null list becomes an empty list, and an empty group gets no panel.
   */
  public FileGroupWarningDialog(JFrame owner, boolean showCancel, AbstractFileAdapterList group1, String warning1, AbstractFileAdapterList group2, String warning2)
  {	this(owner, showCancel, getFileWarningList(group1), warning1, getFileWarningList(group2), warning2);
  }

  /**
   * Either group may be null or empty; such a group gets no panel, no saved text and no clipboard
   * text. Lists must hold only FileWarningObject instances, since setupInterface copies them into
   * FileWarningObject arrays.
   */
  public FileGroupWarningDialog(JFrame owner, boolean showCancel, ArrayList group1, String warning1, ArrayList group2, String warning2)
  { super(owner, "Warning");

    // Paired with objectDeallocated in finalize(), so every dialog built is counted once on
    // creation and once on collection.
    ObjectAllocationMonitor.objectAllocated(this.getClass());

    cancelled  = false;

    // Closing through the title bar is routed to WindowCloseAdapter instead, so it goes through
    // doOk or doCancel and the cancelled flag matches the buttons.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); 
    addWindowListener(new WindowCloseAdapter(this));
                      
    this.group1 = group1;
    this.group2 = group2;
    this.warning1 = warning1;
    this.warning2 = warning2;

    this.showCancel = showCancel;

    // Must run before the screen fitting and centering below, because pack() inside it gives the
    // dialog the size they work from.
    setupInterface();

    // Modal, so showing the dialog blocks until doOk or doCancel disposes it; only then is
    // isCancelled() meaningful.
    this.setModal(true);

    GUIUtil.constrainComponentToScreen(this);
    GUIUtil.center(owner, this);
  }

  public void finalize() throws Throwable
  { super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }

  private static ArrayList getFileWarningList(AbstractFileAdapterList files)
  { ArrayList warningList;
    int       i;
    int       filesSize;

    warningList = new ArrayList();
    if (files != null)
    { filesSize = files.size();
      for (i=0; i<filesSize; i++)
        warningList.add(new FileWarningObject(files.get(i), null, FileWarningObject.WARNING_TYPE_DELETE));
    }

    return warningList;
  }

  private void setupInterface()
  { JPanel  contents;
    JPanel  filesPanel;
	int     group1Size;
	int     group2Size;
	int     curRow;

    try
    { contents = new JPanel(new BorderLayout());
      
      filesPanel = new JPanel(new GridBagLayout());

	  group1Size = (this.group1 == null) ? 0 : this.group1.size();
	  group2Size = (this.group2 == null) ? 0 : this.group2.size();

	  curRow = 0;

	  if (this.group1 != null && group1Size != 0)
	  {	  JPanel deletePanel;

        deletePanel = new JPanel(new GridBagLayout());
        deletePanel.setBorder(BorderFactory.createEtchedBorder());
        GUIUtil.addLabelToGridBag(deletePanel, this.warning1, 0, 0, GUIUtil.getResizeHorizontalConstraints());

        // The array is sized to the group, so toArray fills it in place. A non-FileWarningObject
        // element throws ArrayStoreException, which the catch below reports as an error dialog.
        FileWarningObject[] files = new FileWarningObject[group1Size];
	    JList filesToBeDeletedList = new JList(this.group1.toArray(files));
        
	    GUIUtil.addToGridBagInScrollPane(deletePanel, filesToBeDeletedList, 0, 1, GUIUtil.getResizeBothConstraints());
        // curRow only advances for a shown group, so a lone second group takes row 0. The 0.5
        // vertical weight makes two shown groups share the height equally.
        GUIUtil.addToGridBag(filesPanel, deletePanel, 0, curRow++, GUIUtil.getResizeBothConstraints(1, 1, 1.0, 0.5));
	  } // if

	  if (this.group2 != null && group2Size != 0)
	  {	  JPanel overwritePanel;

	    overwritePanel = new JPanel(new GridBagLayout());
        overwritePanel.setBorder(BorderFactory.createEtchedBorder());
        GUIUtil.addLabelToGridBag(overwritePanel, this.warning2, 0, 0, GUIUtil.getResizeHorizontalConstraints());

        FileWarningObject[] files = new FileWarningObject[group2Size];
        JList newerFilesBeingOverwrittenList = new JList(this.group2.toArray(files));
        
	    GUIUtil.addToGridBagInScrollPane(overwritePanel, newerFilesBeingOverwrittenList, 0, 1, GUIUtil.getResizeBothConstraints());
        GUIUtil.addToGridBag(filesPanel, overwritePanel, 0, curRow++, GUIUtil.getResizeBothConstraints(1, 1, 1.0, 0.5));
	  } // if

      contents.add(filesPanel, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      int    buttonRow = 0;
      
	  buttonPanel.setLayout(new GridBagLayout());

      JButton okButton = new JButton("OK");
      ActionListener okAction = new ActionListener()
                                     { public void actionPerformed(ActionEvent e)
									   { doOk();}};
                                     
      okButton.addActionListener(okAction);
      GUIUtil.addToGridBag(buttonPanel, okButton, 0, buttonRow++, GUIUtil.getResizeHorizontalConstraints());

      if (showCancel)
      { JButton cancelButton = new JButton("Cancel");
        ActionListener cancelAction = new ActionListener()
                                         { public void actionPerformed(ActionEvent e)
	   		                               {doCancel();}};

        cancelButton.addActionListener(cancelAction);
        GUIUtil.addToGridBag(buttonPanel, cancelButton, 0, buttonRow++, GUIUtil.getResizeHorizontalConstraints());
      } // if showCancel
      JButton saveToFileButton = new JButton("Save To File");
      ActionListener saveToFileAction = new ActionListener()
	                                       { public void actionPerformed(ActionEvent e)
	  		                                 {doSaveToFile();}};
      saveToFileButton.addActionListener(saveToFileAction);
      GUIUtil.addToGridBag(buttonPanel, saveToFileButton, 0, buttonRow++, GUIUtil.getResizeHorizontalConstraints());

      JButton copyToClipboardButton = new JButton("Copy To Clipboard");
      ActionListener copyToClipboardAction = new ActionListener()
	                                            { public void actionPerformed(ActionEvent e)
	  		                                      {doCopyToClipboard();}};
      copyToClipboardButton.addActionListener(copyToClipboardAction);
      GUIUtil.addToGridBag(buttonPanel, copyToClipboardButton, 0, buttonRow++, GUIUtil.getResizeHorizontalConstraints());

      // This empty label takes all spare vertical space, keeping the buttons packed at the top of
      // the column.
      GUIUtil.addLabelToGridBag(buttonPanel, "", 0, buttonRow++, GUIUtil.getResizeBothConstraints());

      contents.add(buttonPanel, BorderLayout.EAST);
      
	  this.setContentPane(contents);

      this.pack();
    }
    catch(Exception e)
	{ ErrorDialog.showException("DeleteReplaceWarningDialog::setupInterface", e);}
  }

  /**
   * Prompts the user to select a file to save the warning information to and then calls 
   * the doSaveToFile(File) method.
   */
  public void doSaveToFile()
  { File scriptFile;
    
	// Starts in the executable's directory. A null result means the user backed out, and nothing
	// is written.
	scriptFile = IOUtil.promptUserForSaveFileName(this, "Please select a file to save to.", "txt", IOUtil.exeDir().getPath(), true);

    if (scriptFile == null)
    { return;}
    
	try
	{
      doSaveToFile(scriptFile);
	} // try
	catch (IOException ioe)
	{ ErrorUtils.showMessage("Unable to save information to " + scriptFile + " due to error " + StringUtils.lineSeparator + ioe);}
  }

  /**
   * Saves the warning information into diagnosticsFile in a text friendly format, with the HTML
   * characters stripped from the warning messages.
   * @param diagnosticsFile the file to save the data to.
   */
  public void doSaveToFile(File diagnosticsFile) throws IOException
  { IOUtil.saveFile(diagnosticsFile, getWarningInformation());
  }

  /**
   * Copies the warning message to the system cliboard
   */
  public void doCopyToClipboard()
  { Clipboard systemClipboard;
    StringSelection selectedText;

    systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    selectedText = new StringSelection(getWarningInformation());

    // The selection is passed as both contents and clipboard owner.
    systemClipboard.setContents(selectedText, selectedText);
  }

  /**
   * Gets the warning information for either saving to file or copying to the clipboard.
   */
  public String getWarningInformation()
  { StringBuffer information;
    int   i;

    information = new StringBuffer();

    // Each shown group writes its warning with HTML stripped, then one line per file. For example,
    // two groups of 2 and 3 files give 2 + 3 + 2 = 7 lines.
    if (group1 != null && group1.size() != 0)
    { information.append(StringUtils.stripHTMLcharacters(warning1)+ StringUtils.lineSeparator);
      for (i=0; i<group1.size(); i++)
        information.append(group1.get(i).toString() + StringUtils.lineSeparator);
    }

    if (group2 != null && group2.size() != 0)
    { information.append(StringUtils.stripHTMLcharacters(warning2)+ StringUtils.lineSeparator);
      for (i=0; i<group2.size(); i++)
        information.append(group2.get(i).toString() + StringUtils.lineSeparator);
    }

    return information.toString();
  }


  /** Returns whether the user cancelled the action.
   * @return true if the user wishes to cancel any action.
   */

  public boolean isCancelled()
  { return cancelled;}

  /**
   * Leaves cancelled false, so OK and a close without a Cancel button both report not cancelled.
   */
  void doOk()
  { dispose();}

  void doCancel()
  {	cancelled = true;
	dispose();
  }

  // Closing the window counts as Cancel when a Cancel button is shown, otherwise as OK
  private static class WindowCloseAdapter extends WindowAdapter
  { private final FileGroupWarningDialog dialog;

    private WindowCloseAdapter(FileGroupWarningDialog dialog)
    { this.dialog = dialog;}

    public void windowClosing(WindowEvent e)
    { if (dialog.showCancel)
	     dialog.doCancel();
      else
	     dialog.doOk();
    }
  }

  //Scripting Support
  
  private static WeakReference scriptActionsRef = null;

  /** Static method to initialize known actions this class may take.
   *  Updates scriptActionsRef.
   */
  protected static void initActions()
  { ArrayList scriptActions;

    scriptActions = new ArrayList();
    ScriptActionFactory.getInstance();
    //Default JDialog Actions
	scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));
    //Close the dialog
	scriptActions.add(new SACloseDialog(true));
    //Get number of files and warning messages
	scriptActions.add(new SACheckProperty(new String[] {"Num Warnings 1", "Num Warnings 2", "Warning Message 1", "Warning Message 2"}));
    //Save the warning information to file
    scriptActions.add(new SASaveWarningsToFile());

    // Held only weakly, so the list can be collected once no caller keeps it.
    // getStaticScriptActions rebuilds it when the reference is null or cleared.
    scriptActionsRef = new WeakReference(scriptActions);
  }

  public static ArrayList getStaticScriptActions()
  { ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();

    while (scriptActions == null)
	{ initActions();
      scriptActions = (ArrayList)scriptActionsRef.get();
    }

    return scriptActions;
  }

  /**
   * Returns the name that should be used to identify this object in recorded scripts.
   * @return The value "Warning Dialog".
   */
  public static String getScriptableName()
  { return "Warning Dialog";}

  public Scriptable getFocusChangeComponent(String changeName, Class changeClass)
  { return this;}
  
  public Scriptable showDialog(String dialogName, Class changeClass)
  { return this;}

  public Component getControl(String controlName)
  { return null;}

  /**
   * Unknown property names return null. The warning messages come back as "" when the group
   * list is null or empty.
   */
  public String getPropertyValue(String propertyName)
  { Runtime.getRuntime();

    if (propertyName.equals("Num Warnings 1"))
    { if (group1 == null) return "0";
      return Integer.toString(group1.size());
    }
    else if (propertyName.equals("Num Warnings 2"))
    { if (group2 == null) return "0";
      return Integer.toString(group2.size());
    }
    else if (propertyName.equals("Warning Message 1"))
    { if (group1 == null || group1.size() == 0) return "";
      return warning1;
    }
    else if (propertyName.equals("Warning Message 2"))
    { if (group2 == null || group2.size() == 0) return "";
      return warning2;
    }

    return null;
  }

  /**
   * No property is reported as a string, including the two warning messages.
   */
  public boolean isPropertyAString(String propertyName)
  { return false;}

  public boolean isActionEnabled(String actionName)
  { return true;}

}
