/*
 * Opens the Create a Snapshot dialog for a fresh "photos" folder and drives its name field and
 * takeSnapshot directly. A name with the wrong extension is refused, a name with the host's
 * snapshot extension is accepted, and once the snapshot finishes its folder becomes the manager's
 * default snapshot path. The host frame is installed first so the file layer can find that
 * extension. The snapshot switch is global manager state, so it is turned back off in a finally
 * block.
 */
package com.Norlarel.CommonDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileIOHostFrame;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Create a Snapshot dialog's own rules, with snapshots switched on by the test's host frame:
 * the snapshot's name must carry the snapshot extension, and a snapshot taken makes its folder
 * the default snapshot folder.
 */
public class SnapshotDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusesOtherExtensionsAndRemembersTheSnapshotFolder() throws Exception {
        FileIOHostFrame.install();
        // This static switch stays set for the whole JVM, which is why the finally block below
        // clears it even when an assertion fails.
        AbstractFileAdapterManager.setReadSnapshots(true);
        try {
            File temp = folder.getRoot();
            final AbstractFileAdapter source = AbstractFileAdapterManager.getFileAdapter(folder.newFolder("photos").getPath());
            final SnapshotDialog[] dialog = new SnapshotDialog[1];
            // The dialog is built on the event dispatch thread, and invokeAndWait blocks until
            // that is done. The one-element array hands the dialog out of the lambda, which can
            // only capture effectively final locals.
            SwingUtilities.invokeAndWait(() -> dialog[0] = new SnapshotDialog((JFrame) ApplicationFrame.getApplicationInstance(), source));
            // The control is found by its label text, and the cast relies on that control being a
            // text field.
            JTextField snapshotName = (JTextField) dialog[0].getControl("Snapshot Name");

            snapshotName.setText(new File(temp, "photos.txt").getPath());
            // With a .txt name, takeSnapshot returns false, so no snapshot is started.
            assertFalse(dialog[0].takeSnapshot(SnapshotDialog.OVERWRITE_NO_PROMPT, false));

            snapshotName.setText(new File(temp, "photos." + FileIOHostFrame.SNAPSHOT_EXTENSION).getPath());
            assertTrue(dialog[0].takeSnapshot(SnapshotDialog.OVERWRITE_NO_PROMPT, false));
            // The default path is checked only after this wait, so the assertion does not race the
            // running snapshot.
            dialog[0].waitForSnapshotToFinish(20000);
            // Both sides are in the manager's path form, because the expected value goes through
            // an adapter's getFullPath rather than the raw File path.
            assertEquals(AbstractFileAdapterManager.getFileAdapter(temp.getPath()).getFullPath(), AbstractFileAdapterManager.getDefaultSnapshotPath());
        } finally {
            AbstractFileAdapterManager.setReadSnapshots(false);
        }
    }
}
