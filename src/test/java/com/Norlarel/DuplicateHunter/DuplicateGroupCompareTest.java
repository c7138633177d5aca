/*
 * Exercises DuplicateGroupList with hand-built DuplicateGroups: getGroup matches a file's keys
 * against the groups already added, sort orders them by the chosen key, and removeFile reaches
 * into a folder group's subgroups. The first two tests need no files on disk. The last one
 * installs the host frame so that it can create a real file adapter.
 */
package com.Norlarel.DuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileIOHostFrame;

import java.io.File;

import org.junit.Test;

/**
 * How CompareUtil decides which group a file joins and the order groups are listed in.
 */
public class DuplicateGroupCompareTest {

    @Test
    public void filesJoinTheGroupWithEqualKeys() {
        DuplicateGroupList groups = new DuplicateGroupList();
        DuplicateGroup txt = new DuplicateGroup("a.txt", 10, 5, null, -1, "txt", null);
        groups.add(txt);

        // The extension ignores case; a missing digest or path matches only a missing one.
        assertSame(txt, groups.getGroup(10, 5, "a.txt", null, -1, "TXT", null));
        // A name that differs only in case finds no group, so the lookup compares the name exactly
        // even though it ignores case for the extension.
        assertNull(groups.getGroup(10, 5, "A.txt", null, -1, "txt", null));
        // A group with no digest does not match a file that has one; the next line checks the same
        // for the path.
        assertNull(groups.getGroup(10, 5, "a.txt", "abc", -1, "txt", null));
        assertNull(groups.getGroup(10, 5, "a.txt", null, -1, "txt", "/x"));

        // indexOf finds a separately built group with the same keys at 0, so the list's equals
        // compares keys, not identity.
        assertEquals(0, groups.indexOf(new DuplicateGroup("a.txt", 10, 5, null, -1, "txt", null)));
        // equals returns false for null and for an object of another type rather than throwing.
        assertFalse(txt.equals(null));
        assertFalse(txt.equals("a.txt"));
    }

    /** Path, extension and name ignore case; the digest does not. */
    @Test
    public void groupsSortByPathExtensionSizeThenDigest() {
        DuplicateGroupList groups = new DuplicateGroupList();
        // The size is beyond int range, so this group sorting last shows that sizes compare as
        // long values.
        DuplicateGroup big = new DuplicateGroup("n", 3000000000L, 1, "b", 0, "TXT", "/B");
        DuplicateGroup small = new DuplicateGroup("n", 20, 1, "b", 0, "TXT", "/B");
        DuplicateGroup upperDigest = new DuplicateGroup("n", 20, 1, "B", 0, "TXT", "/B");
        DuplicateGroup pathA = new DuplicateGroup("n", 99, 1, "b", 0, "TXT", "/a");
        DuplicateGroup noPath = new DuplicateGroup("n", 99, 1, "b", 0, "TXT", null);
        DuplicateGroup doc = new DuplicateGroup("n", 99, 1, "b", 0, "doc", "/B");
        groups.add(big);
        groups.add(small);
        groups.add(upperDigest);
        groups.add(pathA);
        groups.add(noPath);
        groups.add(doc);

        groups.sort(DuplicateGroupList.SORT_BY_SIZE_NAME_CRC, 0);
        // Traced: the null path sorts first, then "/a" before "/B" because case is ignored. Within
        // "/B", "doc" comes before "TXT". Size 20 comes before 3000000000. At size 20, digest "B"
        // comes before "b" because the digest keeps case.
        DuplicateGroup[] expected = {noPath, pathA, doc, upperDigest, small, big};
        for (int i = 0; i < expected.length; i++)
            assertSame("position " + i, expected[i], groups.get(i));
    }

    /** Grouping by path keeps a file's group as a subgroup of its folder's group. */
    @Test
    public void removeFileFindsTheFileInASubgroup() throws Exception {
        FileIOHostFrame.install();
        File folder = new File("docs").getAbsoluteFile();
        AbstractFileAdapter file = AbstractFileAdapterManager.getFileAdapter(new File(folder, "a.txt").getPath());
        DuplicateGroupList groups = new DuplicateGroupList();
        // A folder group for the docs path, into which the file's group is nested below.
        DuplicateGroup folderGroup = new DuplicateGroup(folder.getPath(), false, "docs", 0);
        DuplicateGroup txt = new DuplicateGroup("a.txt", 10, 5, null, -1, "txt", null);
        // The file is added only to the subgroup, so removeFile has to search below the top-level
        // folder group to find it.
        txt.addFile(file);
        folderGroup.addSubGroup(txt);
        groups.add(folderGroup);

        // The call returns true, and the subgroup's count then drops to zero.
        assertTrue(groups.removeFile(file, true));
        assertEquals(0, txt.getNumFiles());
    }
}
