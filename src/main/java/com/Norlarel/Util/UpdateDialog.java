package com.Norlarel.Util;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * A dialog used to check for updates to applications.
 *
 * The dialog can be used to show the update settings and to poll for
 * updates.
 *
 * The URL that is polled for updates is obtained from
 * the <code>getUpdatesURL()</code> method of the application instance
 * returned by <code>ApplicationFrame.getApplicationInstance()</code>.
 *
 * @see com.Norlarel.Util.ErrorDialog
 * @see com.Norlarel.CommonDialogs.ApplicationFrame
 */
public class UpdateDialog extends JDialog implements Scriptable, Closeable
{
   /**
    * Null means no check has been recorded yet.
    */
   private Date lastUpdateDate	= null;

   private String program;
   private String programID;
   private String version;

   private String programNameShort;

   private Preferences preferenceNode;

   private int checkFrequency;
   private boolean updateConfigured;

   /**
    * These values are also indexes into the frequency combo box and into the Frequency script
    * list. The three orders must stay aligned.
    */
   public static final int CHECK_NEVER = 0;
   public static final int CHECK_AT_STARTUP = 1;
   public static final int CHECK_DAILY = 2;
   public static final int CHECK_WEEKLY = 3;
   public static final int CHECK_MONTHLY = 4;

   private JComboBox frequency;

   private Document resultsDocument;

   /**
    * Valid versions of the object that scripts can be written against.
    */
   public static String [] validVersions = null;

   /**
    * Before any results are shown, scripts read "false" and empty strings. getResultsPane replaces
    * missing values with "".
    */
   private String updateAvailable = "false";
   private String newVersion = "";
   private String downloadURL = "";
   private String benefitsText = "";
   private String newFeatures = "";

   /**
    * Constructs an <code>UpdateDialog</code> with the specified parent.
    * 
    * @param owner The parent dialog.
    * @param program The name of the program to show the title to the user.
    * @param version The current version of the updatable program.
    * @param programID A program id used for licensing.
    * @param programNameShort A url safe version of the program's name.
    * @param preferenceNode The preference node used to store update settings.
    * @see com.Norlarel.CommonDialogs.ApplicationFrame
    * @see com.Norlarel.Util.License
    */
   public UpdateDialog(JDialog owner,
                       String program, String version,
                       String programID, String programNameShort,
                       Preferences preferenceNode) {
      super(owner, "Check for updates", true);
      finishInitialization(program, version, programID, programNameShort,
                           preferenceNode);
   }

   public UpdateDialog(JFrame owner,
                       String  program, String version,
                       String programID, String programNameShort,
                       Preferences preferenceNode) {
      super(owner, "Check for updates", true);
      finishInitialization(program, version, programID, programNameShort,
                           preferenceNode);
   }

   public void finishInitialization(String  program, String version,
                                    String programID, String programNameShort,
                                    Preferences preferenceNode) {
      // Paired with objectDeallocated in finalize so live instances can be counted.
      ObjectAllocationMonitor.objectAllocated(getClass());
      this.program = program;
      this.version = version;
      this.programID = programID;
      this.preferenceNode = preferenceNode;
      this.programNameShort = programNameShort;

      // 0 is the default and means no check has been recorded.
      long lastUpdate = preferenceNode.getLong("LastUpdateCheck", 0);

      if (lastUpdate != 0) {
         lastUpdateDate = new Date(lastUpdate);
      }

      // Without a saved choice, the default is weekly.
      checkFrequency = preferenceNode.getInt("UpdateFrequency", CHECK_WEEKLY);

      updateConfigured = preferenceNode.getBoolean("UpdateConfigured",false);
   }

   /**
    * Provides cleanup behavior.
    */
   public void finalize() throws Throwable
   {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   /**
    * Inits the interface based on whether the current operation mode is
    * show settings or show results.
    *
    * @param showCheckResults If true, show results, else show settings.
    */
   private void setupInterface (boolean showCheckResults) {

      //
      // Remove any children.
      //
      getContentPane().removeAll();

      JPanel contents = new JPanel();

      contents.setLayout(new GridBagLayout());

      GridBagConstraints fillconstraints = new GridBagConstraints();

      fillconstraints.fill = GridBagConstraints.BOTH;
      fillconstraints.weightx = 1.0;
      fillconstraints.weighty = 1.0;

      GUIUtil.addToGridBag(contents,
                           getSettingsPanel(),
                           0, 0,
                           fillconstraints);

      // Weights are reset so the buttons column keeps its preferred width and only the left column
      // grows.
      fillconstraints.weightx = 0.0;
      fillconstraints.weighty = 0.0;
      // The buttons column spans both the settings row and the results row.
      fillconstraints.gridheight = 2;
      fillconstraints.fill = GridBagConstraints.HORIZONTAL;
      fillconstraints.anchor = GridBagConstraints.NORTH;

      GUIUtil.addToGridBag(contents,
                           getButtonsPane(),
                           1, 0,
                           fillconstraints);

      if (showCheckResults) {
         // Restores the filling constraints changed for the buttons column above.
         fillconstraints.fill = GridBagConstraints.BOTH;
         fillconstraints.weightx = 1.0;
         fillconstraints.weighty = 1.0;
    	  GUIUtil.addToGridBag(contents,
                              getResultsPane(),
                              0, 1,
                              fillconstraints);
      }

      getContentPane().add(contents);

      invalidate();

      // Packs after the new content is added so the size fits the chosen mode, then centers on the
      // owner.
      pack();
      GUIUtil.center(super.getOwner(), this);
   }

   /**
    * The component which shows the results of the last update check.
    */
   private JPanel getResultsPane() {

      JPanel resultsPane = new JPanel();

      resultsPane.setLayout(new GridBagLayout());

      Border etch = BorderFactory.createEtchedBorder();
      resultsPane.setBorder(BorderFactory.createTitledBorder(etch,
                                                          "Update Information"));

      GridBagConstraints fillconstraints = new GridBagConstraints();

      fillconstraints.fill = GridBagConstraints.BOTH;
      fillconstraints.weightx = 1.0;
      fillconstraints.weighty = 1.0;

      try {

         // resultsDocument is set by checkForUpdate before setupInterface(true). That is the only
         // caller that asks for this pane.
         Element updateInfo = resultsDocument.getDocumentElement();

         updateAvailable = DOMUtil.getSimpleElementText(updateInfo, "available");

         if (updateAvailable.equals("true")) {

            GUIUtil.addLabelToGridBag(resultsPane,
                                      ("<html><b>An update for " + program +
                                       " is currently available.</b></html>"),
                                      0, 0, fillconstraints);

            // A missing value becomes "" before the labels below use it. That keeps "null" out of
            // the benefits and features text and out of script property values.
            newVersion =
               DOMUtil.getSimpleElementText(updateInfo, "versionName");

            if (newVersion != null) {
               GUIUtil.addLabelToGridBag(resultsPane,
                                         ("The new version is version " +
                                          newVersion),
                                         0, 1, fillconstraints);
            }
            else {
               newVersion = "";
            }

            downloadURL =
               DOMUtil.getSimpleElementText(updateInfo, "downloadURL");

            if (downloadURL != null) {

               JButton downloadLink =
                  new JButton(("<html>It can downloaded from:<br>" +
                               " <A href='" +
                               downloadURL + "'>" +
                               downloadURL + "</A></html>"));

               downloadLink.setHorizontalAlignment(SwingConstants.LEFT);

               ActionListener labelSelectedAction = new ActionListener() {
                  // Reads the downloadURL field when clicked, so it follows the most recent
                  // results pane built.
                  public void actionPerformed(ActionEvent e)
                  {
                     try {
                        BrowserControl.displayURL(downloadURL);
                     }
                     catch (IOException ex) {
                        ErrorDialog.showException(program, version,
                                                  "UpdateDialog::downloadLink::actionPerformed",
                                                  ex);
                     }
                  }
               };

               downloadLink.addActionListener(labelSelectedAction);

               // Without a border and with a hand cursor, the button reads as a link.
               downloadLink.setBorderPainted(false);

               downloadLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
               downloadLink.setFocusable(false);

               GUIUtil.addToGridBag(resultsPane,
                                    downloadLink,
                                    0, 2, fillconstraints);
            }
            else {
               downloadURL = "";
            }

            benefitsText =
               DOMUtil.getSimpleElementText(updateInfo, "benefits");

            if (benefitsText != null) {

               JTextArea benefits =
                  GUIUtil.createMultiLineLabel(("Benefits of " + program + ' ' +
                                                newVersion + ':' +
                                                StringUtils.lineSeparator +
                                                benefitsText),
                                               8, 45);

               GUIUtil.addToGridBag(resultsPane,
                                    benefits,
                                    0, 3, fillconstraints);
            }
            else {
               benefitsText = "";
            }

            newFeatures =
               DOMUtil.getSimpleElementText(updateInfo, "newFeatures");

            if (newFeatures != null) {
               GUIUtil.addLabelToGridBag(resultsPane,
                                         ("<html>New Features for  " + program +
                                          ' ' + newVersion +
                                          " include:" + newFeatures + "</html>"),
                                         0, 4, fillconstraints);
            }
            else {
               newFeatures = "";
            }
         }
         else {
            GUIUtil.addLabelToGridBag(resultsPane,
                                      ("There are no updates currently available for " +
                                       program + " version " + version),
                                      0, 0, fillconstraints);
         }
      }
      catch (Exception e) {
         GUIUtil.addLabelToGridBag(resultsPane,
                                   ("Error encountered checking for updates: " + e),
                                   0, 0, fillconstraints);

         zsLogger.writeError("Error encountered checking for updates: ", e);

      }

      return resultsPane;
   }

   /**
    * The buttons on the interface have very similar behavior in both
    * show settings and show results mode, so they are abstracted away into
    * their own component.
    */
   private JPanel getButtonsPane() {

      JPanel buttonsPane = new JPanel();

      buttonsPane.setLayout(new GridBagLayout());

      GridBagConstraints fillconstraints = new GridBagConstraints();

      fillconstraints.fill = GridBagConstraints.HORIZONTAL;

      JButton checkNowButton = new JButton("Check Now");

      ActionListener checkNowAction = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setCursor((new Cursor(Cursor.WAIT_CURSOR)));
            // The selected index is stored directly as a CHECK_* value.
            checkFrequency = frequency.getSelectedIndex();
            preferenceNode.putInt("UpdateFrequency", checkFrequency);
            checkForUpdate(version, true);
            // The cursor is restored only after checkForUpdate returns, which may include a modal
            // results display.
            setCursor((new Cursor(Cursor.DEFAULT_CURSOR)));
         }
      };

      checkNowButton.addActionListener(checkNowAction);

      GUIUtil.addToGridBag(buttonsPane,
                           checkNowButton,
                           0, 0, fillconstraints);

      JButton closeButton = new JButton("Close");

      ActionListener closeAction = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doClose();
         }
      };

      closeButton.addActionListener(closeAction);

      GUIUtil.addToGridBag(buttonsPane,
                           closeButton,
                           0, 1, fillconstraints);

      if (HelpUtils.isHelpEnabled()) {
         JButton helpButton = new JButton("Help");

         HelpUtils.getHelpBroker().enableHelpOnButton(helpButton,
                                                      "checking_for_updates",
                                                      HelpUtils.getHelpSet());

         GUIUtil.addToGridBag(buttonsPane,
                              helpButton,
                              0, 2, fillconstraints);

         // Registered on the content pane itself, which removeAll in setupInterface leaves in
         // place.
         HelpUtils.getHelpBroker().enableHelpKey(getContentPane(),
                                                 "checking_for_updates",
                                                 HelpUtils.getHelpSet());
      }

      return buttonsPane;
   }

   /**
    * This panel shows the contents of the settings panel.
    */
   private JPanel getSettingsPanel() {
      JPanel settingsPane = new JPanel();

      settingsPane.setLayout(new GridBagLayout());

      GridBagConstraints fillconstraints = new GridBagConstraints();

      fillconstraints.fill = GridBagConstraints.BOTH;
      fillconstraints.weightx = 1.0;
      fillconstraints.weighty = 1.0;
      String descriptionText =
         ResourceLoader.getMsg("check_for_updates_description", new Object[] { program });


      // The description spans both columns above the label and combo row.
      fillconstraints.gridwidth = 2;
      JTextArea description =
         GUIUtil.createMultiLineLabel(descriptionText, 6, 45);

      GUIUtil.addToGridBag(settingsPane,
                           description,
                           0, 0, fillconstraints);

      GUIUtil.addLabelToGridBag(settingsPane,
                                "Frequency to check for updates: ",
                                0, 1);

      fillconstraints.gridwidth = 1;
      // Zero vertical weight keeps the combo row from taking extra height.
      fillconstraints.weighty = 0.0;


      String[] frequencyContents = new String[] {
         "Never",
         "At Startup",
         "Daily",
         "Weekly",
         "Monthly"
      };

      frequency = new JComboBox(frequencyContents);

      // The stored preference is used directly as an index. It must be 0 to 4, matching CHECK_*
      // and the list below, or JComboBox throws IllegalArgumentException.
      frequency.setSelectedIndex(checkFrequency);

      GUIUtil.addToGridBag(settingsPane,
                           frequency,
                           1, 1, fillconstraints);

      return settingsPane;
   }

   /**
    * Start the auto-update process (if the frequency is such that it
    * is okay to check for an update, this will do it). The first time
    * it is run, the settings are shown instead.
    */
   public void runUpdate(boolean showModal) {
      // The first run shows the settings instead of checking. The flag goes to preferences before
      // showing, so later instances read true; this instance's field stays false.
      if (updateConfigured == false) {
         preferenceNode.putBoolean("UpdateConfigured", true);
         showUpdate(showModal);
         return;
      }

      if (checkFrequency == CHECK_NEVER) {
         return;
      }

      // With no recorded check, the check runs at once. CHECK_AT_STARTUP matches none of the
      // branches below, so it checks on every call.
      if (lastUpdateDate != null) {
         Date curDate = new Date();
         long millisSinceLastCheck =
            curDate.getTime() - lastUpdateDate.getTime();

         if (checkFrequency == CHECK_DAILY) {
            if (millisSinceLastCheck < 1000L * 60 * 60 * 24) { return; }
         }
         else if (checkFrequency == CHECK_WEEKLY) {
            if (millisSinceLastCheck < 1000L * 60 * 60 * 24 * 7) { return; }
         }
         else if (checkFrequency == CHECK_MONTHLY) {
            // 30 days is 2,592,000,000 ms, which is more than Integer.MAX_VALUE (2,147,483,647).
            // The 1000L literal keeps the product in long arithmetic so it cannot overflow.
            if (millisSinceLastCheck < 1000L * 60 * 60 * 24 * 30) { return; }
         }
      }

      checkForUpdate(version, false);
   }

   /**
    * Calls the program that checks for updates. It is up to the programmer
    * to figure out when this method should be called. If the CGI is
    * unreachable, a message is shown only when results are always shown.
    *
    * @param versionToCheck the version to check for; if empty, the current
    *             version is used.
    * @param alwaysShowResults Whether the dialog will always be shown, even if
    *          there are no updates.
    */
   public void checkForUpdate(String versionToCheck,
                              boolean alwaysShowResults) {
      //
      // First check with the CGI to see if an update is available.
      //

      String results;

      try {

         String updateURL;

         //
         // The updates URL comes from the application instance.
         //

             updateURL = ApplicationFrame.getApplicationInstance().getUpdatesURL();

         // With no updates URL configured, nothing is checked and no message is shown, even for
         // Check Now.
         if (updateURL == null)
         {
            return;
         }

         // An empty string means the installed version. The argument must not be null.
         if (versionToCheck.length() == 0) {
            versionToCheck = version;
         }

         CGIParameter programParam =
            new CGIParameter("program", programNameShort);
         CGIParameter versionParam =
            new CGIParameter("version", versionToCheck);
         CGIParameter licensedParam =
            new CGIParameter("licensed",
                             Boolean.toString(License.isLicensed(programID, version)));
         CGIParameter trialDaysUsedParam =
            new CGIParameter("trialdays",
                             Integer.toString(License.getTrialDaysUsed(programID)));
         CGIParameter key = new CGIParameter("key",
                                             License.getLicenseKey(programID));

         ArrayList parameters = new ArrayList();

         parameters.add(programParam);
         parameters.add(versionParam);
         parameters.add(licensedParam);
         parameters.add(trialDaysUsedParam);
         parameters.add(key);

         results = CGIUtil.executeCGI(updateURL, parameters);
      }
      catch (IOException e) {

         // An unreachable server is reported only for a check the user asked for; automatic checks
         // fail silently.
         if (alwaysShowResults) {
            ErrorUtils.showMessage(ResourceLoader.getMsg("check_for_updates_unable_to_contact_server"));
         }

         return;

      }

      resultsDocument = DOMUtil.parseFile(results);

      // An unparseable reply is only logged, even when alwaysShowResults is true.
      if (resultsDocument == null) {
         zsLogger.write("Document returned was invalid.");
         return;
      }

      //
      // Check to see if an update is available.
      //

      Element updateInfo = resultsDocument.getDocumentElement();

      try {
         String updateAvailable =
            DOMUtil.getSimpleElementText(updateInfo, "available");

         Date curDate = new Date();

         // The timestamp is written only after a reply parses and its availability text is read. A
         // failed, unparseable or malformed reply leaves the old time, so runUpdate retries next
         // call.
         preferenceNode.putLong("LastUpdateCheck", curDate.getTime());

         // Any value other than "false" counts as an update and shows the dialog whatever
         // alwaysShowResults says.
         if (updateAvailable.equals("false")) {
            if (alwaysShowResults)
            {
               setupInterface(true);
               setVisible(true);
               return;
            }
            return;
         }

         setupInterface(true);
         setVisible(true);

      }
      catch (RuntimeException e)
      {
         // getResultsPane re-reads the same document and shows its own error label for this case.
         if (alwaysShowResults)
         {
            setupInterface(true);
            setVisible(true);
         }
         zsLogger.write("Error from the cgi server while checking for updates" +
                        StringUtils.lineSeparator + e.getMessage());
      }


   }

   /**
    * This method shows the dialog in setting mode, not result mode.
    *
    * @param showModal True if show should be modal.
    */
   public void showUpdate(boolean showModal) {
      setupInterface(false);
      // Modality is set before showing, because it only takes effect when the dialog becomes
      // visible.
      setModal(showModal);
      setVisible(true);
   }

   //
   // Implement the Closeable interface to make sure it
   // is being closed properly.
   //

   public boolean isOkCancelDialog() {return false;}
   public void doOK() {}
   public void doCancel() {}
   public void doClose() {

      // The combo choice is saved on close, so a change sticks even without Check Now. The
      // frequency combo box must already have been built by setupInterface.
      preferenceNode.putInt("UpdateFrequency", frequency.getSelectedIndex());

      dispose();
   }

   /**
    * Held weakly so the shared action list can be collected when unused. getStaticScriptActions
    * rebuilds it when cleared.
    */
   private static WeakReference scriptActionsRef = null;

   /**
    * Initilaize the actions that the script can perform against
    * this object.
    */
   protected static void initActions()
   {
      ArrayList scriptActions = new ArrayList();

      //
      // Install default actions
      //
      ScriptActionFactory.getInstance();

      scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));

      //
      // Add additional actions that should be left as defaults.
      //

      scriptActions.add(new SACloseDialog());

      // The names and order must match frequencyContents in getSettingsPanel.
      SASetDropDownList sasdl = new SASetDropDownList("Frequency",
                                                      new String [] {"Never",
                                                      "At Startup",
                                                      "Daily",
                                                      "Weekly",
                                                      "Monthly"});

      scriptActions.add(sasdl);

      // The names must match those handled in getPropertyValue.
      SACheckProperty checkProperty = new SACheckProperty(new String [] {
                                                          "Download URL",
                                                          "Frequency to Check for Updates",
                                                          "New Version",
                                                          "Update Available",
                                                          "Update Benefits",
                                                          "Update Features"});

      scriptActions.add(checkProperty);

      scriptActions.add(new SACheckForUpdates(validVersions));

      scriptActionsRef = new WeakReference(scriptActions);
   }

   /**
    * Returns all the actions that the script can perform against all
    * instances of this object.
    */
   public static ArrayList getStaticScriptActions()
   {
      ArrayList actions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
      while (actions == null)
      {
         initActions();
         actions = (ArrayList)scriptActionsRef.get();
      }

      return actions;
   }

   /**
    * Returns the name for this type of scriptable.
    */
   public static String getScriptableName()
   {
      return "Check For Updates Dialog";
   }

   /**
    * This method returns a scriptable component based on the
    * name and type passed into the method.  Because the script
    * language allows for chaining of methods, a scriptable instance
    * is returned even for a void function.
    */
   public Scriptable getFocusChangeComponent(String changeName,
                                             Class changeClass)
   {
      //
      // Since the possible returned scriptables are sub-heirarchies
      // of this scriptable class, we just return this.
      //
      return this;
   }

   /**
    * This method returns a scriptable component based on the
    * name and type passed into the method.  Because the script
    * language allows for chaining of methods, a scriptable instance
    * is returned even for a void function.
    */
   public Scriptable showDialog(String dialogName, Class changeClass)
   {
      //
      // Since the dialogs returned specifically are the subclasses
      // of this super class, we return this.
      //
      return this;
   }

   /**
    * This method is used to return components that are registered
    * as scriptables without changing any internal state in the scriptable
    * instance.
    */
   public Component getControl(String controlName)
   {
      // Only the frequency combo box is exposed; it is null until setupInterface has run.
      if (controlName.equals("Frequency"))
         return frequency;

      return null;
   }
   /**
    * Return the string value for a propery
    */
   public String getPropertyValue(String propertyName)
   {
      //
      // Validate the property name given our internal members.
      //

      if (propertyName.equals("Frequency to Check for Updates"))
         return frequency.getSelectedItem().toString();
      if (propertyName.equals("New Version"))
         return newVersion;
      if (propertyName.equals("Update Available"))
         return updateAvailable;
      if (propertyName.equals("Update Benefits"))
         return benefitsText;
      if (propertyName.equals("Update Features"))
         return newFeatures;
      if (propertyName.equals("Download URL"))
         return downloadURL;

    	   // Unknown property names give null.
    	   return null;
   }

   /**
    * Return true if the property value is a standard scriptable string,
    * false if it needs to be parsed with a specialty function.
    * Date, decimal, and currency are examples of property values that
    * have specific formats.
    */
   public boolean isPropertyAString(String propertyName)
   {
      return true;
   }

   /**
    * Tells the script whether the action is currently enabled.
    */
   public boolean isActionEnabled(String actionName)
   {
      return true;
   }

   //
   // End script validation support.
   //

}
