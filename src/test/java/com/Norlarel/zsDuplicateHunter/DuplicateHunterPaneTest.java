/*
 * Creates the program's frame once, using a copy of the shipped option sets as its application
 * folder. Before each test it builds an edition 1 pane on a fresh search folder holding two
 * duplicate pairs and one unique file. Tests hunt through the pane, run deletion and ignore
 * actions on selected rows, write CSV, XML and HTML outputs and sessions, and read them back. Work
 * on the pane runs on the event thread through HuntTest.onEdt, while waits for hunts, deletion
 * threads and written files run on the test thread.
 */
package com.Norlarel.zsDuplicateHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Options.SavedOptionManager;
import com.Norlarel.Util.DOMUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's jobs, driven through the pane as the program and its scripts drive it. The
 * pane is built at edition 1, where sessions, XML and CSV are offered.
 */
public class DuplicateHunterPaneTest {
	/**
	 * Shared by every test in the class, and holds the copied option sets.
	 */
	@ClassRule
	public static TemporaryFolder applicationFolder = new TemporaryFolder();
	/**
	 * A new folder for each test, holding the search folder and any outputs written.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File searchFolder;
	private DuplicateHunterPane pane;

	/**
	 * The program's main frame is created, without being started, because the file layer asks it
	 * for its extensions. Its application folder is a copy of the shipped option sets, which also
	 * takes the frame's log.
	 */
	@BeforeClass
	public static void createProgram() throws Exception {
		File options = applicationFolder.newFolder("saved_options");
		// Every shipped option set is copied, so the pane's option list offers the same sets the
		// program ships with.
		File[] shipped = new File("app/saved_options").listFiles();
		for (int i = 0; i < shipped.length; i++) {
			Files.copy(shipped[i].toPath(), new File(options, shipped[i].getName()).toPath());
		}
		System.setProperty("application_dir", applicationFolder.getRoot().getPath());
		// The constructor may replace System.out and System.err, so the originals are saved and
		// put back even if it throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		try {
			new zsDuplicateHunterMain();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@AfterClass
	public static void clearApplicationFolder() {
		// Clearing the property and unloading the option sets keeps later test classes from
		// reading this folder.
		System.clearProperty("application_dir");
		SavedOptionManager.unload();
	}

	@Before
	public void setUp() throws Exception {
		// The property is set again and the option sets unloaded before every test, so options are
		// read fresh from this class's folder whatever ran before.
		System.setProperty("application_dir", applicationFolder.getRoot().getPath());
		SavedOptionManager.unload();
		// The delete option is static and may have been changed elsewhere; option 0 is restored
		// before each test.
		AbstractFileAdapterManager.setDeleteOption(0);
		searchFolder = temp.newFolder("search");
		// Two pairs with equal contents make two duplicate groups, and unique.txt matches nothing.
		write("a1.txt", "alpha alpha");
		write("a2.txt", "alpha alpha");
		write("b1.txt", "bravo bravo bravo");
		write("b2.txt", "bravo bravo bravo");
		write("unique.txt", "a file with no duplicate");
		pane = newPane();
		HuntTest.onEdt(new Runnable() {
			public void run() {
				pane.addFolderToSearch(AbstractFileAdapterManager.getFileAdapter(searchFolder));
			}
		});
	}

	private void write(String name, String text) throws Exception {
		FileWriter writer = new FileWriter(new File(searchFolder, name));
		writer.write(text);
		writer.close();
	}

	private DuplicateHunterPane newPane() throws Exception {
		final DuplicateHunterPane[] created = new DuplicateHunterPane[1];
		HuntTest.onEdt(new Runnable() {
			public void run() {
				// Edition 1 pane; its Options action does nothing, because no options dialog is
				// opened in these tests.
				created[0] = new DuplicateHunterPane(1, "2.30", false, new AbstractAction("Options") {
					public void actionPerformed(ActionEvent e) {
					}
				});
				// Preferences come from a node used only by this test class.
				created[0].loadPreferences(Preferences.userRoot().node("zsDuplicateHunterPaneTest"));
			}
		});
		return created[0];
	}

	private void hunt() throws Exception {
		HuntTest.onEdt(new Runnable() {
			public void run() {
				// The group view is chosen before the hunt starts.
				pane.viewDuplicatesByGroupAction.doAction(true);
				pane.startDuplicateHunt();
				// Checked on the event thread right after the start, so the hunt is still running
				// in the background at that point.
				assertTrue(pane.isHuntInProgress());
			}
		});
		// The wait runs on the test thread, and a hunt longer than 30 seconds fails the test.
		assertTrue(pane.waitForDuplicateHuntToFinish(30000));
		HuntTest.onEdt(new Runnable() {
			public void run() {
				// Expanding every group makes each file row present for rowOf.
				pane.expandAllAction.doAction(true);
			}
		});
		HuntTest.flush();
	}

	private int rowOf(String fileName) {
		return HuntTest.rowOf(pane, fileName);
	}

	private DeleteIgnoreThread actOn(final String fileName, final DuplicateHunterPane.ResultsAction action) throws Exception {
		final DeleteIgnoreThread[] thread = new DeleteIgnoreThread[1];
		HuntTest.onEdt(new Runnable() {
			public void run() {
				int row = rowOf(fileName);
				// Exactly one row, the named file's, is selected before the action runs.
				pane.resultsTable.setRowSelectionInterval(row, row);
				assertTrue(action.isEnabled());
				thread[0] = (DeleteIgnoreThread) action.doAction(true);
			}
		});
		// The deletion thread is joined on the test thread for up to 30 s, and it must report that
		// it finished.
		thread[0].joinThread(30000);
		assertTrue(thread[0].isFinished());
		HuntTest.flush();
		return thread[0];
	}

	/**
	 * Polls every 100 ms for up to 30 s until the file exists and contains the closing marker,
	 * because an output may still be written after its save call returns; otherwise the test
	 * fails.
	 */
	private static String waitForText(File file, String ending) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (file.exists()) {
				String text = IOUtil.readFile(file);
				if (text.contains(ending)) {
					return text;
				}
			}
			Thread.sleep(100);
		}
		fail("Nothing complete was written to " + file);
		return null;
	}

	@Test(timeout = 120000)
	public void huntFindsTheTwoPairsOfDuplicates() throws Exception {
		// Hunts and deletions share the progress model; a cancelled deletion leaves it cancelled.
		pane.hunter.getProgressModel().setCancelled(true);
		hunt();
		// alpha and bravo each form one group; unique.txt forms none.
		assertEquals(2, pane.hunter.getDuplicateGroups().size());
		assertTrue(rowOf("a1.txt") >= 0);
		assertTrue(rowOf("a2.txt") >= 0);
		assertTrue(rowOf("b2.txt") >= 0);
		assertEquals("The unique file is left out of the results", -1, rowOf("unique.txt"));
		assertFalse(pane.isHuntInProgress());
		assertTrue(pane.startHuntButton.isEnabled());
	}

	@Test(timeout = 120000)
	public void startDeletionDeletesTheSelectedDuplicateFromDiskAndTable() throws Exception {
		hunt();
		// Start Deletion runs the action chosen in this combo box, set here to plain deletion.
		pane.deleteActions.setSelectedItem(pane.deleteAction);
		final DeleteIgnoreThread[] thread = new DeleteIgnoreThread[1];
		HuntTest.onEdt(new Runnable() {
			public void run() {
				int row = rowOf("a2.txt");
				pane.resultsTable.setRowSelectionInterval(row, row);
				assertTrue(pane.startDeleteAction.isEnabled());
				thread[0] = pane.startDeleteAction.runDeletionAction(true, "", false, true, "", false, "", false);
			}
		});
		thread[0].joinThread(30000);
		assertEquals(DeleteIgnoreThread.STATUS_FINISHED, thread[0].getStatus());
		HuntTest.flush();
		// The selected copy is gone from disk, while its partner a1.txt remains.
		assertFalse(new File(searchFolder, "a2.txt").exists());
		assertTrue(new File(searchFolder, "a1.txt").exists());
		assertEquals(-1, rowOf("a2.txt"));
	}

	@Test(timeout = 120000)
	public void ignoreRemovesTheFileFromTheTableOnly() throws Exception {
		hunt();
		actOn("b2.txt", pane.ignoreGroupAction);
		assertEquals(-1, rowOf("b2.txt"));
		// Ignoring only removes the row; the file is still on disk, and the alpha group is still
		// listed.
		assertTrue(new File(searchFolder, "b2.txt").exists());
		assertTrue(rowOf("a2.txt") >= 0);
	}

	@Test(timeout = 120000)
	public void htmlXmlAndCsvOutputsHoldTheGroups() throws Exception {
		// A third group whose name holds quotes, an ampersand and angle brackets tests escaping in
		// both file formats.
		write("say \"c\" & <c>.txt", "charlie");
		write("c2.txt", "charlie");
		hunt();
		final File csv = new File(temp.getRoot(), "results.csv");
		final File xml = new File(temp.getRoot(), "results.xml");
		final File html = new File(temp.getRoot(), "results.html");
		// The report is not opened after it is written.
		pane.reportOptions.viewAfterCreation = false;
		HuntTest.onEdt(new Runnable() {
			public void run() {
				pane.saveCSV(csv);
				pane.saveXML(xml);
				// The script's route: the options dialog is shown without blocking and closed with OK.
				pane.doReport(false, true, false, html, false).doOK();
			}
		});
		// Waits until the second group label is written, so the two original groups are in the
		// file before its contents are checked.
		String csvText = waitForText(csv, "\"Group 2\"");
		assertTrue(csvText.contains("a2.txt") && csvText.contains("b2.txt"));
		String xmlText = waitForText(xml, "</DuplicateHunter>");
		assertTrue(xmlText.contains("<ResultsByGroup>"));
		assertTrue(xmlText.contains("a1.txt") && xmlText.contains("b1.txt"));
		// A name with quotes and markup reads back from both files.
		assertTrue(csvText.contains(",\"say \"\"c\"\" & <c>.txt\","));
		assertTrue(xmlText.contains("say &quot;c&quot; &amp; &lt;c&gt;.txt\"/>"));
		// The XML must also parse; on failure the parser's last error is the message.
		assertNotNull(DOMUtil.getLastError(), DOMUtil.parseFile(xmlText));
		String htmlText = waitForText(html, "</html>");
		assertTrue(htmlText.contains("a2.txt") && htmlText.contains("b2.txt"));
		assertFalse(htmlText.contains("unique.txt"));
		// The default results path is now the folder the outputs were written to.
		assertEquals(temp.getRoot().getPath(), pane.defaultResultsPath);
	}

	@Test(timeout = 120000)
	public void savedSessionRestoresFoldersAndOptions() throws Exception {
		final DuplicateHunterOptions saved = (DuplicateHunterOptions) pane.optionsList.getSelectedItem();
		assertFalse(saved.getIncludeUniqueFilesInResults());
		// The selected set is cloned so the change does not touch the saved set itself.
		final DuplicateHunterOptions changed = (DuplicateHunterOptions) saved.clone();
		changed.setIncludeUniqueFilesInResults(true);
		// As the options dialog hands its settings over.
		pane.hunter.setOptions(changed);
		HuntTest.onEdt(new Runnable() {
			public void run() {
				// Refreshes the option list so it reflects the hunter's new options before the
				// session is saved.
				pane.updateOptionsList();
			}
		});
		final File session = new File(temp.getRoot(), "hunt.zsDH");
		HuntTest.onEdt(new Runnable() {
			public void run() {
				pane.saveSession(session);
			}
		});
		// Waits for the closing root tag so the session is complete before it is loaded.
		waitForText(session, "</DuplicateHunter>");

		// A fresh pane proves the folders and options come from the file rather than from the old
		// pane.
		pane = newPane();
		HuntTest.onEdt(new Runnable() {
			public void run() {
				try {
					pane.loadSession(session);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(1, pane.foldersToSearch.getModel().getSize());
		assertEquals(AbstractFileAdapterManager.getFileAdapter(searchFolder),
				pane.foldersToSearch.getModel().getElementAt(0));
		DuplicateHunterOptions loaded = (DuplicateHunterOptions) pane.optionsList.getSelectedItem();
		assertTrue(loaded.getIncludeUniqueFilesInResults());
		assertTrue(pane.hunter.getOptions().getIncludeUniqueFilesInResults());
		// Loading gives a separate options object and leaves the saved set's flag false.
		assertNotSame("The saved option set is left untouched", saved, loaded);
		assertFalse(saved.getIncludeUniqueFilesInResults());

		// The loaded settings are the ones the next hunt uses: the unique file is now kept.
		hunt();
		// With unique files now included, unique.txt gets a row.
		assertTrue(rowOf("unique.txt") >= 0);
	}

	@Test(timeout = 60000)
	public void loadingAFileThatIsNoSessionThrows() throws Exception {
		File other = new File(temp.getRoot(), "other.zsDH");
		FileWriter writer = new FileWriter(other);
		// Well-formed XML whose root is not DuplicateHunter.
		writer.write("<Script name='x'/>");
		writer.close();
		File broken = new File(temp.getRoot(), "broken.zsDH");
		writer = new FileWriter(broken);
		// Truncated XML that cannot be parsed at all.
		writer.write("<DuplicateHunter processSubFolders=");
		writer.close();
		File[] files = new File[] {other, broken};
		for (int i = 0; i < files.length; i++) {
			try {
				pane.loadSession(files[i]);
				fail("No exception for " + files[i]);
			} catch (Exception expected) {
			}
		}
		// After both failed loads, the pane still has its one search folder.
		assertEquals("The folders are kept", 1, pane.foldersToSearch.getModel().getSize());
	}
}
