package com.Norlarel.FileIO;

import com.Norlarel.CommonDialogs.ApplicationFrame;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Test host for the file library: an application frame that registers a "snapshot" extension, as
 * a program that switches snapshots on would. The file layer asks the application frame for it.
 */
public class FileIOHostFrame extends ApplicationFrame {
    public static final String SNAPSHOT_EXTENSION = "snp";

    private FileIOHostFrame() {
        super();
        extensions.put("snapshot", SNAPSHOT_EXTENSION);
    }

    protected void initApplicationStrings() {
        programID = "FileIOTest";
        programName = "FileIO Test Host";
        programNameShort = "FileIOTestHost";
        version = "1.0";
        programPreferencesString = "norlarel/FileIOTestHost";
        universalPreferencesString = "norlarel";
    }

    protected void setupInterface() {
    }

    protected void showOptions() {
    }

    /**
     * Makes a host frame the application instance (its log goes to a temp folder, console output
     * is kept). AbstractFileAdapterManager caches the extension of the frame it met first, which
     * may be another test's frame in a shared JVM, so that cache is cleared.
     */
    public static synchronized void install() throws Exception {
        if (!(getApplicationInstance() instanceof FileIOHostFrame)) {
            PrintStream out = System.out;
            PrintStream err = System.err;
            String applicationDir = System.getProperty("application_dir");
            System.setProperty("application_dir", Files.createTempDirectory("fileiohost").toString());
            try {
                new FileIOHostFrame();
            } finally {
                if (applicationDir == null)
                    System.clearProperty("application_dir");
                else
                    System.setProperty("application_dir", applicationDir);
                System.setOut(out);
                System.setErr(err);
            }
        }
        Field cachedExtension = AbstractFileAdapterManager.class.getDeclaredField("snapshotExtension");
        cachedExtension.setAccessible(true);
        cachedExtension.set(null, null);
    }
}
