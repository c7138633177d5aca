/*
 * Builds a modal dialog that offers an early purchase discount during the trial, unless the offer
 * no longer applies. The constructor first reads the trial days used and the licence state. If the
 * offer is out, it only records that in discountAvailable and leaves the dialog empty, so callers
 * should check isDiscountAvailable before showing it. Otherwise it lays out an HTML message and an
 * image above an order button, which opens the store page in a browser, and a close button.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.License;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialog presented early in the trial period with discount offered info.
 * Not set up when the trial has run more than 21 days or the program is licensed.
 **/
public class EarlyPurchaseDialog extends JDialog
{

   /** Keep a reference to whether early discount is available */
   private boolean discountAvailable = true;

   public EarlyPurchaseDialog(JFrame owner, final String orderURL, final String program, final String version,
      final String programID, final String programNameShort)
   {
      super(owner);

      // Read once here for both the cut-off test and the message text; the order button reads the
      // count again when clicked.
      final int trialDays = License.getTrialDaysUsed(programID);

      //Don't display under certain conditions:
      if(trialDays > 21 || License.isLicensed(programID, version))
      {
         // Day 21 still passes, since 21 > 21 is false, while day 22 or any licensed copy stops
         // here; returning early leaves the dialog with no title, content or modality.
         discountAvailable = false;
         return;
      }
      setModal(true);
      setTitle("Early bird special - Buy now and save!");
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      JPanel contents = new JPanel();
      contents.setLayout(new GridBagLayout());
      // One constraints object is reused for every cell and changed between adds, so the values
      // set just before each add are the ones meant for that cell.
      GridBagConstraints expandConstraints = new GridBagConstraints();
      expandConstraints.anchor = GridBagConstraints.NORTH;
      expandConstraints.fill = GridBagConstraints.BOTH;
      expandConstraints.weightx = 1.0;
      expandConstraints.weighty = 1.0;

      JPanel textPanel = new JPanel();
      textPanel.setLayout(new GridBagLayout());
      StringBuffer text = new StringBuffer();
      text.append("<html><center><h1>Early Bird Special!</h1>");
      text.append("You are on day <b>" + trialDays + "</b> of your 30 day evaluation period.<br>");
      text.append("<br>Buy <font size=+1>" + program + "</font> <b>now</b> and <font size=+1>save!</font><br> Click order online now for a special discount.");
      text.append("<br>This offer is available for a limited time only.");
      text.append("</center></HTML>");

      GUIUtil.addLabelToGridBag(textPanel, text.toString(), 0, 0, expandConstraints);

      JLabel imgLabel = new JLabel(ResourceLoader.getInstance().getResourceAsImageIcon("guarantee100.png"));
      GUIUtil.addToGridBag(textPanel, imgLabel, 1, 0, expandConstraints);

      // The text panel spans both columns of the outer grid; gridwidth goes back to 1 at once so
      // the button panel is not affected.
      expandConstraints.gridwidth = 2;
      GUIUtil.addToGridBag(contents, textPanel, 0, 0, expandConstraints);
      expandConstraints.gridwidth = 1;

      // Buttons stretch across but get no vertical weight, so any extra height goes to the text
      // panel.
      expandConstraints.fill = GridBagConstraints.HORIZONTAL;
      expandConstraints.weightx = 1.0;
      expandConstraints.weighty = 0.0;
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());

      JButton orderButton = new JButton("Order Online Now");
      orderButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // The link carries the current day count, so on day 5 it ends in &days=5 after
                  // the prog and src values.
                  BrowserControl.displayURL(orderURL + "?prog=" + programNameShort + "&src=closedlg" + "&days=" + License.getTrialDaysUsed(programID));
               }
               catch(IOException e)
               {
                  // If the browser cannot be opened, the store address is shown as text instead.
                  ErrorUtils.showMessage("To order, please visit our online store at " + orderURL);
               }
            }
         });
      GUIUtil.addToGridBag(buttonPanel, orderButton, 0, 0, expandConstraints);

      //Close button
      JButton close = new JButton("Close");
      // Sized from the order button so the two buttons match, which needs the order button built
      // first.
      close.setPreferredSize(orderButton.getPreferredSize());
      close.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               dispose();
            }
         });
      GUIUtil.addToGridBag(buttonPanel, close, 1, 0, expandConstraints);

      GUIUtil.addToGridBag(contents, buttonPanel, 0, 1, expandConstraints);

      setContentPane(contents);
      pack();
      setResizable(false);
      GUIUtil.center(owner, this);
   }

   /**
    * Return whether early purchase discount is available
    **/
   public boolean isDiscountAvailable()
   {
      // False when the constructor stopped early, true when the dialog was built.
      return discountAvailable;
   }
}
