/*
 * Shows one HTML-wrapped tip at a time from lines read once at construction, and remembers across
 * sessions which tip comes next and whether tips appear at startup. showTipsDialog reads both
 * settings from the Preferences node, loads the stored tip and decides whether to open. Next Tip
 * advances and wraps to the first tip. doClose, reached from the Close button or the window's
 * close box, stores the following index and the checkbox state, then disposes the dialog. The
 * Scriptable members expose the checkbox and four properties to scripting.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.HelpUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class TipOfTheDayDialog extends JDialog implements Scriptable, Closeable {
   private StringList tips;
   private int currentTip;
   private JEditorPane tipPreviewer;
   private JCheckBox showAtStartup;
   private Preferences preferencesNode;

   public TipOfTheDayDialog(JFrame owner, AbstractFileAdapter tipsPath, Preferences preferencesNode) {
      super(owner, "Tip of the Day");
      ObjectAllocationMonitor.objectAllocated(this.getClass());

      // Tips are read before setupInterface. A read failure leaves an empty list rather than null,
      // so later size checks still work.
      readTips(tipsPath);
      this.preferencesNode = preferencesNode;
      setupInterface();
   }

   public void finalize() throws Throwable {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(this.getClass());
   }

   /**
    * Modality is set before show, so with showModal true the call blocks until the dialog is
    * closed. A startup call opens the dialog only when the stored index is below the tip count and
    * the saved checkbox is on; any other call always opens it. Example: with three tips and a
    * stored index of 3, loadTip rejects the index and a startup call stays hidden.
    */
   public void showTipsDialog(boolean startupCall, boolean showModal) {
      setModal(showModal);
      GUIUtil.center(this.getOwner(), this);
      currentTip = preferencesNode.getInt("currentTip", 0);
      showAtStartup.setSelected(preferencesNode.getBoolean("showTipsAtStartup", true));
      // loadTip rejects an out-of-range stored index and leaves the previewer text unchanged,
      // while currentTip keeps the stored value.
      loadTip(currentTip);

      if (startupCall) {
         if (currentTip < tips.size()) {
            if (showAtStartup.isSelected()) {
               show();
            }
         }
      }
      else {
         show();
      }
   }

   private void readTips(AbstractFileAdapter tipsPath) {
      //read all the tips from a file
      try {
         tips = tipsPath.readLines();
      }
      catch (IOException ioe) {
         ErrorUtils.showMessage("Tips.dat file not found at:" + tipsPath);
         tips = new StringList();
      }
   }

////////////////////////////////////////////////////////////////////
// User Interface Setup
////////////////////////////////////////////////////////////////////
   private void setupInterface() {
      JPanel contents = new JPanel();
      contents.setLayout(new BorderLayout());

      tipPreviewer = new JEditorPane("text/html", "");
      tipPreviewer.setCaretPosition(0);
      tipPreviewer.setEditable(false);
      tipPreviewer.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      contents.add(tipPreviewer, BorderLayout.CENTER);

      JPanel bottomButtons = new JPanel();
      showAtStartup = new JCheckBox("Show tips at startup", true);
      bottomButtons.add(showAtStartup);

      JButton nextButton = new JButton("Next Tip");
      nextButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            moveToNextTip();
         }
      });
      bottomButtons.add(nextButton);

      // Added only when help is available, and linked to the tip_of_the_day help topic.
      if (HelpUtils.isHelpEnabled()) {
         JButton helpButton = new JButton("Help");
         HelpUtils.getHelpBroker().enableHelpOnButton(helpButton, "tip_of_the_day", null);
         helpButton.setMnemonic('h');
         bottomButtons.add(helpButton);
      }

      JButton closeButton = new JButton("Close");
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            doClose();
         }
      });
      bottomButtons.add(closeButton);

      // Closing from the title bar also goes through doClose, so the preferences are saved however
      // the dialog is closed.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            doClose();
         }
      });

      contents.add(bottomButtons, BorderLayout.SOUTH);
      getContentPane().add(contents);

      //pack the panel to get the proper size
      pack();

      //then force to be 350x250
      setSize(350, 250);
      setResizable(false);
   }

   public void moveToNextTip() {
      loadTip(getNextTipNumber());
   }

   /**
    * Wraps after the last tip. With three tips, index 2 gives 3, which is not below 3, so the
    * method returns 0. With no tips it also returns 0.
    */
   private int getNextTipNumber() {
      int nextTip = currentTip + 1;
      if (nextTip < tips.size()) {
         return nextTip;
      }

      return 0;
   }

   /**
    * Only a valid index changes the display and currentTip. A negative or too-large index returns
    * false and changes nothing. The tip line is inserted into the HTML body unchanged, so tips may
    * carry their own markup.
    */
   public boolean loadTip(int tipNumber) {
      String tipText = "";

      if ( (tipNumber >= 0) && (tipNumber < tips.size())) {
         tipText = tips.get(tipNumber);
         tipPreviewer.setText(
            "<HTML><BODY marginwidth='3' marginheight='3' leftmargin='3' topmargin='3' bgcolor='beige'><font face='Verdana'><H1>Did you know...</H1><HR>" +
            tipText +
            "</font></BODY></HTML>");

         currentTip = tipNumber;
         return true;
      }

      return false;
   }

   public boolean isOkCancelDialog() {
      return false;
   }

   public void doOK() {
   }

   public void doCancel() {
   }

   /**
    * Saves the index of the tip after the one on screen, so the next session opens on a new tip,
    * then saves the checkbox and frees the dialog.
    */
   public void doClose() {
      this.preferencesNode.putInt("currentTip", getNextTipNumber());
      this.preferencesNode.putBoolean("showTipsAtStartup", showAtStartup.isSelected());
      dispose();
   }

////////////////////////////////////////////////////////////////////
// Scriptable implementation
////////////////////////////////////////////////////////////////////
   private static WeakReference scriptActionsRef = null;

   /**
    * Combines the factory's default dialog actions with a close action, property checks on the
    * four names getPropertyValue answers, tip navigation and the startup checkbox. The list is
    * held only through a weak reference.
    */
   protected static void initActions() {
      ArrayList scriptActions = new ArrayList();
      ScriptActionFactory.getInstance();
      scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));
      scriptActions.add(new SACloseDialog(false));
      scriptActions.add(new SACheckProperty(new String[] {
         "Current Tip Index", "Current Tip", "Number of Tips", "Show Tips at Startup"}));
      scriptActions.add(new SAGoToTip());
      scriptActions.add(new SASetCheckbox(new String[] {"Show Tips at Startup"}));

      scriptActionsRef = new WeakReference(scriptActions);
   }

   /**
    * Same weak cache as in the options panel: the loop rebuilds until a strong reference to a live
    * list is held, since the list from initActions can be collected before get.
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
      return "Tip of the Day Dialog";
   }

   /**
    * Focus always stays on this dialog, whatever change is named.
    */
   public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
      return this;
   }

   public Scriptable showDialog(String dialogName, Class changeClass) {
      return this;
   }

   /**
    * Only the checkbox is exposed as a control; any other name gives null.
    */
   public java.awt.Component getControl(String controlName) {
      if (controlName.equals("Show Tips at Startup")) {
         return this.showAtStartup;
      }

      return null;
   }

   public String getPropertyValue(String propertyName) {
      if (propertyName.equals("Current Tip Index")) {
         return Integer.toString(currentTip);
      }
      else if (propertyName.equals("Number of Tips")) {
         // Reported as decimal text, like the index above; isPropertyAString marks both as
         // non-string.
         return Long.toString(tips.size());
      }
      else if (propertyName.equals("Current Tip")) {
         return tips.get(currentTip);
      }
      else if (propertyName.equals("Show Tips at Startup")) {
         return Boolean.toString(showAtStartup.isSelected());
      }

      return null;
   }

   /**
    * Index and count are numeric. Every other name, including unknown ones, counts as a string.
    */
   public boolean isPropertyAString(String propertyName) {
      if (propertyName.equals("Current Tip Index") || propertyName.equals("Number of Tips")) {
         return false;
      }

      return true;
   }

   public boolean isActionEnabled(String actionName) {
      return true;
   }
}
