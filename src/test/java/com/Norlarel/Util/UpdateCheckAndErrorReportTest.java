/*
 * Starts a local update and error-report server on a free loopback port, then starts the full main
 * program against it with its start-up dialog and splash overridden to do nothing. The server
 * settings offer a newer version to one program name and store each submitted report as a
 * properties file in a temporary folder that also holds the program's log. Tests drive the update
 * check and error dialogs only through visible text and buttons. Helpers walk every showing window
 * for components, poll their text every 200 ms and click buttons on the event thread. After each
 * test all showing dialogs are disposed, and the class restores the handler, streams and
 * properties it changed.
 */
package com.Norlarel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.zsDuplicateHunter.zsDuplicateHunterMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import updateserver.UpdateServer;

/**
 * Check for Updates and Report Problem against the update / error-report stand-in on a loopback
 * port, and uncaught event-thread errors reaching the error dialog.
 */
public class UpdateCheckAndErrorReportTest {

    private static UpdateServer server;
    private static Properties settings = new Properties();
    private static File reports;
    private static zsDuplicateHunterMain frame;
    /**
     * Captured at class load, before the program starts, so teardown can put the original streams
     * back.
     */
    private static PrintStream savedOut = System.out, savedErr = System.err;
    private static Thread.UncaughtExceptionHandler savedHandler;
    private static boolean setApplicationDir;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        reports = Files.createTempDirectory("zsreports").toFile();
        // Port 0 lets the server choose a free port; the chosen port is then written back into the
        // settings, so the restart after the stopped-server test binds the same address the
        // program was given.
        settings.setProperty("port", "0");
        settings.setProperty("program", "zsDuplicateHunterStd");
        settings.setProperty("version", "2.31");
        settings.setProperty("downloadURL", "http://127.0.0.1/download/zsDH231");
        settings.setProperty("benefits", "Faster hunts");
        settings.setProperty("newFeatures", "<ul><li>Snapshots</li></ul>");
        settings.setProperty("reports", reports.getPath());
        server = new UpdateServer(settings);
        settings.setProperty("port", Integer.toString(server.getPort()));
        System.setProperty("vendor.server", "http://127.0.0.1:" + server.getPort());
        // Remembers whether this class set the folder, so teardown clears only its own setting.
        setApplicationDir = System.getProperty("application_dir") == null;
        if (setApplicationDir)
            System.setProperty("application_dir", reports.getPath()); // the log goes there
        // Saved before the program starts, so teardown can restore the handler in place before it.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        SwingUtilities.invokeAndWait(() -> frame = new zsDuplicateHunterMain() {
            protected void createDialog() {}
            protected void showSplash() {}
        });
        frame.start(new String[0]);
    }

    @AfterClass
    public static void stopServerAndProgram() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        System.setOut(savedOut);
        System.setErr(savedErr);
        System.clearProperty("vendor.server");
        if (setApplicationDir)
            System.clearProperty("application_dir");
    }

    @After
    public void closeDialogs() throws Exception {
        // Up to 20 passes with 200 ms between them: closing one dialog may be followed by another,
        // so the loop ends only on a pass that finds none.
        for (int i = 0; i < 20; i++) {
            final boolean[] closed = {false};
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing()) { w.dispose(); closed[0] = true; }
            });
            if (!closed[0])
                return;
            Thread.sleep(200);
        }
    }

    @Test
    public void checkNowForAnOlderVersionShowsTheNewVersion() throws Exception {
        // invokeLater rather than invokeAndWait, so a modal dialog opened by the check cannot
        // block this thread.
        SwingUtilities.invokeLater(() -> frame.checkForUpdates(true, false));
        click("Check Now");
        String shown = waitFor("An update for zsDuplicateHunter Standard is currently available.");
        assertTrue(shown, shown.contains("The new version is version 2.31"));
        assertTrue(shown, shown.contains("http://127.0.0.1/download/zsDH231"));
        assertTrue(shown, shown.contains("Faster hunts"));
        assertTrue(shown, shown.contains("<li>Snapshots</li>"));
    }

    @Test
    public void checkForTheNewestVersionSaysNone() throws Exception {
        // Passing the offered version as the current one yields the no-updates message, which
        // still names the program's own version.
        SwingUtilities.invokeLater(() -> frame.checkForUpdates(true, false).checkForUpdate("2.31", true));
        waitFor("There are no updates currently available for zsDuplicateHunter Standard version 2.30");
    }

    @Test
    public void stoppedServerCannotBeContacted() throws Exception {
        // With the server stopped the check cannot connect; finally starts a new server on the
        // saved port so later tests can reach it.
        server.stop();
        try {
            SwingUtilities.invokeLater(() -> frame.checkForUpdates(true, false).checkForUpdate("", true));
            waitFor(ResourceLoader.getMsg("check_for_updates_unable_to_contact_server"));
        } finally {
            server = new UpdateServer(settings);
        }
    }

    @Test
    public void submittedErrorReportArrivesWithItsFields() throws Exception {
        SwingUtilities.invokeLater(() -> ErrorDialog.showException("ReportTest.method", new IOException("diskOnFire")));
        waitFor("diskOnFire");
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Fields are picked by order across all showing windows: first text field the
                // name, second the email, first text area the extra information, as the report's
                // properties confirm below.
                List fields = shown(JTextField.class), areas = shown(JTextArea.class);
                ((JTextField) fields.get(0)).setText("Pat Tester");
                ((JTextField) fields.get(1)).setText("pat@example.org");
                ((JTextArea) areas.get(0)).setText("It happened twice");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click("Submit");
        waitFor(ResourceLoader.getMsg("error_dialog_problem_reported"));

        // Stored reports are files named with a report- prefix; exactly one means only this
        // submission reached the folder.
        File[] stored = reports.listFiles((dir, name) -> name.startsWith("report-"));
        assertEquals(1, stored.length);
        Properties report = new Properties();
        try (InputStream in = new FileInputStream(stored[0])) {
            report.load(in);
        }
        assertEquals("zsDuplicateHunter Standard", report.getProperty("program"));
        assertEquals("2.30", report.getProperty("version"));
        assertEquals("ReportTest.method", report.getProperty("methodName"));
        // The description is the exception's class and message, so it begins with
        // java.io.IOException and ends with the message.
        assertTrue(report.getProperty("errorDescription"), report.getProperty("errorDescription").startsWith("java.io.IOException") && report.getProperty("errorDescription").endsWith("diskOnFire"));
        // The stack trace was captured inside this test method, so the method's name appears in
        // it.
        assertTrue(report.getProperty("stackTrace"), report.getProperty("stackTrace").contains("submittedErrorReportArrivesWithItsFields"));
        assertEquals("pat@example.org", report.getProperty("user_email"));
        assertEquals("Pat Tester", report.getProperty("userName"));
        assertEquals("It happened twice", report.getProperty("additionalInfo"));
        assertEquals(System.getProperty("os.name"), report.getProperty("operatingsystem"));
        // The Java info joins the version and vendor properties with a hyphen.
        assertEquals(System.getProperty("java.version") + '-' + System.getProperty("java.vendor"), report.getProperty("javainfo"));
    }

    @Test
    public void exceptionOnTheEventThreadOpensTheErrorDialog() throws Exception {
        // Nothing catches this inside the task, so the dialog appearing shows that the program's
        // uncaught-exception handling reached the error dialog.
        SwingUtilities.invokeLater(() -> { throw new IllegalStateException("thrownOnTheEventThread"); });
        String shown = waitFor("thrownOnTheEventThread");
        assertTrue(shown, shown.contains("We are sorry, but an unexpected error has occurred in zsDuplicateHunter Standard"));
    }

    @Test
    public void errorDialogChecksForUpdatesUnderTheShortName() throws Exception {
        SwingUtilities.invokeLater(() -> ErrorDialog.showException("UpdateTest.method", new IOException("updateMe")));
        waitFor("updateMe");
        click("Check For Updates");
        // The stand-in offers 2.31 only to the program it serves, zsDuplicateHunterStd.
        waitFor("The new version is version 2.31");
    }

    /**
     * Collects every component of the given type from all showing windows; the walk runs directly
     * when already on the event thread and is otherwise waited for there, so it works from both.
     */
    private static List shown(Class type) throws Exception {
        final List found = new ArrayList();
        Runnable collect = () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    collect(w, type, found);
        };
        if (SwingUtilities.isEventDispatchThread())
            collect.run();
        else
            SwingUtilities.invokeAndWait(collect);
        return found;
    }

    /**
     * Depth-first: each component is added before its children, so the list follows the layout
     * tree.
     */
    private static void collect(Component c, Class type, List found) {
        if (type.isInstance(c))
            found.add(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, found);
    }

    /**
     * Polls up to 100 times at 200 ms, about 20 seconds, joining the text of every showing label,
     * button and text component one per line; it returns that text once it contains expected, or
     * fails with what was last shown.
     */
    private static String waitFor(String expected) throws Exception {
        String text = "";
        for (int i = 0; i < 100; i++) {
            text = "";
            for (Object c : shown(Component.class)) {
                if (c instanceof JLabel) text += ((JLabel) c).getText() + "\n";
                if (c instanceof AbstractButton) text += ((AbstractButton) c).getText() + "\n";
                if (c instanceof JTextComponent) text += ((JTextComponent) c).getText() + "\n";
            }
            if (text.contains(expected))
                return text;
            Thread.sleep(200);
        }
        fail("Never shown: " + expected + "\nShown:\n" + text);
        // fail throws, so this return is never reached; the method still needs it to return a
        // String.
        return text;
    }

    private static void click(String label) throws Exception {
        // Retries for about 20 seconds until a showing button's text equals label exactly; the
        // click is queued with invokeLater so a modal dialog it opens cannot block this thread.
        for (int i = 0; i < 100; i++) {
            for (Object c : shown(AbstractButton.class)) {
                if (label.equals(((AbstractButton) c).getText())) {
                    SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
                    return;
                }
            }
            Thread.sleep(200);
        }
        fail("No button " + label);
    }
}
