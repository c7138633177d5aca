/*
 * A modal dialog that lists all Java system properties as "key: value" lines in a read-only text
 * area. It has buttons to close, save the text to a file, or copy it to the system clipboard. Save
 * and copy both use the text area's contents, which are filled once in setupInterface. For
 * scripting it offers the default dialog actions plus close and save-diagnostics actions, cached
 * behind a weak reference and rebuilt when collected. It has no named controls or properties.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DiagnosticsDialog extends JDialog implements Scriptable, Closeable {
  private JTextArea systemProperties;
  /**
   * setSize runs after setupInterface's pack, so the dialog opens at 500 by 400 and is centred on
   * the owner.
   */
  public DiagnosticsDialog(JDialog owner) {
    super(owner, "System Diagnostics");
    ObjectAllocationMonitor.objectAllocated(getClass());
    setupInterface();
    setModal(true);
    setSize(500, 400);
    GUIUtil.center(owner, this);
  }
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }
  private void setupInterface() {
    try {
      JPanel contents = new JPanel();
      contents.setLayout(new GridBagLayout());
      GridBagConstraints fillconstraints = new GridBagConstraints();
      fillconstraints.fill = GridBagConstraints.BOTH;
      fillconstraints.gridwidth = 1;
      fillconstraints.weightx = 1.0;
      int curRow = 0;

      GUIUtil.addLabelToGridBag(contents, "System Properties", 0, curRow++, fillconstraints);
      systemProperties = new JTextArea();
      // Lines follow the order Properties.keys enumerates, which is not sorted.
      StringBuffer buffer = new StringBuffer();
      Properties properties = System.getProperties();
      Enumeration e = properties.keys();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        buffer.append(key.toString()).append(": ").
            append(properties.get(key).toString()).
            append(StringUtils.lineSeparator);
      }
      systemProperties.setText(buffer.toString());
      systemProperties.setEditable(false);
      // Only the text area row gets vertical weight, so it takes any extra height. Weight is reset
      // to 0 before the buttons are added.
      fillconstraints.weighty = 1.0;
      GUIUtil.addToGridBagInScrollPane(contents, systemProperties, 0, curRow++, fillconstraints);
      fillconstraints.weighty = 0.0;
      //New panel to hold buttons
      JPanel buttonPanel = new JPanel();
      int buttonRow = 0;
      buttonPanel.setLayout(new GridBagLayout());
      JButton closeButton = new JButton("Close");
      ActionListener closeAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doClose();
        }
      };
      closeButton.addActionListener(closeAction);
      // Each button gets its own row in buttonPanel, so the three stack vertically.
      GUIUtil.addToGridBag(buttonPanel, closeButton, 0, buttonRow++, fillconstraints);
      JButton saveToFileButton = new JButton("Save To File");
      ActionListener saveToFileAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doSaveToFile();
        }
      };
      saveToFileButton.addActionListener(saveToFileAction);
      GUIUtil.addToGridBag(buttonPanel, saveToFileButton, 0, buttonRow++, fillconstraints);
      JButton copyToClipboardButton = new JButton("Copy To Clipboard");
      ActionListener copyToClipboardAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doCopyToClipboard();
        }
      };
      copyToClipboardButton.addActionListener(copyToClipboardAction);
      GUIUtil.addToGridBag(buttonPanel, copyToClipboardButton, 0, buttonRow++, fillconstraints);

      GridBagConstraints buttonConstraints = new GridBagConstraints();
      buttonConstraints.fill = GridBagConstraints.NONE;
      // curRow is 2 here, so the button panel in column 1 spans both the label row and the text
      // row, anchored at the top.
      buttonConstraints.gridheight = curRow;
      buttonConstraints.anchor = GridBagConstraints.NORTH;
      GUIUtil.addToGridBag(contents, buttonPanel, 1, 0, buttonConstraints);
      getContentPane().add(contents);
      pack();
    } catch (Exception e) {
      ErrorDialog.showException("AboutDialog::setupInterface", e);
    }
  }
  /**
   * Suggests a .txt file in the executable's folder. A null result means the user cancelled, and
   * nothing is written. A write error is shown with the file name and the exception.
   */
  public void doSaveToFile() {
    File scriptFile = IOUtil.promptUserForSaveFileName(this, "Please select a file to save diagnostics to.", "txt", IOUtil.exeDir().getPath(), true);
    if (scriptFile == null) return;
    try {
      doSaveToFile(scriptFile);
    } catch (IOException ioe) {
      ErrorUtils.showMessage(new StringBuffer().append("Unable to save diagnostics to ").append(scriptFile).append(" due to error ").append(StringUtils.lineSeparator).append(ioe).toString());
    }
  }
  /**
   * Writes the text without prompting and leaves IOException to the caller, so it can be used when
   * the file is already known.
   */
  public void doSaveToFile(File diagnosticsFile) throws IOException {
    IOUtil.saveFile(diagnosticsFile, systemProperties.getText());

  }
  public void doCopyToClipboard() {
    Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection selectedText = new StringSelection(systemProperties.getText());
    // The same StringSelection serves as both the contents and the clipboard owner.
    systemClipboard.setContents(selectedText, selectedText);
  }

  /**
   * Not an OK/Cancel dialog, so doOK and doCancel do nothing and only doClose acts, by disposing
   * the window.
   */
  public boolean isOkCancelDialog() {return false;}

  public void doOK() {
  }
  public void doCancel() {
  }
  public void doClose() {
    dispose();
  }

  private static WeakReference scriptActionsRef = null;
  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();
    // Called before getDefaultJDialogActions, and its return value is not used.
    ScriptActionFactory.getInstance();

    scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));
    scriptActions.add(new SACloseDialog(false));
    scriptActions.add(new SASaveDiagnosticsToFile());
    scriptActionsRef = new WeakReference(scriptActions);
  }
  /**
   * Retries until a strong reference is held, because the rebuilt list is reachable only weakly.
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
    return "Diagnostics Dialog";
  }
  /**
   * Every focus change stays on this dialog. getControl and getPropertyValue return null for any
   * name.
   */
  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    return this;
  }
  public Scriptable showDialog(String dialogName, Class changeClass) {
    return this;
  }
  public Component getControl(String controlName) {
    return null;
  }
  public String getPropertyValue(String propertyName) {
    return null;
  }
  public boolean isPropertyAString(String propertyName) {
    return true;
  }
  public boolean isActionEnabled(String actionName) {
    return true;
  }



}
