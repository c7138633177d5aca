/*
 * Builds small real folder trees in a class-wide temp folder, takes snapshots of them with
 * FileAdapterSnapShot, and checks what the snapshot holds. One test saves a snapshot and copies
 * the saved file under a new name, so a fresh adapter loads it from disk. It then walks the live
 * tree and the loaded snapshot side by side with compare. The other test takes a snapshot with a
 * ProgressModel that is already cancelled. Snapshot reading is switched on for the class and off
 * afterwards, after the host frame is installed so that the snapshot extension is known.
 */
package com.Norlarel.FileIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Norlarel.Util.ProgressModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Snapshots of a temp folder tree saved and read back through the file manager.
 */
public class FileAdapterSnapShotEntryTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set in setUp to the class rule's root, so all tests share one folder and each uses its own
     * subfolder name.
     */
    private static File temp;

    @BeforeClass
    public static void setUp() throws Exception {
        FileIOHostFrame.install();
        AbstractFileAdapterManager.setReadSnapshots(true);
        temp = folder.getRoot();
    }

    @AfterClass
    public static void tearDown() {
        AbstractFileAdapterManager.setReadSnapshots(false);
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private static FileAdapterSnapShot snapshotFile(String name) {
        // The cast holds because, with snapshots on and the host installed, the manager gives a
        // FileAdapterSnapShot for a name ending in the snapshot extension.
        return (FileAdapterSnapShot) AbstractFileAdapterManager.getFileAdapter(new File(temp, name + "." + FileIOHostFrame.SNAPSHOT_EXTENSION).getPath());
    }

    @Test
    public void aSavedSnapshotReadsBackLikeTheLiveTree() throws Exception {
        File tree = new File(temp, "tree");
        // mkdirs creates both sub and the empty folder inside it, so the tree includes a folder
        // with no children.
        new File(tree, "sub/empty").mkdirs();
        write(new File(tree, "a.txt"), "one");
        // A name full of punctuation and quotes, and contents holding a CR LF pair, check that
        // unusual names and bytes come back unchanged from the saved file.
        write(new File(tree, "odd & <\"quoted\"> 'name'.txt"), "two\r\nlines");
        write(new File(tree, "sub/b.txt"), "three");
        // A zip inside sub lets compare check that isDirectory(false) and isDirectory(true) differ
        // for it in the snapshot just as they do live.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tree, "sub/z.zip")));
        zip.putNextEntry(new ZipEntry("inner.txt"));
        zip.write("four".getBytes(StandardCharsets.US_ASCII));
        zip.close();
        AbstractFileAdapter live = AbstractFileAdapterManager.getFileAdapter(tree.getPath());

        FileAdapterSnapShot snapshot = snapshotFile("tree");
        snapshot.takeSnapShot(live);
        // save writes tree.snp next to the tree; the copy below reads that file.
        snapshot.save();

        // a second name gives a new snapshot adapter, which loads the saved file
        File copy = new File(temp, "copy." + FileIOHostFrame.SNAPSHOT_EXTENSION);
        Files.copy(new File(temp, "tree." + FileIOHostFrame.SNAPSHOT_EXTENSION).toPath(), copy.toPath());
        FileAdapterSnapShot readBack = snapshotFile("copy");
        // Traced: a.txt and the odd name count 1 each. In sub, b.txt counts 1 and the empty folder
        // adds 0. The zip is walked as a folder, and its inner.txt counts 1, for 4 in all.
        assertEquals(4, compare(live, readBack));

        // a snapshot entry answers from the snapshot only
        AbstractFileAdapter entry = readBack.getChildByDisplayName("a.txt");
        // The entry has no stream of its own, so there is nothing to read from it.
        assertNull(entry.getRawInputStream("test"));
        // Each entry's parent is the snapshot folder entry it was listed under.
        assertEquals(readBack.getChildByDisplayName("sub"), readBack.getChildByDisplayName("sub").getChildByDisplayName("b.txt").getParent());
    }

    // compares the snapshot with the live folder, recursively; returns the number of files
    private static int compare(AbstractFileAdapter live, AbstractFileAdapter snapshot) throws IOException {
        // The live side uses a filtered listing and the snapshot side its plain children; their
        // sizes must match for the walk to line up.
        AbstractFileAdapterList liveChildren = live.getFilteredChildren(true, true, true, false);
        AbstractFileAdapterList snapshotChildren = snapshot.getChildren();
        // The live folder's toString is the failure message, naming the folder whose counts
        // differ.
        assertEquals(live.toString(), liveChildren.size(), snapshotChildren.size());
        int files = 0;
        for (int i = 0; i < liveChildren.size(); i++) {
            AbstractFileAdapter liveChild = liveChildren.get(i);
            // Entries are matched by name, not position, so the two listings may be ordered
            // differently.
            AbstractFileAdapter entry = snapshotChildren.getChildByName(liveChild.getName());
            assertTrue(entry instanceof FileAdapterSnapShotEntry);
            assertEquals(liveChild.getFullPath(), entry.getFullPath());
            assertEquals(liveChild.getDisplayName(), entry.getDisplayName());
            assertEquals(liveChild.getLastModifiedTime(), entry.getLastModifiedTime());
            assertEquals(liveChild.getSize(), entry.getSize());
            assertEquals(liveChild.getAttributeString(), entry.getAttributeString());
            assertEquals(liveChild.isHiddenFile(), entry.isHiddenFile());
            // a zip file is a folder only when zip files are opened
            assertEquals(liveChild.isDirectory(false), entry.isDirectory(false));
            assertEquals(liveChild.isDirectory(true), entry.isDirectory(true));
            // Checksums are compared only for non-folders: CRC methods 0 and 1 and digest methods
            // 0 to 4 inclusive.
            if (!liveChild.isDirectory(false)) {
                assertEquals(liveChild.getCRC(0), entry.getCRC(0));
                assertEquals(liveChild.getCRC(1), entry.getCRC(1));
                for (int method = 0; method <= 4; method++)
                    assertEquals(liveChild.getDigest(method), entry.getDigest(method));
            }
            // Recursion uses isDirectory(true), so a zip's contents are walked and counted, while
            // an empty folder adds 0.
            if (liveChild.isDirectory(true))
                files += compare(liveChild, entry);
            else
                files++;
        }
        return files;
    }

    @Test
    public void aCancelledSnapshotKeepsTheSubtreeItWasIn() throws Exception {
        File tree = new File(temp, "cancel");
        new File(tree, "one").mkdirs();
        new File(tree, "two").mkdirs();
        for (int i = 0; i < 2; i++) {
            write(new File(tree, "one/" + i), "x");
            write(new File(tree, "two/" + i), "y");
        }
        // The progress is cancelled before the snapshot even starts.
        ProgressModel progress = new ProgressModel(100);
        progress.setCancelled(true);

        FileAdapterSnapShot snapshot = snapshotFile("cancel");
        snapshot.takeSnapShot(AbstractFileAdapterManager.getFileAdapter(tree.getPath()), progress);

        // One of the two folders is kept even though cancelling came first, so the check runs
        // after an entry is taken, not before the first.
        assertEquals(1, snapshot.getChildren().size());
        // inside that subtree the check comes after its first entry too
        assertEquals(1, snapshot.getChild(0).getChildren().size());
    }
}
