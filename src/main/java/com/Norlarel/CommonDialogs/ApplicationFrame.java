package com.Norlarel.CommonDialogs;

import ch.randelshofer.quaqua.QuaquaManager;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.DialogCloseListener;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.HelpUtils;
import com.Norlarel.Util.License;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.SystemUtil;
import com.Norlarel.Util.UpdateDialog;
import com.Norlarel.Util.zsLogger;
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * <p>Title: ApplicationFrame</p>
 * <p/>
 * <p>Description: The ApplicationFrame is the parent frame for the application
 * If your application is a text, image editor or something similar, this is likely
 * to be the parent frame of that program. You'll override this to create the main application
 * frame and create the splash window to show at startup</p>
 * <p/>
 */

public abstract class ApplicationFrame
        extends JFrame
        implements DialogCloseListener {

    protected String programID;

    protected String orderURL;

    protected String orderUpgradeURL = "https://www.vendor.example/store/upgrade.shtml";

    protected String programURL;

    protected String updatesURL = System.getProperty("vendor.server", "http://www.vendor.example") + "/cgi-bin/checkForUpdates.pl";

    protected String reportErrorURL = System.getProperty("vendor.server", "http://www.vendor.example") + "/cgi-bin/reportError.pl";

    protected String feedbackURL = "http://www.vendor.example/support/feedback.shtml";

    protected String submitProblemURL = "http://www.vendor.example/support/submitproblem.shtml";

    /**
     * The full program name
     */
    protected String programName;

    /**
     * The name of the help file - the file will be stored in a filename generated from it
     */
    protected String helpSetName = null;

    /**
     * The short program name
     */
    protected String programNameShort = null;

    /**
     * The program version
     */
    protected String version;

    protected String registrationBenefits;

    protected String programIconName = "icon.gif";

    /**
     * The preferences string for the application
     */
    protected String programPreferencesString;

    /**
     * The preferences string for stuff that's placed in shared files, like the uninstaller
     */
    protected String universalPreferencesString;

    /**
     * <code>commandLineArguments</code> is used by the splash window to feed arguments from the command line.
     */
    protected String[] commandLineArguments;

    /**
     * Whether the fram is shown immediately after the command line is run
     */
    protected boolean showMainWindowAfterCommandLineRuns = true;

    protected boolean customCommandLinePassed = true;

    protected SplashWindow splash;

    protected MemoryMonitorDialog memoryMonitorDialog;

    protected JMenu helpMenu;

    protected int edition = 0;

    protected int max_edition = 0;

    private static final boolean debugCleanupCode = false;

    private static final boolean debugMemoryMonitor = false;

    protected boolean showDiscountDialog = true;

    protected boolean allowTrial = true;

    /**
     * Stores the 1 ApplicationFrame instance.
     */
    private static ApplicationFrame applicationInstance;

    /**
     * Stores the extensions/file types supported by the application.
     */
    protected HashMap extensions = new HashMap();

    /**
     * In this method subclasses should set the following fields:
     * programID
     * orderURL
     * programURL
     * programName
     * programNameShort
     * version
     * helpSetName = short program name
     * programIconName
     * programPreferencesString
     * universalPreferencesString
     */
    protected abstract void initApplicationStrings();

    /**
     * This is used to keep track of the MemoryMonitorDialog
     */
    public void dialogClosed(Object dialogClosed, ArrayList additionalParameters) {
        // Identity comparison: only this frame's own monitor is handled. The listener is removed
        // and the field cleared so showMemoryMonitor() builds a new one next time.
        if (dialogClosed == memoryMonitorDialog) {
            memoryMonitorDialog.setVisible(false);
            memoryMonitorDialog.unload();
            memoryMonitorDialog.removeDialogCloseListener(this);
            memoryMonitorDialog = null;
        }
    }

    /**
     * The ApplicationFrame allows access to the file extensions
     * associated with identifier.
     *
     * @return the extension for identifier
     */
    public String getExtension(String identifier) {
        return (String) extensions.get(identifier);
    }

    /**
     * This lets other pieces communicate with the frame
     *
     * @return the instance of the application frame.
     */
    public static ApplicationFrame getApplicationInstance() {
        return applicationInstance;
    }

    /**
     * This is the node string to use for getting preferences.
     */
    public String getProgramPreferencesString() {
        return programPreferencesString;
    }

    public String getUniversalPreferencesString() {
        return universalPreferencesString;
    }

    public String getUpdatesURL() {
        return updatesURL;
    }

    public String getReportErrorURL() {
        return reportErrorURL;
    }

    /**
     * endOnExit - Determines if we shut down the VM when user exits dialog
     */
    public boolean endOnExit = true;

    public static void initLookAndFeel() {
        try {
            // Must run before any component is created. Decoration applies only to frames made
            // after this call.
            if (SystemUtil.isWindowsPlatform()) {
                JFrame.setDefaultLookAndFeelDecorated(true);
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }

            if (SystemUtil.isMacintoshPlatform()) {
                try {
                    // If Quaqua cannot be set, the failure is only logged and the default look and
                    // feel stays.
                    UIManager.setLookAndFeel(QuaquaManager.getLookAndFeelClassName());
                } catch (Exception ex) {
                    zsLogger.write("Unable to initialize the Quaqua look and feel");
                }
            }
        } catch (Throwable ex) {
            ErrorDialog.showException("ApplicationFrame:initLookAndFeel", ex);
        }
    }


    /**
     * Construct the frame
     */
    public ApplicationFrame() {
        // Set before initApplicationStrings() so subclass code run from it can already reach
        // getApplicationInstance(). Each new frame replaces the stored instance, so the last one
        // constructed wins.
        applicationInstance = this;
        // This runs inside the superclass constructor, before subclass field initializers. A
        // subclass field that has its own initializer will overwrite whatever value this call
        // assigned to it.
        initApplicationStrings();  // classes that extend implement this should configure the strings
        // Must follow initApplicationStrings() because the log file name is built from
        // programNameShort. The programName fallback below comes after this call, so
        // programNameShort has to be set by the subclass to name the log.
        setupDebugging();          // sets up debugging based on currently set strings

        // When no short name is given, the full name is used for the help query strings, the
        // update dialog and the other dialogs.
        if (programNameShort == null) {
            this.programNameShort = this.programName;
        }

        // Now share application strings with other classes
        ResourceLoader.programIconName = programIconName;
        ErrorUtils.setTitle(this.programName);
        ErrorDialog.setDefaultProgramName(programName);
        ErrorDialog.setDefaultProgramNameShort(programNameShort);
        ErrorDialog.setDefaultVersion(getVersion());
        // getPreferences() needs programPreferencesString, so that string must be set in
        // initApplicationStrings().
        ErrorDialog.setDefaultPreferences(getPreferences());
        ErrorDialog.setDefaultProgramID(programID);

        // createHelp() falls back to programName when helpSetName is still null.
        createHelp();
    }

    /**
     * Calling the start() method will invoke the application from the EventThread
     * If you run into problems with your application and invokeLater() you should
     * check to make sure you're calling start() instead of createDialog() at top level
     */
    public void start(final String[] args) {

        // this setproperty call must be made before any exception occurs
        System.setProperty(
                "sun.awt.exception.handler",
                "com.Norlarel.Util.ErrorDialog"
        );
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread t, Throwable e) {
                        new ErrorDialog().handle(e);
                    }
                }
        );

        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        try {
                            commandLineArguments = args;

                            createDialog();

                            showSplash();
                        }
                        catch (Throwable ex) {
                            ErrorDialog.showException("ApplicationFrame:start", ex);
                        }
                    }
                }
        );
    }

    /**
     * Sets up the user interface and initializes the dialog.
     */
    protected void createDialog() {
        setupInterface();
        initializeDialog();
    }

    /**
     * Override to setup your user interface
     */
    protected abstract void setupInterface();

    /**
     * Initialize the dialog with event handlers, icons, etc
     */
    protected void initializeDialog() {
        try {
            // Both name and version are joined with one space, for example "Name 5.0.4".
            setTitle(this.programName + ' ' + this.version);
            setIconImage(ResourceLoader.getInstance().getIcon());

            // Optional if you want the window to do more than exit when closed (or you don't want it to quit)
            addWindowListener(new WindowCloseAdapter(this));
            // Closing is routed only through WindowCloseAdapter to exitProgram(), which lets
            // okToClose() and the save step run first.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            if (SystemUtil.isMacintoshPlatform()) {
                // Setup the OS X menu bar
                new ApplicationFrame.MacApplication(this);
            }
        } catch (Throwable ex) {
            ErrorDialog.showException("ApplicationFrame:initializeDialog", ex);
        }
    }

    /**
     * Displays the splash screen before the main program window is displayed
     */
    protected void showSplash() {
        splash = new SplashWindow(
                ResourceLoader.getInstance().getSplashScreenImage(),
                programName,
                this.getVersion(),
                registrationBenefits,
                ResourceLoader.getInstance().getIcon(),
                programID, orderURL, programNameShort, this, allowTrial
        );

        boolean noSplash = false;

        // Requires commandLineArguments to be non-null. It is an empty array when no arguments are
        // given. The match is a case-insensitive prefix, so "/NOSPLASH" and "/nosplashx" both
        // suppress the splash.
        for (int i = 0; i < commandLineArguments.length; i++) {
            String curArg = commandLineArguments[i].toLowerCase();

            if (curArg.startsWith("/nosplash")) {
                noSplash = true;
            }
        }

        if (noSplash) {
            splash.showNone();
        } else {
            splash.show();
        }
    }

    /**
     * If you decide to customize what happens in a returnCode of 0 in splashClosed()
     * you should call finishInitializationAfterCommandLine()
     *
     * @param returnCode
     */
    public void splashClosed(int returnCode) {
        if (splash != null) {
            splash.close();
            splash = null;
        }

        // a return code of 1 quits the program, anything else continues
        if ((returnCode == 0) || (returnCode != 1)) {
            // Runs /clearprefs before finishInitializationAfterCommandLine() loads the
            // preferences. Cleared settings therefore fall back to the default window size and
            // position. The notes buffer is thrown away.
            doBasicCommandLine(new StringBuffer());

            finishInitializationAfterCommandLine();
        } else {
            // Exits with status 0 without going through exitProgram(), so nothing is saved.
            System.exit(0); // exit the program
        }
    }

    protected void setDefaultFocus() {

    }

    /**
     * This is command line code that us useful for all programs
     *
     * @return whether to continue
     */
    private boolean doBasicCommandLine(StringBuffer notes) {
        // Prefix match: "/cp" also accepts any longer argument starting with it, such as "/cpx".
        for (int i = 0; i < commandLineArguments.length; i++) {
            String curArg = commandLineArguments[i].toLowerCase();

            if (curArg.startsWith("/clearprefs") ||
                    curArg.startsWith("/cp")) {
                try {
                    getPreferences().clear();
                } catch (Exception ex) {
                    zsLogger.write("Unhandled Exception clearing preferences");
                }
            }
        }

        // Always true, so runCommandLine() never stops at this step.
        return true;
    }

    /**
     * Override this method to handle program specific command line arguments.
     *
     * @param notes notes about the command line run
     * @return a thread to join
     */
    protected Thread doCustomCommandLine(StringBuffer notes) {
        return null;
    }

    /**
     * Call this method to set the commandline arguments to be processed
     *
     * @param commandLineArguments the command line arguments
     * @param notes                notes about the command line run
     * @return whether the command line ran without errors
     */
    public boolean runCommandLine(String[] commandLineArguments, StringBuffer notes) {
        this.commandLineArguments = commandLineArguments;

        if (!doBasicCommandLine(notes)) {
            return false;
        }

        // Reset before the custom run so doCustomCommandLine() or its thread can set it to false
        // to report failure.
        customCommandLinePassed = true;

        Thread commandLineThread = doCustomCommandLine(notes);

        // Don't join if we're on the Event Dispatch thread
        if (commandLineThread != null && !SwingUtilities.isEventDispatchThread()) {
            try {
                commandLineThread.join();
            } catch (Exception ex) {
                // Catch exceptions and log
                zsLogger.write("Unexpeced Exception joining commandLineThread in ApplicationFrame.runCommandLine");
            }
        }

        return customCommandLinePassed;
    }

    /**
     * Call this method after doing your custom initialization after the splash window shows
     */
    protected void finishInitializationAfterCommandLine() {
        Preferences prefs = getPreferences();

        // load the preferences
        loadPreferences(prefs);

        // The custom command line runs again here with a throwaway notes buffer. The returned
        // thread is joined, as in runCommandLine(), unless we're on the Event Dispatch thread.
        Thread commandLineThread = doCustomCommandLine(new StringBuffer());
        if (commandLineThread != null && !SwingUtilities.isEventDispatchThread()) {
            try {
                commandLineThread.join();
            } catch (Exception ex) {
                zsLogger.write("Unexpeced Exception joining commandLineThread in ApplicationFrame.finishInitializationAfterCommandLine");
            }
        }

        // Show the program's main window
        if (showMainWindowAfterCommandLineRuns) {
            show();

            // Runs after show() because focus can only go to a component in a visible window.
            setDefaultFocus();        // we're showing the window, so make sure the appropriate widget has the focus

            // If we're licensed, delete uninstall survey file
            if (License.isLicensed(programID, this.getVersion())) {
                // The file is removed only for a licensed copy. A missing file makes delete()
                // return false, and that result is ignored.
                File uninstallSurvey = new File(IOUtil.appendFileToPath(IOUtil.exeDir().toString(), "uninstall.url"));
                uninstallSurvey.delete();
            }

            // Show the tip of the day dialog
            if (prefs.getBoolean("showTipsAtStartup", true)) { // show tips at startup
                TipOfTheDayDialog tipDialog =
                        new TipOfTheDayDialog(
                                this,
                                AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(IOUtil.exeDir().toString(), "tips.dat")),
                                prefs
                        );

                tipDialog.showTipsDialog(true, true);
            }

            // Not forced, so runUpdate() decides whether anything is shown.
            checkForUpdates(false, true);
        }
    }

    /**
     * Setup debugging ... redirect the error stream to a log file
     */
    private void setupDebugging() {
        String logFileName =
                IOUtil.appendFileToPath(
                        IOUtil.logDir().toString(),
                        programNameShort + ".log"
                );

        try {
            // Each run starts a fresh log file and the previous run's output is lost. The stream
            // and zsLogger both append, so neither writes over the other's output.
            new FileOutputStream(logFileName).close();
            System.setErr(
                    new PrintStream(new FileOutputStream(logFileName, true)));

            // all output goes to the same place
            System.setOut(System.err);
        } catch (IOException fnfe) {
            // When the file cannot be opened, System.out is still the original console, so this
            // message goes there.
            System.out.print("Unable to find error log file " + logFileName);
        }

        zsLogger.initLog(logFileName);
    }

    /**
     * Get the preferences for the ApplicationFrame
     *
     * @return the preferences for the ApplicationFrame
     */
    protected Preferences getPreferences() {
        // programPreferencesString is the node path under the user root. It must be set before the
        // first call.
        return Preferences.userRoot().node(programPreferencesString);
    }

    /**
     * Load the settings for the application
     *
     * @param prefs the preferences node to load settings from
     */
    public void loadPreferences(Preferences prefs) {
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = defaultToolkit.getScreenSize();
        Insets screenInsets = defaultToolkit.getScreenInsets(this.getGraphicsConfiguration());

        // The default is the usable screen width, capped at 1024. For example, a 1920 screen with
        // no side insets gives 1024, and a 1000 screen with a 40 left inset gives 960.
        int defaultWidth = Math.min(
                (int) screenSize.getWidth() - screenInsets.left - screenInsets.right,
                1024);
        // The default is the usable height, capped at 768. For example, 1080 minus a 40 taskbar
        // gives 768, and 768 minus 40 gives 728.
        int defaultHeight = Math.min(
                (int) screenSize.getHeight() - screenInsets.top - screenInsets.bottom,
                768);

        setSize(
                prefs.getInt("Main Width", defaultWidth),
                prefs.getInt("Main Height", defaultHeight));

        // Saved positions are used as they are. Without saved values the window opens at the
        // top-left corner.
        int defaultLeft = prefs.getInt("Main Left", 0);
        int defaultTop = prefs.getInt("Main Top", 0);

        setLocation(defaultLeft, defaultTop);

        // Maximized after setSize() so that un-maximizing returns to the saved normal size.
        if (prefs.getBoolean("Maximized", false)) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        StringUtils.loadPreferences();
    }

    /**
     * Save the settings for the application
     *
     * @param prefs the preferences to save
     */
    public void savePreferences(Preferences prefs) {
        try {
            // Only update window size/X,Y if window is not minimized
            if (this.getExtendedState() != JFrame.ICONIFIED) {
                // When maximized, only the flag is stored. The earlier normal size and position
                // are kept for the next un-maximize.
                if (this.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                    prefs.putBoolean("Maximized", true);
                } else {
                    prefs.putBoolean("Maximized", false); // in case we switch back...
                    prefs.putInt("Main Width", this.getWidth());
                    prefs.putInt("Main Height", this.getHeight());
                    prefs.putInt("Main Left", this.getX());
                    prefs.putInt("Main Top", this.getY());
                }
            }

            StringUtils.savePreferences();
        } catch (Throwable ex) {
            ErrorDialog.showException("ApplicationFrame::savePreferences", ex);
        }
    }

    /**
     * Used to check for Updates
     */
    public UpdateDialog checkForUpdates(boolean forceDialogDisplay, boolean showModal) {
        // A null updatesURL turns update checks off. Callers then get null instead of a dialog.
        if (this.updatesURL == null)
            return null;

        Preferences prefs = this.getPreferences();

        UpdateDialog updater =
                new UpdateDialog(
                        this,
                        programName,
                        this.getVersion(),
                        this.programID,
                        this.programNameShort,
                        prefs
                );

        // Forced checks always show the dialog, as from the menu item. Otherwise runUpdate() is
        // used, as at startup.
        if (forceDialogDisplay) {
            updater.showUpdate(showModal);
        } else {
            updater.runUpdate(showModal);
        }

        return updater;
    }

    /**
     * This returns the dotted version of this program such as 5.0.4
     *
     * @return the dotted version of this program such as 5.0.4
     */
    public String getVersion() {
        return version;
    }

    /**
     * Create and load the help menu
     *
     * @return the help menu
     */
    public JMenu getHelpMenu() {
        // Each call builds a new menu and replaces the helpMenu field. unregister() and
        // setEdition() rebuild only the menu from the most recent call.
        helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);

        loadHelpMenu(helpMenu);

        return helpMenu;
    }

    /**
     * Shows the tips dialog
     *
     * @param showModal whether to show the dialog modally or not
     */
    public TipOfTheDayDialog showTipsDialog(boolean showModal) {
        TipOfTheDayDialog tipDialog =
                new TipOfTheDayDialog(
                        this,
                        AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(IOUtil.exeDir().toString(), "tips.dat")),
                        getPreferences()
                );

        tipDialog.showTipsDialog(false, showModal);

        return (tipDialog);
    }

    /**
     * Shows the license
     *
     * @param showModal whether to show the dialog modally or not
     */
    public LicenseDialog showLicenseDialog(boolean showModal) {
        LicenseDialog licenseDialog = new LicenseDialog(this, programName, getVersion(), programID);
        licenseDialog.setModal(showModal);
        licenseDialog.setVisible(true);

        return licenseDialog;
    }

    /**
     * Load the help menu with the appropriate items - this will be called if you
     * decide to register the product and you want to refresh the menu
     *
     * @param helpMenu the help menu
     */
    public void loadHelpMenu(JMenu helpMenu) {
        try {
            if (HelpUtils.isHelpEnabled()) {
                JMenuItem manualMenu = new JMenuItem("Help Manual...", // do not localize
                        ResourceLoader.getInstance().getResourceAsIcon("Help.gif")); // do not localize
                manualMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
                manualMenu.setMnemonic(KeyEvent.VK_M);
                manualMenu.addActionListener(new CSH.DisplayHelpFromSource(HelpUtils.getHelpBroker()));
                helpMenu.add(manualMenu);
            }

            JMenuItem tipsMenu = new JMenuItem("Tips", // do not localize
                    ResourceLoader.getInstance().getResourceAsIcon("Tip.gif")); // do not localize
            tipsMenu.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            showTipsDialog(true);
                        }
                    }
            );
            tipsMenu.setMnemonic(KeyEvent.VK_T);
            helpMenu.add(tipsMenu);

            helpMenu.addSeparator();

            // Purchase items
            if (orderURL != null) {
                // Buy is offered only to unlicensed copies. Upgrade is offered only to licensed
                // copies below max_edition. Both editions default to 0, so no upgrade item appears
                // unless a subclass raises max_edition.
                if (!License.isLicensed(programID, this.version)) {
                    JMenuItem buyNowMenu = new JMenuItem("Buy " + programName + " Now",
                            ResourceLoader.getInstance().getResourceAsIcon("Currency-Notes.gif"));

                    buyNowMenu.addActionListener(
                            new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                    try {
                                        // The query has the form "?prog=<short
                                        // name>&src=help&days=<trial days used>".
                                        BrowserControl.displayURL(orderURL +
                                                "?prog=" + programNameShort +
                                                "&src=help" +
                                                "&days=" + License.getTrialDaysUsed(programID));
                                    } catch (IOException ioe) {
                                        ErrorUtils.showMessage(ResourceLoader.getMsg("application_unable_to_show_order_url", new Object[]{programName}));
                                    } catch (Exception ex) {
                                        // report anything else
                                        ErrorDialog.showException("ApplicationFrame.BuyNowListener.actionPerformed", ex);
                                    }
                                }
                            }
                    );

                    helpMenu.add(buyNowMenu);
                } else if ((edition < max_edition) && (orderUpgradeURL != null)) { // they have a license
                    JMenuItem upgradeMenu = new JMenuItem("Purchase Upgrade for " + programName,
                            ResourceLoader.getInstance().getResourceAsIcon("Currency-Notes.gif"));

                    upgradeMenu.addActionListener(
                            new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                    try {
                                        BrowserControl.displayURL(orderUpgradeURL);
                                    } catch (IOException ioe) {
                                        ErrorUtils.showMessage(ResourceLoader.getMsg("application_unable_to_show_order_url", new Object[]{programName}));
                                    } catch (Exception ex) {
                                        // report anything else
                                        ErrorDialog.showException("ApplicationFrame.BuyNowListener.actionPerformed", ex);
                                    }
                                }
                            }
                    );

                    helpMenu.add(upgradeMenu);
                }
            }

            if (License.isLicensed(programID, this.version)) {
                JMenuItem removeRegistrationMenu = new JMenuItem("Unregister computer",
                        ResourceLoader.getInstance().getResourceAsIcon("Certificate.gif"));

                removeRegistrationMenu.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                unregister();
                            }
                        }
                );

                helpMenu.add(removeRegistrationMenu);
            }

            JMenuItem enterKeyMenu = new JMenuItem("Enter Registration Key",
                    ResourceLoader.getInstance().getResourceAsIcon("Certificate-green.gif"));

            enterKeyMenu.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            showLicenseDialog(true);
                        }
                    }

            );

            enterKeyMenu.setMnemonic(KeyEvent.VK_E);
            helpMenu.add(enterKeyMenu);

            if (updatesURL != null) {
                JMenuItem checkUpdateMenu =
                        new JMenuItem(new CheckUpdateAction(this));
                checkUpdateMenu.setMnemonic(KeyEvent.VK_U);
                helpMenu.add(checkUpdateMenu);
            }

            // A separator is added only when at least one of the two items below follows it.
            if ((feedbackURL != null) || (submitProblemURL != null)) {
                helpMenu.addSeparator();
            }

            if (feedbackURL != null) {
                JMenuItem sendFeedback = new JMenuItem("Send Feedback",
                        ResourceLoader.getInstance().getResourceAsIcon("Letter.gif"));

                sendFeedback.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                try {
                                    BrowserControl.displayURL(feedbackURL +
                                            "?prog=" + programNameShort +
                                            "&os=" + System.getProperty("os.name").replaceAll(" ", "%20")
                                    );
                                } catch (IOException ioe) {
                                    ErrorUtils.showMessage(ResourceLoader.getMsg("application_unable_to_show_feedback_url"));
                                }
                            }
                        }
                );

                helpMenu.add(sendFeedback);
            }

            if (submitProblemURL != null) {
                JMenuItem reportProblem = new JMenuItem("Report Problem",
                        ResourceLoader.getInstance().getResourceAsIcon("Support.gif"));

                reportProblem.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                try {
                                    // The query has the form
                                    // "?prog=..&version=..&os=..&java=<version>-<vendor>", with
                                    // spaces in os and vendor replaced by %20.
                                    BrowserControl.displayURL(submitProblemURL +
                                            "?prog=" + programNameShort +
                                            "&version=" + version +
                                            "&os=" + System.getProperty("os.name").replaceAll(" ", "%20") +
                                            "&java=" + System.getProperty("java.version") +
                                            '-' + System.getProperty("java.vendor").replaceAll(" ", "%20")
                                    );
                                } catch (IOException ioe) {
                                    ErrorUtils.showMessage(ResourceLoader.getMsg("application_unable_to_show_submit_problem_url"));
                                }
                            }
                        }
                );

                helpMenu.add(reportProblem);
            }

            // Don't do this on Mac because it's added to the system Application menu
            if (!SystemUtil.isMacintoshPlatform()) {
                helpMenu.addSeparator();

                JMenuItem aboutMenu = new JMenuItem(
                        new AboutAction(this)
                );

                aboutMenu.setMnemonic(KeyEvent.VK_A);

                helpMenu.add(aboutMenu);
            }

            JMenuItem memoryMonitorMenu = new JMenuItem(
                    new MemoryMonitorAction(this));
            helpMenu.add(memoryMonitorMenu);

            JMenuItem adjustMemoryMenu = new JMenuItem(
                    new AdjustMemoryAction(this)
            );

            helpMenu.add(adjustMemoryMenu);
        }
        catch (Throwable ex) {
            ErrorDialog.showException("ApplicationFrame::getHelpMenu", ex);
        }
    }

    /**
     * Unregister the program
     */
    public void unregister() {
        // Requires getHelpMenu() to have been called first so helpMenu is set. The menu is then
        // rebuilt so it shows the unlicensed items.
        License.unregister(this.programID);

        helpMenu.removeAll();  // remove all items on the menu

        loadHelpMenu(helpMenu); // reload the help menu - will show appropriate items
    }

    /**
     * Set the current program edition
     *
     * @param edition the current program edition
     */
    public void setEdition(int edition) {
        this.edition = edition;

        // Same precondition as unregister(). The rebuild re-evaluates the upgrade item against the
        // new edition.
        helpMenu.removeAll();  // remove all items on the menu

        loadHelpMenu(helpMenu); // reload the help menu - will show appropriate items
    }

    /**
     * This method is invoked when the user uses the OS X application menu
     * to open a file
     *
     * @param fileToOpen the full path to the file
     * @return whether we're able to open the file or not
     */
    public boolean openFile(
            String fileToOpen) {
        return false;
    }

    private static class AdjustMemoryAction extends AbstractAction {
        private final ApplicationFrame frame;

        AdjustMemoryAction(ApplicationFrame frame) {
            this.frame = frame;
            this.putValue(NAME, "Adjust Available Memory...");
            this.putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Volume.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            frame.showAdjustAvailableMemory(true);
        }
    }

    public AdjustMemoryDialog showAdjustAvailableMemory(boolean showModal) {
        AdjustMemoryDialog adjustMemoryDialog = new AdjustMemoryDialog(this);
        adjustMemoryDialog.setModal(showModal);
        adjustMemoryDialog.setVisible(true);

        return adjustMemoryDialog;
    }

    private static class MemoryMonitorAction extends AbstractAction {
        private final ApplicationFrame frame;

        MemoryMonitorAction(ApplicationFrame frame) {
            this.frame = frame;
            this.putValue(NAME, "Memory Monitor...");
            this.putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Chart-Line.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            frame.showMemoryMonitor();
        }
    }

    public MemoryMonitorDialog showMemoryMonitor() {
        // Only one monitor exists at a time. A repeated request just raises the open one.
        if (memoryMonitorDialog == null) {
            // There is no owner frame, so the monitor is independent of the main window.
            // dialogClosed() clears the field so the next request creates a new dialog.
            memoryMonitorDialog = new MemoryMonitorDialog((JFrame) null);
            memoryMonitorDialog.addDialogCloseListener(this, new ArrayList());
            memoryMonitorDialog.setVisible(true);
        } else {
            memoryMonitorDialog.toFront();
        }

        return memoryMonitorDialog;
    }

    private static class AboutAction extends AbstractAction {
        private final ApplicationFrame frame;

        AboutAction(ApplicationFrame frame) {
            this.frame = frame;
            this.putValue(NAME, "About...");
            this.putValue(SMALL_ICON,
                    ResourceLoader.getInstance().getResourceAsIcon("About.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            frame.showAbout(true);
        }
    }

    protected AboutDialog showAbout(boolean showModal) {
        AboutDialog dialog =
                new AboutDialog(this,
                        programID, programName, getVersion(),
                        programURL, orderURL, programNameShort);
        dialog.setModal(showModal);
        dialog.setVisible(true);

        return dialog;
    }

    protected abstract void showOptions();

    private static class CheckUpdateAction extends AbstractAction {
        private final ApplicationFrame frame;

        CheckUpdateAction(ApplicationFrame frame) {
            this.frame = frame;
            this.putValue(NAME, "Check for Updates...");
            this.putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Internet-Connect-2.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            frame.checkForUpdates(true, true);
        }
    }

    protected static class ExitAction extends AbstractAction {
        private final ApplicationFrame frame;

        public ExitAction(ApplicationFrame frame) {
            this.frame = frame;
            this.putValue(NAME, "Exit");
            this.putValue(SMALL_ICON, ResourceLoader.getInstance().getResourceAsIcon("Exit.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            frame.exitProgram();
        }
    }

    /**
     * This class handles the OS X ApplicationFrame menu stuff so that means that
     * some methods have to be called or dispatched
     */
    public static class MacApplication extends Application {
        private final ApplicationFrame frame;

        public MacApplication(ApplicationFrame frame) {
            this.frame = frame;

            // set up the application listener
            try {
                // The preferences item is added and enabled so that choosing it reaches
                // showOptions() through handlePreferences().
                addApplicationListener(new ApplicationHandler(this));
                addPreferencesMenuItem();
                setEnabledPreferencesMenu(true);
            } catch (Exception ex) {
                ErrorDialog.showException("MacApplication::MacApplication", ex);
            }
        }

        /**
         * Set up the ApplicationHandler
         */
        static class ApplicationHandler extends ApplicationAdapter {
            private final MacApplication application;

            ApplicationHandler(MacApplication application) {
                this.application = application;
            }

            /**
             * Exits the program when the application menu's quit is chosen
             *
             * @param event
             */
            public void handleQuit(ApplicationEvent event) {
                try {
                    application.frame.exitProgram();
                } catch (Throwable ex) {
                    ErrorDialog.showException("ApplicationHandler::handleAbout", ex);
                }
            }

            /**
             * This method will just create and show the frame's AboutDialog
             *
             * @param event
             */
            public void handleAbout(ApplicationEvent event) {
                try {
                    AboutDialog dialog =
                            new AboutDialog(application.frame,
                                    application.frame.programID,
                                    application.frame.programName,
                                    application.frame.getVersion(),
                                    application.frame.programURL,
                                    application.frame.orderURL,
                                    application.frame.programNameShort);
                    dialog.setVisible(true);
                    // Marks the event handled so the system does not show its own About box.
                    event.setHandled(true);
                }
                catch (Throwable ex) {
                    ErrorDialog.showException("ApplicationHandler::handleAbout", ex);
                }
            }

            /**
             * This method will dispatch a message to the ApplicationFrame
             * showOptions() method
             *
             * @param event
             */
            public void handlePreferences(ApplicationEvent event) {
                application.frame.showOptions();
            }

            /**
             * This method will dispatch a message to the ApplicationFrame
             * openFile() method
             *
             * @param event
             */
            public void handleOpenFile(ApplicationEvent event) {
                boolean handled = application.frame.openFile(event.getFilename());

                // The event is marked handled only when openFile() accepted the file. The default
                // openFile() returns false.
                if (handled) {
                    event.setHandled(handled);
                }
            }
        }
    }

    private static class WindowCloseAdapter extends WindowAdapter {
        private final ApplicationFrame frame;

        private WindowCloseAdapter(ApplicationFrame frame) {
            this.frame = frame;
        }

        /**
         * The invocation of {@code windowClosing} indicates that the user has
         * attempted to close the ApplicationFrame
         *
         * @param e the window event caused by the closing.
         */
        public void windowClosing(WindowEvent e) {
            try {

                // Removed first so a second close event cannot call exitProgram() again while it
                // is already running.
                frame.removeWindowListener(this);  // remove the window listener

                frame.exitProgram();           // exit the program

                frame.addWindowListener(this);  // restore the listener in case the exit was cancelled
            } catch (Throwable ex) {
                ErrorDialog.showException("WindowCloseAdapter::windowClosing", ex);
            }
        }
    }

    /**
     * okToClose is a final chance to cancel the exit of the application
     * if the return value is true, the exit will continue
     *
     * @return true to exit, otherwise false
     */
    public boolean okToClose() {
        return true;
    }

    /**
     * Stop any worker threads that might be running
     */
    public void stopWorkerThreads() {

    }

    /**
     * This method needs to be called to exit the program ... it takes care of cleaning
     * up after itself and persisting anything it may have in memory
     */
    public void exitProgram() {
        // Stays 0 when an exception occurs before getExitCode() is read.
        int exitCode = 0;
        boolean exitCancelled = false;

        try {
            //
            // 0) see if it's ok to close
            //
            if (!okToClose()) {
                exitCancelled = true;
                return;
            }

            //
            // 1) stop any worker threads
            //
            stopWorkerThreads();

            //
            // 2) persist any settings
            //
            savePreferences(getPreferences());

            //
            // 3) let's clean up after ourselves
            //
            if (endOnExit) {

                // offer the early purchase discount if one is available
                if ((orderURL != null) && (showDiscountDialog)) {
                    // The discount offer is made only on a real exit (endOnExit) and only when an
                    // order URL exists.
                    EarlyPurchaseDialog earlyPurchase =
                            new EarlyPurchaseDialog(
                                    this,
                                    orderURL,
                                    programName,
                                    version,
                                    programID,
                                    programNameShort);

                    if (earlyPurchase.isDiscountAvailable()) {
                        earlyPurchase.show();

                    }
                }

                // close the log
                zsLogger.closeLog();
            }

            // Read before unload() and dispose(), while subclass state is still intact.
            exitCode = getExitCode();

            unload();

            System.gc();

            try {
                dispose();
            } catch (Exception ex) {
                // ignore failures while disposing the frame
            }

            // Five rounds of collection with 100 ms sleeps add about half a second before the VM
            // exits.
            System.gc();
            Thread.currentThread().sleep(100);
            System.gc();
            Thread.currentThread().sleep(100);
            System.gc();
            Thread.currentThread().sleep(100);
            System.gc();
            Thread.currentThread().sleep(100);
            System.gc();
            Thread.currentThread().sleep(100);
        } catch (Throwable ex) {
            ErrorDialog.showException("ApplicationFrame::exitProgram", ex);
        }
        finally {
            // Runs even after an exception has been shown above, ending the VM with the exit code
            // set so far.
            if (endOnExit && !exitCancelled) {
                System.exit(exitCode);
            }
        }
    } // exitProgram

    /**
     * Burn any window panels that I might hang around
     */
    public void unload() {
    }

    protected int getExitCode() {
        return 0;
    }

    /**
     * Initialize the help system from the help set stored in help.jar
     */
    private void createHelp() {
        try {
            String exeDir = IOUtil.helpDir().toString();

            // With no helpSetName, the help set file is <programName>.hs inside help.jar.
            if (helpSetName == null) {
                helpSetName = programName;
            }

            String helpString;

            // Paths without a leading slash get one added. For example, "C:\App\help" becomes
            // "jar:file:/C:\App\help\help.jar!/Name.hs", while "/opt/app/help" becomes
            // "jar:file:/opt/app/help/help.jar!/Name.hs".
            if (exeDir.charAt(0) != '/') {
                helpString = "jar:file:/" + exeDir +
                        File.separator + "help.jar!/" +
                        helpSetName + ".hs";
            } else {
                helpString = "jar:file:" + exeDir +
                        File.separator + "help.jar!/" +
                        helpSetName + ".hs";
            }

            HelpUtils.initialize(helpString);
        } catch (Throwable ex) {
            ErrorDialog.showException("AppllicationFrame:createHelp", ex);
        }
    }

    public void addExitMenuItem(JMenu menu) {
        // macOS supplies Quit in the application menu, which reaches exitProgram() through
        // handleQuit().
        if (!SystemUtil.isMacintoshPlatform()) {
            menu.addSeparator();

            JMenuItem exitMenu = new JMenuItem(
                    new ExitAction(this)
            );

            menu.add(exitMenu);
            exitMenu.setMnemonic(KeyEvent.VK_X);
        }
    }
}
