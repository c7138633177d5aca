package com.Norlarel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Norlarel.FileIO.AdvancedFileAdapterFilter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * DOMUtil, SwingWorker, SystemUtil, CGIUtil and BrowserControl as their callers use them.
 */
public class UtilHelpersTest {

    /** A script action whose pass action carries its own details and parameters. */
    @Test
    public void domLookupsSeeDirectChildrenOnly() {
        Element action = DOMUtil.parseFile("<Action><Parameter name=\"a\">1</Parameter>"
            + "<OnPassAction><Action><ActionDetails/><Parameter name=\"b\"/></Action></OnPassAction>"
            + "<Empty></Empty><Text>x <![CDATA[<b>]]> y</Text></Action>").getDocumentElement();

        assertNull(DOMUtil.getFirstElement(action, "ActionDetails"));
        ArrayList parameters = DOMUtil.getChildElementsByTag(action, "Parameter");
        assertEquals(1, parameters.size());
        assertEquals("a", DOMUtil.getAttribute((Element) parameters.get(0), "name"));
        Element inner = DOMUtil.getFirstChildByName(
            DOMUtil.getFirstChildByName(action, "OnPassAction"), "Action");
        assertNotNull(DOMUtil.getFirstElement(inner, "ActionDetails"));
        assertEquals("", DOMUtil.getSimpleElementText(action, "Empty"));
        assertNull(DOMUtil.getSimpleElementText(action, "Missing"));
        assertEquals("x <b> y", DOMUtil.getSimpleElementText(action, "Text"));

        assertNull(DOMUtil.parseFile("<Action><Parameter></Action>"));
        assertTrue(DOMUtil.getLastError(), DOMUtil.getLastError().indexOf("line 1") >= 0);
    }

    /** A filter with no patterns, saved and read back the way sessions do. */
    @Test
    public void filterRoundTripKeepsEmptyPatterns() throws IOException {
        AdvancedFileAdapterFilter filter = new AdvancedFileAdapterFilter();
        filter.setFilter(AdvancedFileAdapterFilter.FILTER_FILES_ONLY,
            AdvancedFileAdapterFilter.EXCLUDE_MATCHING_FILES, "");
        StringWriter text = new StringWriter();
        BufferedWriter writer = new BufferedWriter(text);
        filter.getXML(writer, 1);
        writer.flush();

        AdvancedFileAdapterFilter loaded = new AdvancedFileAdapterFilter();
        loaded.setFilterText("*.tmp");
        loaded.loadSettings(DOMUtil.parseFile(text.toString()).getDocumentElement());
        assertEquals("", loaded.getFilterText());
        assertEquals(AdvancedFileAdapterFilter.EXCLUDE_MATCHING_FILES, loaded.getFilterType());
    }

    /** As SAStartDeletion does: wait on the event thread for a worker that ends in finished(). */
    @Test
    public void joinThreadOnEventThreadRunsFinished() throws Exception {
        final int[] finishedCalls = {0};
        final SwingWorker worker = new SwingWorker("join test") {
            public Object construct() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                return "done";
            }
            public void finished() {
                finishedCalls[0]++;
            }
        };
        final boolean[] finishedAfterJoin = {false};
        final long[] waited = {0};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                long start = System.currentTimeMillis();
                worker.start();
                worker.joinThread(10000);
                waited[0] = System.currentTimeMillis() - start;
                finishedAfterJoin[0] = worker.isFinished();
            }
        });
        assertTrue(finishedAfterJoin[0]);
        assertTrue("waited " + waited[0], waited[0] < 5000);
        assertEquals("done", worker.getValue());
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertEquals(1, finishedCalls[0]);
    }

    /** What FileAdapterNix.createLink runs: ln writes its complaint to standard error. */
    @Test
    public void executeCommandReturnsErrorOutput() throws Exception {
        File dir = Files.createTempDirectory("linkcommand").toFile();
        File link = new File(dir, "removed.txt");
        assertEquals("", SystemUtil.executeCommand(new String[] {"ln", "-s", dir.getPath(), link.getPath()}));
        assertTrue(Files.isSymbolicLink(link.toPath()));

        String output = SystemUtil.executeCommand(
            new String[] {"ln", "-s", dir.getPath(), new File(dir, "missing/removed.txt").getPath()});
        assertTrue(output, output.indexOf("No such file or directory") >= 0);
    }

    @Test
    public void executeCGIPostsFormAndFailsOnHttpError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", (HttpExchange exchange) -> {
            byte[] reply = (exchange.getRequestMethod() + " "
                + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/broken", (HttpExchange exchange) -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List parameters = new ArrayList();
            parameters.add(new CGIParameter("program", "zs DH"));
            parameters.add(new CGIParameter("errorDescription", "a&b=c\u00e9"));
            parameters.add(new CGIParameter("key", null));
            assertEquals("POST program=zs+DH&errorDescription=a%26b%3Dc%C3%A9&key=",
                CGIUtil.executeCGI(base + "/echo", parameters));
            try {
                CGIUtil.executeCGI(base + "/broken", parameters);
                fail("HTTP 500 should throw");
            } catch (IOException expected) {
            }
        } finally {
            server.stop(0);
        }
    }

    /** Run in a second JVM by displayURLRunsXdgOpen, whose PATH it inherits. */
    public static void main(String[] args) {
        try {
            BrowserControl.displayURL(args[0]);
        } catch (IOException e) {
            System.exit(2);
        }
        System.exit(0);
    }

    private int runDisplayURL(String path, File record, String url) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            UtilHelpersTest.class.getName(), url);
        builder.environment().put("PATH", path);
        builder.environment().put("XDG_OPEN_RECORD", record.getPath());
        builder.inheritIO();
        return builder.start().waitFor();
    }

    /** Open in Viewer on Linux: the file URL reaches the desktop opener (stubs/bin/xdg-open). */
    @Test
    public void displayURLRunsXdgOpen() throws Exception {
        File dir = Files.createTempDirectory("browsercontrol").toFile();
        File record = new File(dir, "opened.txt");
        String url = BrowserControl.getFileURL(new File(dir, "a b.txt").getPath());
        assertEquals("file://" + dir.getPath() + "/a%20b.txt", url);

        String stubs = new File(System.getProperty("user.dir"), "stubs/bin").getPath();
        assertEquals(0, runDisplayURL(stubs + File.pathSeparator + System.getenv("PATH"), record, url));
        assertEquals(url + "\n", new String(Files.readAllBytes(record.toPath()), "UTF-8"));

        // With no opener on the PATH the caller gets an IOException.
        assertEquals(2, runDisplayURL(dir.getPath(), record, url));
    }
}
