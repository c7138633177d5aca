/*
 * Writes small Word, PDF, text and zip files into a per-test temp folder using the libraries
 * themselves, then reads them through the file manager's adapters. The Word and PDF switches are
 * global manager state, so the @After turns both off after every test whatever the test set. The
 * host frame is installed once for the class. The tests also check that a copy keeps its source's
 * modified time, and that deleting one zip entry leaves another whose name begins with it.
 */
package com.Norlarel.FileIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

/** The file library reads the text of Word and PDF files when their reading is switched on. */
public class FileLibraryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void installHost() throws Exception {
        FileIOHostFrame.install();
    }

    @After
    public void switchOff() {
        AbstractFileAdapterManager.setReadWordContents(false);
        AbstractFileAdapterManager.setReadPDFContents(false);
    }

    @Test
    public void wordTextIsReadWhenSwitchedOn() throws Exception {
        // A Word 6 document, the format the Word reader (tm-extractors) reads without a table
        // stream: the header, the text, one character run and its formatted disk page.
        byte[] text = "Quarterly report\r".getBytes("Cp1252");
        ByteBuffer main = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 101);
        main.putInt(24, 256).putInt(28, 256 + text.length);
        main.putInt(184, 320).putInt(188, 10);
        main.putInt(320, 256).putInt(324, 256 + text.length).putShort(328, (short) 1);
        main.putInt(512, 256).putInt(516, 256 + text.length).put(1023, (byte) 1);
        main.position(256);
        main.put(text);
        // The buffer becomes the container's WordDocument stream, and writeFilesystem writes the
        // whole OLE2 file to disk.
        POIFSFileSystem document = new POIFSFileSystem();
        document.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
        File doc = temp.newFile("report.doc");
        FileOutputStream out = new FileOutputStream(doc);
        document.writeFilesystem(out);
        out.close();
        AbstractFileAdapter adapter = AbstractFileAdapterManager.getFileAdapter(doc.getPath());

        // The switch is turned on after the adapter was made, so readLines reads the switch at
        // read time.
        AbstractFileAdapterManager.setReadWordContents(true);
        // The first line is the text without its closing carriage return.
        assertEquals("Quarterly report", adapter.readLines().get(0));
    }

    @Test
    public void pdfTextReadsBackWithItsWords() throws Exception {
        File pdf = temp.newFile("invoice.pdf");
        PDDocument document = new PDDocument();
        PDPage page = new PDPage();
        document.addPage(page);
        PDPageContentStream content = new PDPageContentStream(document, page);
        content.beginText();
        content.setFont(PDType1Font.HELVETICA, 12);
        content.moveTextPositionByAmount(72, 700);
        // One character at a time, as many PDF writers place them.
        String line = "Invoice number 4711";
        // Each character is drawn alone and the position then moves by its width. Helvetica widths
        // are in thousandths of the font size, so at size 12 the step is width * 12 / 1000. The
        // extractor must join these back into words with their spaces.
        for (int i = 0; i < line.length(); i++) {
            content.drawString(line.substring(i, i + 1));
            content.moveTextPositionByAmount(PDType1Font.HELVETICA.getStringWidth(line.substring(i, i + 1)) * 12 / 1000, 0);
        }
        content.endText();
        content.close();
        document.save(pdf.getPath());
        document.close();
        AbstractFileAdapter adapter = AbstractFileAdapterManager.getFileAdapter(pdf.getPath());

        // Switched off, the file's own bytes are read.
        assertTrue(adapter.readLines().get(0).startsWith("%PDF"));
        // The same adapter now gives the extracted text instead of the raw bytes.
        AbstractFileAdapterManager.setReadPDFContents(true);
        assertEquals("Invoice number 4711", adapter.readLines().get(0));
    }

    @Test
    public void copyingAFileGivesTheCopyTheSourceTime() throws Exception {
        File source = temp.newFile("source.txt");
        FileOutputStream out = new FileOutputStream(source);
        out.write("contents".getBytes());
        out.close();
        // A fixed time in milliseconds; setLastModified returns true only if the file system
        // accepted it.
        assertTrue(source.setLastModified(946684800000L));
        AbstractFileAdapter copy = AbstractFileAdapterManager.getFileAdapter(new File(temp.getRoot(), "copy.txt").getPath());

        // The copy's adapter is made for a path that does not exist yet, and copy returns true
        // once the file is written.
        assertTrue(copy.copy(AbstractFileAdapterManager.getFileAdapter(source.getPath()), false));
        // The copy's modified time equals the source's fixed time rather than the time of copying.
        assertEquals(946684800000L, copy.getLastModifiedTime(false));
    }

    @Test
    public void deletingAZipEntryKeepsEntriesWhoseNameBeginsWithIt() throws Exception {
        File archive = temp.newFile("notes.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
        zip.putNextEntry(new ZipEntry("a.txt"));
        zip.write("first".getBytes());
        zip.putNextEntry(new ZipEntry("a.txt.bak"));
        zip.write("backup".getBytes());
        zip.close();
        AbstractFileAdapter adapter = AbstractFileAdapterManager.getFileAdapter(archive.getPath());

        // "a.txt.bak" begins with "a.txt", so this shows that delete matches the whole entry name.
        assertTrue(adapter.getChildByName("a.txt").delete());
        // The archive is reopened with java.util.zip to check what was written to disk.
        ZipFile written = new ZipFile(archive);
        assertNull(written.getEntry("a.txt"));
        assertNotNull(written.getEntry("a.txt.bak"));
        written.close();
    }
}
