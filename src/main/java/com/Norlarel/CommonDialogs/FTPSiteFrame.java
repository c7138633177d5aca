/*
 * Edits the settings of one FTP site in a panel of labelled fields. The constructor stores the
 * site, builds the fields and then copies the site's values into them through setFileAdapter.
 * getFileAdapter writes the field values back into that same site object and returns it.
 * setupInterface reads curSite for the checkbox's starting state, so curSite must be set before
 * the interface is built.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileAdapterFTPSite;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Frame used to edit FTP sites
 */
public class FTPSiteFrame extends JPanel
{
   /**
    * Currently selected site
    */
   private FileAdapterFTPSite curSite;

   //Ui
   private JTextField siteName;
   private JTextField userName;
   private JTextField password;
   private JRadioButton usePassiveMode;
   private JRadioButton useActiveMode;
   private JCheckBox rememberPassword;

   public FTPSiteFrame()
   {
      this((FileAdapterFTPSite) AbstractFileAdapterManager.getFileAdapter("ftp://"));
   }

   public FTPSiteFrame(FileAdapterFTPSite site)
   {
      super();
      ObjectAllocationMonitor.objectAllocated(getClass());
      setLayout(new GridBagLayout());
      // Set before setupInterface, which reads curSite's remember-password flag; setFileAdapter
      // then assigns it again and fills every field.
      curSite = site;
      setupInterface();
      setFileAdapter(curSite);
   }

   public void finalize() throws Throwable
   {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /**
    * Set curSite to the given file adapater and load it into the fields
    * @param site
    */
   public void setFileAdapter(FileAdapterFTPSite site)
   {
      // The site must not be null, because it is dereferenced straight away in the log line and
      // when filling the fields.
      curSite = site;

      zsLogger.write("Loading " + curSite + " into FTPSiteFrame. " + curSite.getRemoteHost() + '-' + curSite.getUsername());

      //Setup fields
      siteName.setText(curSite.getRemoteHost());
      userName.setText(curSite.getUsername());
      password.setText(curSite.getPassword());
      rememberPassword.setSelected(curSite.getRememberPassword());
      // Both radio buttons are set from the one passive-mode flag, so exactly one of them ends up
      // selected.
      useActiveMode.setSelected(!curSite.usePassiveMode());
      usePassiveMode.setSelected(curSite.usePassiveMode());
   }

   /**
    * @return The fileadapater with any changes made in the ui
    */
   public FileAdapterFTPSite getFileAdapter()
   {
      //Update fields
      curSite.setRemoteHost(siteName.getText());
      // Changes go into the same object that was loaded, so anyone holding that site sees them.
      curSite.setUsername(userName.getText());
      curSite.setPassword(password.getText());
      // Only the passive button is read; active mode is stored as passive being false.
      curSite.setUsePassiveMode(usePassiveMode.isSelected());
      curSite.setRememberPassword(rememberPassword.isSelected());

      zsLogger.write("Returning " + curSite + " from FTPSiteFrame after update. "
         + siteName.getText() + '-' + userName.getText());
      return curSite;
   }

   /**
    * Setup the user interface
    */
   public void setupInterface()
   {
      // Rows count down from 0 through curRow; columns 0 to 2 hold the label, the field and, on
      // the password row, the remember checkbox.
      int curRow = 0;

      //Site name:
      siteName = new JTextField();
      GUIUtil.addLabelToGridBag(this, "Site Name", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
      GUIUtil.addToGridBag(this, siteName, 1, curRow, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
      curRow++;

      //User name
      userName = new JTextField();
      GUIUtil.addLabelToGridBag(this, "User Name", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
      GUIUtil.addToGridBag(this, userName, 1, curRow, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
      curRow++;

      //Password
      password = new JPasswordField();
      GUIUtil.addLabelToGridBag(this, "Password", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
      GUIUtil.addToGridBag(this, password, 1, curRow, GUIUtil.getResizeHorizontalConstraints(1, 1.0));
      // Its starting state comes from curSite, which is why curSite must be set before this method
      // runs.
      rememberPassword = new JCheckBox("Remember", curSite.getRememberPassword());
      GUIUtil.addToGridBag(this, rememberPassword, 2, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
      curRow++;

      //Connection mode
      ButtonGroup connectionModeGroup = new ButtonGroup();
      // The button group makes active and passive mode exclusive inside this titled panel.
      JPanel connectionModePanel = new JPanel(new GridBagLayout());
      connectionModePanel.setBorder(BorderFactory.createTitledBorder("Connection Mode"));

      useActiveMode = new JRadioButton("Active Mode");
      connectionModeGroup.add(useActiveMode);
      GUIUtil.addToGridBag(connectionModePanel, useActiveMode, 0, 0, GUIUtil.getResizeHorizontalConstraints());
      usePassiveMode = new JRadioButton("Passive Mode");
      connectionModeGroup.add(usePassiveMode);
      GUIUtil.addToGridBag(connectionModePanel, usePassiveMode, 1, 0, GUIUtil.getResizeHorizontalConstraints());

      GUIUtil.addToGridBag(this, connectionModePanel, 0, curRow, GUIUtil.getResizeHorizontalConstraints(3, 1.0));
      // The next row holds an empty label with resize-both constraints, which takes the leftover
      // space so the fields stay at the top.
      curRow++;

      //Add blank space between here and infinity
      GUIUtil.addLabelToGridBag(this, "", 0, curRow, GUIUtil.getResizeBothConstraints(3, 1));
   }
}
