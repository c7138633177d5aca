package com.Norlarel.Util;

import com.Norlarel.CommonDialogs.ApplicationFrame;
import com.Norlarel.Resources.ResourceLoader;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This dialog is shown when an error occurs and allows the user to submit the error to the website.
 */
public class ErrorDialog extends JDialog {
    /**
     * These defaults are shared by every dialog in the process. The two-argument showException and
     * handle use the name and version, and the update button passes all five to UpdateDialog.
     */
    private static String defaultProgramName = "Acme Apps";
    private static String defaultProgramID = "";
    private static String defaultVersion = "Unknown";
    private static String defaultProgramNameShort = "";
    private static Preferences defaultPrefs = null;

    private String errorMessage;
    private String stackTrace;
    private String methodName;
    private String program;
    private String version;
    private JTextField userName;
    private JTextField userEmail;
    private JTextArea additionalInfo;
    private JTextArea fullDescription;

    private boolean centerOnScreen = false;

    /**
     * This flag is set by showDialog and never cleared in this class. Dialogs shown directly with
     * setVisible neither check nor set it.
     */
    private static boolean errorShowing = false;
    /**
     * Only the two showException methods read this flag. Constructing a dialog directly does not
     * consult it.
     */
    public static boolean ignoreAllErrors = false; // When true, all errors are logged only.

    /**
     * Default program name is used whenever another value isn't specified.
     * @param defaultProgramName The default program name.
     */
    public static void setDefaultProgramName(String defaultProgramName)
    {
        ErrorDialog.defaultProgramName = defaultProgramName;
    }

    /**
     * Default program name short is used whenever another value isn't specified.
     * @param defaultProgramNameShort The default short program name.
     */
    public static void setDefaultProgramNameShort(String defaultProgramNameShort) {
        ErrorDialog.defaultProgramNameShort = defaultProgramNameShort;
    }


    /**
     * Default program ID is a value used internally.  It is passed to the update dialog.
     * @param defaultProgramID Identifier of the program.
     */
    public static void setDefaultProgramID(String defaultProgramID) {
        ErrorDialog.defaultProgramID = defaultProgramID;
    }

    /**
     * Sets the default preferences to use.  They are passed to the update dialog.
     *
     * @param defaultPrefs Preferences object to use when an alternative isn't defined.
     */
    public static void setDefaultPreferences(Preferences defaultPrefs) {
        ErrorDialog.defaultPrefs = defaultPrefs;
    }

    /**
     * Default version is used whenever another value isn't specified.
     * @param defaultVersion The default version.
     */
    public static void setDefaultVersion(String defaultVersion)
    {
        ErrorDialog.defaultVersion = defaultVersion;
    }

    /**
     * This method makes sure to call setVisible from the event thread.  Only the first dialog
     * passed to this method is shown.
     * @param dialog JDialog to display.  The dialog is modal and will block access to all other windows.
     */
    private static void showDialog(final ErrorDialog dialog)
    {
        // Only the first dialog to reach this point is shown. The flag is set before setVisible so
        // that calls made while the modal loop runs are skipped.
        if (!errorShowing)
        {
            errorShowing = true; // We now have a modal dialog.  Later dialogs passed here are not shown.
            // invokeAndWait throws when called on the event thread, so here the dialog is shown
            // directly. setVisible on a modal dialog blocks until the dialog is closed.
            if (SwingUtilities.isEventDispatchThread())
            {
                dialog.setModal(true); // We don't want to let the user continue once an error occurs.
                dialog.setVisible(true);
            } else
            {
                try {
                    // invokeAndWait keeps the failing thread paused until the user closes the
                    // dialog.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            dialog.setModal(true); // We don't want to let the user continue once an error occurs.
                            dialog.setVisible(true);
                        }
                    });
                } catch (Exception e) {
                    // Interruption or a failure inside run is only logged, so the error path does
                    // not raise a second error.
                    zsLogger.writeError("Unexcpected error in ErrorDialog.showDialog", e);
                }
            }
        }
    }

    /**
     * A new dialog is built from the static defaults, with "Unknown" as the method name. None of
     * this instance's fields are used.
     */
    public void handle(Throwable t) {
        ErrorDialog.showException(ErrorDialog.defaultProgramName, ErrorDialog.defaultVersion, "Unknown", t);
    }

    /**
     * This method is invoked by error handlers when an error occurs.  When called from another thread,
     * the dialog is shown on the event thread.  The dialog is displayed with the default program
     * name and version.<br>
     * <br>
     * If the client has disabled error handling then the error is logged and not displayed.
     *
     * @param methodName Shown in the full description and sent with the report.  This is usually the
     * minimal stack trace showing the originating location of the error.
     * @param e Throwable containing the error information.
     */
    public static void showException(String methodName, Throwable e)
    {
        if (ErrorDialog.ignoreAllErrors)
        {
            ErrorDialog.logError(methodName, e); // We still log errors when they are not shown.
            return;
        }
        // On the event thread the dialog is shown with setVisible, bypassing showDialog and its
        // errorShowing check.
        if (SwingUtilities.isEventDispatchThread())
        {
            ErrorDialog error = new ErrorDialog(defaultProgramName, defaultVersion, methodName, e);
            error.setVisible(true);
        }
        else // Error occurred in another Thread.
        {
            // showDialog blocks this thread until the dialog closes. It returns at once if an
            // earlier dialog already went through showDialog.
            ErrorDialog error = new ErrorDialog(defaultProgramName, defaultVersion, methodName, e);
            ErrorDialog.showDialog(error);
        }
    }

    /**
     * This method is invoked by error handlers when an error occurs.  When called from another thread,
     * the dialog is created and shown later on the event thread.
     * The dialog is displayed with the specified program name and version.<br>
     * <br>
     * If the client has disabled error handling then the error is logged and not displayed.
     *
     * @param methodName Shown in the full description and sent with the report.  This is usually the
     * minimal stack trace showing the originating location of the error.
     * @param program Name of the client program.  It is shown in the title and sent with the report.
     * @param version Sent with the report.
     * @param e Throwable containing the error information.
     */
    public static void showException(final String program, final String version, final String methodName, final Throwable e)
    {
        if (ErrorDialog.ignoreAllErrors)
        {
            ErrorDialog.logError(methodName, e); // We still log errors when they are not shown.
            return;
        }
        if (SwingUtilities.isEventDispatchThread())
        {
            ErrorDialog error = new ErrorDialog(program, version, methodName, e);
            error.setVisible(true);
        }
        else // Error occurred in another Thread.
        {
            // Unlike the two-argument form, this one does not wait. The dialog is built and shown
            // later on the event thread, and the caller continues immediately.
            Runnable worker = new Runnable()
                              {
                                  public void run()
                                  {
                                      ErrorDialog error = new ErrorDialog(program, version, methodName, e);
                                      // This runs on the event thread, so showDialog takes its
                                      // direct branch.
                                      ErrorDialog.showDialog(error);
                                  }
                              };

            SwingUtilities.invokeLater(worker);
        }
    }

    /**
     * Logs the same lines the owner-less constructor logs, without building a dialog. e must be
     * non-null. For example, an IOException with message "x" logs "java.io.IOException = x"
     * followed by every stack frame.
     */
    public static void logError(String methodName, Throwable e)
    {
        String errorMessage = "";
        if (e.getMessage() != null)
            errorMessage = e.getClass().getName() + " = " + e.getMessage();
        else
            errorMessage = e.getClass().getName();
        zsLogger.write(errorMessage + StringUtils.lineSeparator);
        // A depth of -1 writes every frame.
        zsLogger.write(ErrorUtils.getStackTraceAsString(e, -1));
    }

    /*
     *  Creates the dialog, logs the error and centers the dialog on the screen.
     */
    public ErrorDialog(String program, String version, String methodName, Throwable e)
    {
        // This dialog has no owner window, so centerOnScreen is set below and setupInterface
        // centres it on the screen.
        this.setTitle(ResourceLoader.getMsg("error_dialog_title", new Object[]{program}));
        this.setModal(true);

        // Only this constructor accepts a null throwable. In that case the message comes from
        // resources, the stack trace is empty, and nothing is logged.
        if (e != null)
        {
            if (e.getMessage() != null)
                errorMessage = e.getClass().getName() + " = " + e.getMessage();
            else
                errorMessage = e.getClass().getName();
            zsLogger.write(errorMessage + StringUtils.lineSeparator);
            stackTrace = ErrorUtils.getStackTraceAsString(e, -1);
            zsLogger.write(stackTrace);
        }
        else
        {
            errorMessage = ResourceLoader.getMsg("error_dialog_null_error");
            stackTrace = "";
        }
        this.methodName = methodName;
        this.program = program;
        this.version = version;
        // This must be set before setupInterface, which reads it to choose between centring on the
        // screen and centring on the owner.
        centerOnScreen = true;

        setupInterface();
        // Every constructor reports the allocation. finalize reports the matching deallocation.
        ObjectAllocationMonitor.objectAllocated(this.getClass());
    }

    /**
     * The deallocation is counted only if the garbage collector finalizes the dialog, which may
     * happen late or never.
     */
    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }

    /**
     * Constructor creating an empty dialog with no parameters.
     */

    public ErrorDialog()
    {
        // This builds no interface and leaves every field null.
        ObjectAllocationMonitor.objectAllocated(this.getClass());
    }

    /**
     * Constructor creating a dialog based on the Java Component second paremeter
     *
     * @param owner Frame that this dialog is based on.  <B>Note:</B> This is not the program that encountered the error.
     * If your owner object isn't a Frame then use another form of the same constructor.
     * @param program Name of program which encountered the error.
     * @param version Version of program which encountered the error.
     * @param methodName Name of the method in which the error occured.   If an exception is tossed farther up in the
     * chain the original method name is still presented here as the method where the error exists.
     * @param e Error information.  All the description information comes from this object.
     */
    public ErrorDialog(Frame owner, String program, String version, String methodName, Throwable e)
    {
        // e must be non-null here. The error is not logged, the raw getMessage value (possibly
        // null) is used as the message, and centerOnScreen stays false.
        super(owner, ResourceLoader.getMsg("error_dialog_title", new Object[]{program}), true);

        errorMessage = e.getMessage();
        stackTrace = ErrorUtils.getStackTraceAsString(e, -1);
        this.methodName = methodName;
        this.program = program;
        this.version = version;

        setupInterface();
        ObjectAllocationMonitor.objectAllocated(this.getClass());
    }

    /**
     * Constructor creating a dialog based on the Java Component second paremeter
     *
     * @param owner Dialog that this dialog is based on.  <B>Note:</B> This is not the program that encountered the error.
     * If you the owner object isn't a Dialog then use another form of the same constructor.
     * @param program Name of program which encountered the error.
     * @param version Version of program which encountered the error.
     * @param methodName Name of the method in which the error occured.   If an exception is tossed farther up in the
     * chain the original method name is still presented here as the method where the error exists.
     * @param e Error information.  All the description information comes from this object.
     */
    public ErrorDialog(Dialog owner, String program, String version, String methodName, Throwable e)
    {
        // This behaves the same as the Frame-owner constructor, but with a Dialog owner.
        super(owner, ResourceLoader.getMsg("error_dialog_title", new Object[]{program}), true);

        errorMessage = e.getMessage();
        stackTrace = ErrorUtils.getStackTraceAsString(e, -1);
        this.methodName = methodName;
        this.program = program;
        this.version = version;

        setupInterface();
        ObjectAllocationMonitor.objectAllocated(this.getClass());
    }

    /**
     * This method creates the GUI for this dialog.  It is called from the constructors.
     */
    private void setupInterface()
    {
        JPanel contents = new JPanel();
        contents.setLayout(new GridBagLayout());

        // One constraints object is reused for every cell. GridBagLayout copies constraints when a
        // component is added, so later changes do not alter cells already placed.
        GridBagConstraints fillconstraints = new GridBagConstraints();
        fillconstraints.fill=GridBagConstraints.BOTH;
        fillconstraints.weightx=1.0;
        fillconstraints.weighty=1.0;
        // Text rows span columns 0 and 1. Column 2 holds the buttons in rows 0 to 3.
        fillconstraints.gridwidth=2;

        GUIUtil.addLabelToGridBag(contents, "We are sorry, but an unexpected error has occurred in " + program, 0, 0, fillconstraints);
        // The message is escaped before it is wrapped in html, so characters such as < are shown
        // literally. This overwrites the field, so the full description and the submitted
        // errorDescription carry the escaped text too.
        errorMessage = StringUtils.replaceHTMLcharacters(errorMessage);
        String errorText = "<html>Description: " + errorMessage + "</html>";
        GUIUtil.addLabelToGridBag(contents, errorText , 0, 1, fillconstraints);
        GUIUtil.addLabelToGridBag(contents, "To help us improve " + program + ", please submit this to our website.", 0, 2, fillconstraints);
        GUIUtil.addLabelToGridBag(contents, "Please enter your name and e-mail address so we can help resolve this issue.", 0, 3, fillconstraints);

        // In the name and e-mail rows, the label in column 0 takes no extra width and the field in
        // column 1 takes all of it.
        fillconstraints.gridwidth=1;
        fillconstraints.weightx=0.0;
        GUIUtil.addLabelToGridBag(contents, "Name (optional): ", 0, 4, fillconstraints);
        fillconstraints.weightx=1.0;
        userName = new JTextField();
        GUIUtil.addToGridBag(contents, userName, 1, 4, fillconstraints);

        fillconstraints.gridwidth=1;
        fillconstraints.weightx=0.0;
        GUIUtil.addLabelToGridBag(contents, "e-Mail (optional): ", 0, 5, fillconstraints);
        fillconstraints.weightx=1.0;
        userEmail = new JTextField();
        GUIUtil.addToGridBag(contents, userEmail, 1, 5, fillconstraints);

        fillconstraints.gridwidth=2;
        fillconstraints.weightx=1.0;
        GUIUtil.addLabelToGridBag(contents, "Additional Information: ", 0, 6, fillconstraints);
        additionalInfo = new JTextArea();
        additionalInfo.setRows(5);
        GUIUtil.addToGridBagInScrollPane(contents, additionalInfo, 0, 7, fillconstraints);

        fillconstraints.gridwidth=2;
        fillconstraints.weightx=1.0;
        GUIUtil.addLabelToGridBag(contents, "Full Description: ", 0, 8, fillconstraints);
        // String concatenation prints "null" for any part that is null.
        String fullDescriptionText = methodName + StringUtils.lineSeparator + errorMessage + StringUtils.lineSeparator + stackTrace;
        fullDescription = new JTextArea(fullDescriptionText);
        fullDescription.setRows(5);
        fullDescription.setColumns(40);
        GUIUtil.addToGridBagInScrollPane(contents, fullDescription, 0, 9, fillconstraints);

        // Buttons stretch only horizontally and take no extra width. The other settings above
        // still apply to them.
        fillconstraints.fill=GridBagConstraints.HORIZONTAL;
        fillconstraints.weightx=0.0;
        JButton submitButton = new JButton("Submit");
        ActionListener submitAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doSubmit();
            }
        };
        submitButton.addActionListener(submitAction);
        GUIUtil.addToGridBag(contents, submitButton, 2, 0, fillconstraints);

        // The update button appears only when the application frame has an updates URL. It uses
        // the static defaults, not this dialog's program and version.
        if (ApplicationFrame.getApplicationInstance().getUpdatesURL() != null) {
            JButton checkUpdatesButton = new JButton("Check For Updates");
            ActionListener checkUpdatesAction = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    UpdateDialog updater = new UpdateDialog(ErrorDialog.this, ErrorDialog.defaultProgramName, ErrorDialog.defaultVersion, ErrorDialog.defaultProgramID, ErrorDialog.defaultProgramNameShort, ErrorDialog.defaultPrefs);
                    updater.checkForUpdate(ErrorDialog.defaultVersion, true);
                }
            };
            checkUpdatesButton.addActionListener(checkUpdatesAction);
            GUIUtil.addToGridBag(contents, checkUpdatesButton, 2, 1, fillconstraints);
        }

        JButton ignoreButton = new JButton("Ignore");
        ActionListener ignoreAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doIgnore();
            }
        };
        ignoreButton.addActionListener(ignoreAction);
        GUIUtil.addToGridBag(contents, ignoreButton, 2, 2, fillconstraints);

        JButton closeButton = new JButton("Close");
        ActionListener closeAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The log is closed before System.exit, which ends the whole process with status
                // -1, not just this dialog.
                zsLogger.closeLog();

                System.exit(-1);
            }
        };
        closeButton.addActionListener(closeAction);
        GUIUtil.addToGridBag(contents, closeButton, 2, 3, fillconstraints);

        this.getContentPane().add(contents);
        // pack must run before centring, because center reads the packed bounds.
        this.pack();
        this.setResizable(false);

        // Owner-less dialogs centre on the screen. The others centre on their owner, or on the
        // screen when the owner is missing or not visible.
        if (centerOnScreen)
            GUIUtil.center(null, this);
        else
            GUIUtil.center(super.getOwner(), this);
    }

    /**
     * This method is invoked by the dialog when the user clicks on the Ignore button.
     * It closes the dialog.
     */
    private void doIgnore()
    {
        // This closes only this dialog. The program keeps running, and errorShowing stays as it
        // was.
        this.dispose();
    }

    /**
     * This method is invoked by the dialog when the user clicks on the Submit button.
     * It sends the error to the report URL through a CGI request.  Display a message depending
     * upon if the error was submitted successfully.
     */
    private void doSubmit()
    {
        try
        {
            // This runs on the event thread from the button, so the interface is blocked while the
            // request runs. The wait cursor is the only feedback.
            Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
            this.setCursor(hourglassCursor);
            // The parameter names are the keys the report URL receives. Renaming any of them
            // changes the report. Empty name, e-mail and additional-information fields are sent as
            // empty strings.
            ArrayList<CGIParameter> parameters = new ArrayList<CGIParameter>();
            CGIParameter programParam = new CGIParameter("program", program);
            parameters.add(programParam);
            CGIParameter versionParam = new CGIParameter("version", version);
            parameters.add(versionParam);
            CGIParameter methodNameParam = new CGIParameter("methodName", methodName);
            parameters.add(methodNameParam);
            CGIParameter errorDescriptionParam = new CGIParameter("errorDescription", errorMessage);
            parameters.add(errorDescriptionParam);
            CGIParameter stackTraceParam = new CGIParameter("stackTrace", stackTrace);
            parameters.add(stackTraceParam);
            CGIParameter user_emailParam = new CGIParameter("user_email", userEmail.getText());
            parameters.add(user_emailParam);
            CGIParameter userNameParam = new CGIParameter("userName", userName.getText());
            parameters.add(userNameParam);
            CGIParameter additionalInforParam = new CGIParameter("additionalInfo", additionalInfo.getText());
            parameters.add(additionalInforParam);
            CGIParameter OSParam = new CGIParameter("operatingsystem", System.getProperty("os.name"));
            parameters.add(OSParam);
            // The Java version and vendor are joined by a single hyphen.
            CGIParameter JavaParam = new CGIParameter("javainfo", System.getProperty("java.version") + '-' + System.getProperty("java.vendor"));
            parameters.add(JavaParam);
            String reportErrorURL = ApplicationFrame.getApplicationInstance().getReportErrorURL();
            String results;
            if (reportErrorURL == null)
                results = "";
            else
                CGIUtil.executeCGI(reportErrorURL, parameters);
        } catch (IOException e) {
            // The cursor is restored here because the return skips the reset below.
            Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
            this.setCursor(normalCursor);
            ErrorUtils.showMessage(ResourceLoader.getMsg("error_dialog_unable_to_connect"));

            return;
        }
        // The response of the CGI program is not checked.
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(normalCursor);
        ErrorUtils.showMessage(ResourceLoader.getMsg("error_dialog_problem_reported"));
    }
}
