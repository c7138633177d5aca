package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 *
 * Displays a warning dialog with a "Don't show this message again" checkbox.
 *
 */
public class DontShowAgainDialog extends JDialog
{

   private JCheckBox dontShowAgain;
   private boolean cancelled = false;
   private String messageID;
   private String message;
   private boolean showCancel;

   /**
    * Initialize the dialog with the given message
    * @param owner The window this will display over, or null
    * @param message The message to show the user if this is the first time
    * @param messageID The message unique ID, use to recall if the user doesn't want to
    * be notified again.
    **/
    public DontShowAgainDialog(JFrame owner, String message, String messageID)
   {
          this(owner, message, messageID, true);
   }

   /**
    * Initialize the dialog with the given message
    * @param owner The window this will display over, or null
    * @param message The message to show the user if this is the first time
    * @param messageID The message unique ID, use to recall if the user doesn't want to
    * be notified again.
    * @param showCancel Show the cancel option
    **/
   public DontShowAgainDialog(JFrame owner, String message, String messageID, boolean showCancel)
   {
      super(owner);
      ObjectAllocationMonitor.objectAllocated(getClass());
      this.message = message;
      this.messageID = messageID;
      this.showCancel = showCancel;

      setTitle(ErrorUtils.getTitle());
      // Closing from the title bar is routed through WindowCloseAdapter to doCancel, so closing
      // the window counts as a cancel rather than an OK.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowCloseAdapter(this));
      setupInterface();

      // Modal, so the show() call in showMessage blocks until dispose() and the cancelled flag is
      // final when it is read.
      setModal(true);
      // Relies on the size set by pack() in setupInterface, so this must come after
      // setupInterface.
      GUIUtil.constrainComponentToScreen(this);
      GUIUtil.center(owner, this);
      setResizable(true);
   }

   /**
    * Pairs with the objectAllocated call in the constructor so the monitor's count for this class
    * balances.
    */
   public void finalize() throws Throwable
   {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /**
    * Setup the user interface
    **/
   private void setupInterface()
   {
      JPanel contents = new JPanel();
      contents.setLayout(new BorderLayout());
      GridBagConstraints fillconstraints = new GridBagConstraints();
      fillconstraints.fill = GridBagConstraints.BOTH;
      fillconstraints.gridwidth = 1;
      fillconstraints.weightx = 1.0;
      fillconstraints.weighty = 1.0;

      JLabel messageLabel = new JLabel(message);
      contents.add(new JScrollPane(messageLabel), BorderLayout.CENTER);
      dontShowAgain = new JCheckBox("Don't show this message again.");
      contents.add(dontShowAgain, BorderLayout.SOUTH);

      contents.add(getButtonPanel(), BorderLayout.EAST);

      setContentPane(contents);
      pack();
   }

   /**
    * Get the button panel
    **/
   private JPanel getButtonPanel()
   {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());
      GridBagConstraints buttonConstraints = new GridBagConstraints();
      buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

      JButton okButton = new JButton("Ok");
      ActionListener okAction = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doOK();
            }
         };
      okButton.addActionListener(okAction);
      GUIUtil.addToGridBag(buttonPanel, okButton, 0, 0, buttonConstraints);

      if(showCancel)
      {
         //Add the cancel button:
         JButton cancelButton = new JButton("Cancel");
         ActionListener cancelAction = new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  doCancel();
               }
            };
         cancelButton.addActionListener(cancelAction);
         GUIUtil.addToGridBag(buttonPanel, cancelButton, 0, 1, buttonConstraints);
      }

      buttonConstraints.fill = GridBagConstraints.BOTH;
      buttonConstraints.weighty = 1.0;
      buttonConstraints.weightx = 1.0;
      // The empty label takes all spare height, keeping Ok and Cancel at the top of the column.
      GUIUtil.addLabelToGridBag(buttonPanel, "", 0, 2, buttonConstraints);

      return buttonPanel;
   }

   /**
    * Returns whether or not the user cancelled the warning.
    */
   public boolean getCancelled()
   {
      return cancelled;
   }

   /**
    * The user selected OK, do the necessary
    **/
   private void doOK()
   {
      try
      {
         // This node path must match the one read in showMessage or the saved choice is never
         // found. Only OK saves; cancelling with the box ticked leaves the message to show again
         // next time.
         Preferences prefs = Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getProgramPreferencesString() + "/dontShowAgainMessage");
         prefs.putBoolean(messageID, dontShowAgain.isSelected());
      }
      catch(Exception e)
      {
         // A failed save is reported but the dialog still closes and counts as OK, so the message
         // will show again next time.
         ErrorDialog.showException("StartupWarningDialog:doOk", e);
      }
      dispose();
   }

   /**
    * Called when the user cancels the warning
    */
   void doCancel()
   {
      // Set before dispose() so showMessage sees it once show() returns.
      cancelled = true;
      dispose();
   }

   /**
    * Shows the message to the user if the preference value doesn't exist.
    * @return True if the user clicked OK or if the preference value already exists.
    * False otherwise
    */
   public boolean showMessage()
   {
      Preferences prefs = Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getProgramPreferencesString() + "/dontShowAgainMessage");
      // A missing key reads as false, so the message shows the first time. It also shows again if
      // OK was last pressed with the box unticked.
      if(prefs.getBoolean(messageID, false) == true)
      {
         return true;
      }
      else
      {
         show();
         // False after Cancel or a window close, true after OK.
         return !cancelled;
      }
   }

   /**
    * Static class holding an explicit dialog reference; any close request is treated as Cancel.
    */
   private static class WindowCloseAdapter extends WindowAdapter
   {
      private final DontShowAgainDialog outer;

      private WindowCloseAdapter(DontShowAgainDialog outer)
      {
         this.outer = outer;
      }

      public void windowClosing(WindowEvent e)
      {
         outer.doCancel();
      }
   }
}
