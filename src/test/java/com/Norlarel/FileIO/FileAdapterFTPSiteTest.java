package com.Norlarel.FileIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP sites against an Apache FtpServer on a loopback port, serving a temp folder.
 */
public class FileAdapterFTPSiteTest {
    private static FtpServer server;
    private static int port;
    private static File home;

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        FileIOHostFrame.install();
        // The home folder lives under the class rule's temp folder, so it is removed after the
        // class.
        home = temp.newFolder("ftphome");
        write(new File(home, "a.txt"), "alpha");
        write(new File(home, "b.txt"), "bravo");
        // The folder is made before c.txt is written, because Files.write does not create missing
        // parent folders.
        new File(home, "sub").mkdir();
        write(new File(home, "sub/c.txt"), "charlie");

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 asks the system for any free port; the real port is read back after start.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        // Passwords are stored and compared as plain text, so "secret" is the password the site
        // sends.
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        serverFactory.setUserManager(userManagerFactory.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        List authorities = new ArrayList();
        // Write permission lets the user upload, which saveContents needs.
        authorities.add(new WritePermission());
        user.setAuthorities((List<Authority>) authorities);
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
        // The port is read only after start, because with port 0 it is known only once the
        // listener has bound.
        port = serverFactory.getListener("default").getPort();
    }

    @AfterClass
    public static void stopServer() {
        // server stays null if startServer failed before creating it.
        if (server != null) server.stop();
    }

    private static void write(File file, String text) throws IOException {
        // With US-ASCII one character is one byte, so "alpha" has size 5, matching the getSize
        // check.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private FileAdapterFTPSite newSite(String password) {
        // Each call builds a new site on the loopback address with the class's port; only the
        // password varies between tests.
        return new FileAdapterFTPSite("127.0.0.1", "127.0.0.1", "tester", password, true, port);
    }

    @Test
    public void listsReadsAndWritesTheSiteThroughItsEntries() throws Exception {
        FileAdapterFTPSite site = newSite("secret");
        try {
            // The three children are a.txt, b.txt and the folder sub.
            assertEquals(3, site.getChildren().size());
            AbstractFileAdapter a = site.getChildByDisplayName("a.txt");
            // The full path carries the user name but neither the password nor the port.
            assertEquals("ftp://tester@127.0.0.1/a.txt", a.getFullPath());
            assertTrue(a.isFile(false));
            assertEquals(5, a.getSize());
            assertEquals(site, a.getParent());
            assertEquals("alpha", a.getContents());

            a.saveContents("written back");
            // The upload is checked by reading the file straight from the server's home folder on
            // disk.
            assertEquals("written back", new String(Files.readAllBytes(new File(home, "a.txt").toPath()), StandardCharsets.US_ASCII));

            AbstractFileAdapter sub = site.getChildByDisplayName("sub");
            assertTrue(sub.isDirectory(false));
            AbstractFileAdapter c = sub.getChildByDisplayName("c.txt");
            // A nested entry's path adds the folder name to the site's path.
            assertEquals("ftp://tester@127.0.0.1/sub/c.txt", c.getFullPath());
            assertEquals("charlie", c.getContents());

            // a changed mode drops the connection; the next transfer reconnects in active mode
            site.setUsePassiveMode(false);
            assertEquals("bravo", site.getChildByDisplayName("b.txt").getContents());
        } finally {
            site.unload();
        }
    }

    @Test
    public void aWrongPasswordEndsInTheCallersErrorPaths() throws Exception {
        FileAdapterFTPSite site = newSite("wrong");
        // the manager's path walk logs the failed listing and finds nothing
        assertNull(AbstractFileAdapterManager.getFileAdapter(new String[] {"a.txt"}, site, true));
        try {
            // Listing directly, without the manager, throws IOException rather than returning an
            // empty list.
            site.getChildren();
            fail("listing with a wrong password");
        } catch (IOException expected) {
        }

        // entries listed before the password changed can no longer read or write
        FileAdapterFTPSite site2 = newSite("secret");
        // b.txt is listed while the password is still right, so the entry exists before the
        // change.
        AbstractFileAdapter b = site2.getChildByDisplayName("b.txt");
        site2.setPassword("wrong");
        // Reading fails by returning null, while saving fails by throwing.
        assertNull(b.getRawInputStream("test"));
        try {
            b.saveContents("lost");
            fail("saving with a wrong password");
        } catch (IOException expected) {
        }
        site2.unload();
    }
}
