package com.Norlarel.CommonDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileIOHostFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Create a Snapshot dialog taking a snapshot of a folder, with snapshots switched on by the
 * test's host frame.
 */
public class SnapshotDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void takesASnapshotOfAFolder() throws Exception {
        FileIOHostFrame.install();
        AbstractFileAdapterManager.setReadSnapshots(true);
        try {
            File temp = folder.getRoot();
            File folder = new File(temp, "photos");
            folder.mkdir();
            Files.write(new File(folder, "a.jpg").toPath(), "a".getBytes(StandardCharsets.US_ASCII));
            Files.write(new File(folder, "b.jpg").toPath(), "b".getBytes(StandardCharsets.US_ASCII));
            final AbstractFileAdapter source = AbstractFileAdapterManager.getFileAdapter(folder.getPath());
            final SnapshotDialog[] dialog = new SnapshotDialog[1];
            SwingUtilities.invokeAndWait(() -> dialog[0] = new SnapshotDialog((JFrame) ApplicationFrame.getApplicationInstance(), source));
            JTextField snapshotName = (JTextField) dialog[0].getControl("Snapshot Name");

            snapshotName.setText(new File(temp, "photos.txt").getPath());
            assertFalse(dialog[0].takeSnapshot(SnapshotDialog.OVERWRITE_NO_PROMPT, false));

            File snapshotFile = new File(temp, "photos." + FileIOHostFrame.SNAPSHOT_EXTENSION);
            snapshotName.setText(snapshotFile.getPath());
            assertTrue(dialog[0].takeSnapshot(SnapshotDialog.OVERWRITE_NO_PROMPT, false));
            dialog[0].waitForSnapshotToFinish(20000);

            assertEquals("Completed", dialog[0].getPropertyValue("Snapshot Status"));
            String saved = new String(Files.readAllBytes(snapshotFile.toPath()), StandardCharsets.US_ASCII);
            assertTrue(saved, saved.contains("name=\"a.jpg\"") && saved.contains("name=\"b.jpg\""));
            assertEquals(AbstractFileAdapterManager.getFileAdapter(temp.getPath()).getFullPath(), AbstractFileAdapterManager.getDefaultSnapshotPath());
        } finally {
            AbstractFileAdapterManager.setReadSnapshots(false);
        }
    }
}
