package com.Norlarel.CommonDialogs;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.License;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SwingWorker;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>A window that displays an image and supports
 * licensing keys for registration and trial periods.</p>
 **/
public class SplashWindow extends JFrame {
  /**
   * These are the codes passed to application.splashClosed; this class never passes NOT_SET.
   */
  public static final int NOT_SET = -1;
  public static final int LAUNCH_APP = 0;
  public static final int QUIT = 1;
  private ApplicationFrame application;

  /**
   * True only when both the original trial and the new-version trial have expired.
   */
  private boolean expired = false;
  private boolean licensed = false;
  private String programID;
  private String version;

  /**
   * <P>Creates a new SplashWindow given the splash image and other relevant information.</P>
   *
   * @param splashImage  the image to display within the splash window
   * @param programName  the name of the application
   * @param version      the version of the application
   * @param registrationBenefits a String describing the benefits of registration
   * @param icon         an icon for the window (not used; the icon comes from the resource loader)
   * @param programID    a unique ID for the application
   * @param orderURL     the URL to display for ordering (if specified).  If null, no
   *                     order button will be displayed.
   * @param programNameShort a short name of the application, passed to the order page
   * @param application  the instance of the main application frame
   * @param allowTrial   whether the splash window should show the trial information and the launch button
   **/
  public SplashWindow(Image splashImage,
                      final String programName,
                      final String version,
                      String registrationBenefits,
                      Image icon,
                      String programID,
                      final String orderURL,
                      final String programNameShort,
                      ApplicationFrame application,
                      boolean allowTrial) {
    ObjectAllocationMonitor.objectAllocated(getClass());

    this.setTitle(programName + ' ' + version);
    this.setIconImage(ResourceLoader.getInstance().getIcon());
    this.programID = programID;
    this.version = version;
    // Title, icon, programID and version are already set by the time a null image throws.
    if (splashImage == null) {
      throw new IllegalArgumentException("SplashImage cannot be null");
    }
    this.application = application;
    // Closing the window exits the JVM instead of calling splashClosed(QUIT).
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    this.setResizable(false);
    JPanel contents = new JPanel();
    contents.setLayout(new GridBagLayout());
    GridBagConstraints expandConstraints = new GridBagConstraints();
    expandConstraints.fill = GridBagConstraints.BOTH;

    JLabel imageLabel = new JLabel(new ImageIcon(splashImage));
    imageLabel.setBackground(Color.BLACK);
    GUIUtil.addToGridBag(contents, imageLabel, 0, 0, expandConstraints);

    JLabel registrationLabel1;
    if (!License.isLicensed(programID, version)) {
      if (allowTrial) {
        boolean trialExpired = License.originalTrialExpired(programID, version);
        boolean newVersionTrialExpired = License.newVersionExpired(programID, version);
        // add label for trial version information
        if (trialExpired && newVersionTrialExpired) {
          registrationLabel1 = new JLabel("<HTML>The trial period of " +
                programName + " has expired.  <br>" + "You are on day <b>" + License.getTrialDaysUsed(programID) +
                "</b> of your 30 day evaluation period.<br>First version tried was <b>" +
                License.getInstallVersion(programID, version) + "</b>.<br>Please order now to continue using " +
                programName + "</HTML>");
          this.expired = true;
        } else if (trialExpired) {
          registrationLabel1 = new JLabel("<HTML>You original trial period has expired.<br>You may try " +
                "the new version for 5 days.  You are on day <b>" + License.getNewVersionDaysUsed(programID, version) +
                "</b> of the extended trial.<br>" + registrationBenefits + "</HTML>");
          this.expired = false;
        } else {
          registrationLabel1 = new JLabel("<HTML>You are on day <b>" + License.getTrialDaysUsed(programID) +
              "</b> of your 30 day evaluation period.<br>" + registrationBenefits + "</HTML>");
          this.expired = false;
        }
        // When allowTrial is false no trial text is shown, only the buttons.
        GUIUtil.addToGridBag(contents, registrationLabel1, 0, 1, expandConstraints);
      }
        // add buttons for purchasing and entering a key
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());
      int nextRow = 0;

      // order button
      if (orderURL != null) {
        JButton orderButton = new JButton("Order online");
        orderButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            try {
              // Example: short name "App" on trial day 12 gives orderURL followed by
              // "?prog=App&src=splash&days=12".
              BrowserControl.displayURL(orderURL + "?prog=" + programNameShort + "&src=splash" + "&days=" +
                                        License.getTrialDaysUsed(programID));
            } catch (IOException e) {
              // If the browser cannot be opened, the user is shown the URL instead.
              ErrorUtils.showMessage("To order, please visit our online store at " + orderURL);
            }
          }
        });
        GUIUtil.addToGridBag(buttonPanel, orderButton, 1, nextRow++, expandConstraints);
      }

      // continue button
      if (!License.isExpired(programID, version) && allowTrial) {
        JButton continueButton = new JButton("Launch");
        continueButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            application.splashClosed(LAUNCH_APP);
          }
        });

        GUIUtil.addToGridBag(buttonPanel, continueButton, 1, nextRow++, expandConstraints);
      }

      // enter key button
      JButton enterKeyButton = new JButton("Enter Key");
      enterKeyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          LicenseDialog licenseDialog = new LicenseDialog(SplashWindow.this, programName, version, programID);
          licenseDialog.setVisible(true);
          // The app launches only if the license check passes once the key dialog's setVisible
          // call returns.
          if (License.isLicensed(programID, version)) {
            application.splashClosed(LAUNCH_APP);
          }
        }
      });
      GUIUtil.addToGridBag(buttonPanel, enterKeyButton, 1, nextRow++, expandConstraints);

      // quit button
      JButton quitButton = new JButton("Quit");
      quitButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          application.splashClosed(QUIT);
        }
      });
      GUIUtil.addToGridBag(buttonPanel, quitButton, 1, nextRow++, expandConstraints);

      // add button panel on right
      GridBagConstraints buttonConstraints = new GridBagConstraints();
      buttonConstraints.fill = GridBagConstraints.NONE;
      // The button panel spans both the image row and the label row and is pinned to the top.
      buttonConstraints.gridheight = 2;
      buttonConstraints.anchor = GridBagConstraints.NORTH;
      GUIUtil.addToGridBag(contents, buttonPanel, 1, 0, buttonConstraints);
    } else {
      // showNone reads this flag to skip showing the window.
      licensed = true;
      this.expired = false;
      registrationLabel1 = new JLabel("This version is licensed to " + License.getLicensedToName(programID));
      GUIUtil.addToGridBag(contents, registrationLabel1, 0, 1, expandConstraints);

      // create a thread to show delay and then close back to the main application
      SwingWorker worker = new SwingWorker("SplashWindow Close Delay") {
        public Object construct() {
          try {
            // Keeps the licensed splash up for about a second; an interrupt only shortens the
            // delay.
            Thread.sleep(1000);
          } catch (InterruptedException ie) {
          }
          return null;
        }

        public void finished() {
          application.splashClosed(LAUNCH_APP);
        }
      };

      worker.start();
    }
    this.setContentPane(contents);
    this.pack();
    GUIUtil.center(null, this);
  }

  /**
   * <p>Overriding finalize to record deallocation of this object.</p>
   */
  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }

  /**
   * Closes this Frame
   */
  public void close() {
    this.setVisible(false);
    // Only the field is cleared. The button listeners and the close-delay worker captured the
    // constructor argument instead.
    application = null;
    this.dispose();
  }

  /**
   * If licensed, close the splash window without showing
   * otherwise, show the splash window
   */
  public void showNone() {
    // The close-delay worker started in the constructor also calls splashClosed(LAUNCH_APP),
    // independently of this call.
    if (licensed) {
      application.splashClosed(LAUNCH_APP);
      application = null;
    } else {
      show();
    }
  }
}
