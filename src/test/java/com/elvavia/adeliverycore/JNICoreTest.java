/*
 * Writes issue archives built by IssueArchives into a temporary folder, optionally seals them to
 * devices with a DRM block, and reads them back through static JNICore calls. Each call opens with
 * flags and device signatures, checks the open result, reads metadata and document bytes, then
 * walks sub-files and the zipped content through integer handles. Handles are closed in reverse
 * order of opening, with streams and sub-files released before the archive they came from. The
 * refusal cases check which OpeningResult a missing block, a foreign device or an expired block
 * gives.
 */
package com.elvavia.adeliverycore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.IssueArchives;

/** Issue files opened and read through JNICore as the reader and the document manager do. */
@RunWith(RobolectricTestRunner.class)
public class JNICoreTest {

    /**
     * READER adds alfDOCINFOS to the two CATALOG flags; the refusal test shows CATALOG opening an
     * issue without a DRM block that READER refuses.
     */
    private static final int READER = JNICore.flags.alfCATALOGENTRY.getVal() | JNICore.flags.alfXMLDESC.getVal()
            | JNICore.flags.alfDOCINFOS.getVal();
    private static final int CATALOG = JNICore.flags.alfCATALOGENTRY.getVal() | JNICore.flags.alfXMLDESC.getVal();
    /**
     * A day ahead keeps a block applied now valid for the whole run.
     */
    private static final Instant TOMORROW = Instant.now().plus(1, ChronoUnit.DAYS);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With a non-null end, a block for uid-1 valid until end and listing other-device and the
     * given device is applied and must succeed; with a null end the file keeps no block and device
     * is unused.
     */
    private String issue(IssueArchives.Issue issue, Instant end, String device) throws Exception {
        String path = issue.write(folder.newFile()).getPath();
        if (end != null) {
            byte[] block = IssueArchives.drmBlock("uid-1", end, "other-device", device);
            assertTrue(JNICore.applyDRMblock(path, block, block.length, null, "uid-1",
                    RuntimeEnvironment.getApplication()));
        }
        return path;
    }

    /**
     * UTF-8 decoding matters for titles such as Édition du lundi, whose accented letter takes two
     * bytes.
     */
    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void readsAnIssueWithItsDrmBlockAsTheReaderDoes() throws Exception {
        byte[] pdf = IssueArchives.pdf(3);
        byte[] bonus = new byte[10000];
        Arrays.fill(bonus, (byte) 7);
        String path = issue(new IssueArchives.Issue("uid-1", "Édition du lundi", pdf).summary(2).rightToLeft()
                .password("secret").pagesInfo("I", "II", "III").thumbnail(1, new byte[] {1, 2, 3})
                .contentV3("index.xml", "<index/>".getBytes(StandardCharsets.UTF_8))
                .contentV3("Bonuses/Resources/clip.bin", bonus), TOMORROW, "device-1");

        int archive = JNICore.openArchive(path, new String[] {"device-1"}, READER, null);
        assertEquals(OpeningResult.DOCOPEN_OK.getVal(), JNICore.openResult(archive));
        assertEquals("Édition du lundi", text(JNICore.getTitle(archive)));
        assertEquals("document.pdf", text(JNICore.getDocumentFileName(archive)));
        assertFalse(JNICore.isUncrypt(archive));
        assertEquals(pdf.length, JNICore.getFileSize(archive));
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // The second call asks for pdf.length bytes from offset 100, more than remain, and the
        // assertion expects only the remaining pdf.length - 100 bytes back.
        document.write(JNICore.getFileReadBlock(archive, 100, 0));
        document.write(JNICore.getFileReadBlock(archive, pdf.length, 100));
        assertArrayEquals(pdf, document.toByteArray());
        assertEquals("secret", text(JNICore.getPassword(archive)));
        assertEquals(2, JNICore.getSummary(archive));
        assertFalse(JNICore.getIsLeftToRight(archive));
        assertArrayEquals(new byte[] {1, 2, 3}, JNICore.getThumbNail(archive, 1));
        // Page infos are indexed from zero, so index 1 carries the second label, II.
        assertEquals("II", JNICore.getPagesInfos(archive).get(1).getPageLabel());
        assertEquals(TOMORROW.toString(), text(JNICore.getEndDate(path)));
        assertTrue(JNICore.checkEndDate(path));

        // The contentV3 entries live in the xmlcontentv3.dat sub-file, opened as a zip whose open
        // call returns 0 on success.
        int zip = JNICore.getZipSubFile(archive, "xmlcontentv3.dat");
        assertEquals(0, JNICore.zipSubFileOpen(zip));
        assertEquals("<index/>", text(JNICore.zipSubFileReadFile(zip, JNICore.zipSubFileGetFileIndex(zip, "index.xml"))));
        // With Bonuses/ as prefix and -1 as start, the search reaches clip.bin, the only entry
        // under that folder.
        int clip = JNICore.zipSubFileFindFileIndexStartingBy(zip, "Bonuses/", -1, true);
        assertEquals("Bonuses/Resources/clip.bin", text(JNICore.zipSubFileGetFilePath(zip, clip)));
        int stream = JNICore.zipSubFileStreamStart(zip, clip, 4096);
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        // zipSubFileStreamNext returns false once the entry is used up; each true result exposes
        // the next buffer, and the buffers joined must equal the 10000-byte bonus.
        while (JNICore.zipSubFileStreamNext(stream)) {
            streamed.write(JNICore.zipSubFileStreamGetBuffer(stream));
        }
        JNICore.zipSubFileStreamEnd(stream);
        assertArrayEquals(bonus, streamed.toByteArray());
        JNICore.zipSubFileClose(zip);
        JNICore.releaseZipSubFile(zip);
        JNICore.closeArchive(archive);
    }

    @Test
    public void aPlainIssueIsReadAsASubFileAndItsFormatWithoutDrm() throws Exception {
        byte[] pdf = IssueArchives.pdf(1);
        // unsealed() and a null end give an issue with no DRM block that still reads fully, with
        // isUncrypt true.
        String path = issue(new IssueArchives.Issue("uid-1", "Plain", pdf).unsealed()
                .format(DlyFormat.DLY_IMG), null, null);
        int archive = JNICore.openArchive(path, new String[] {"device-1"}, READER, null);
        assertTrue(JNICore.isUncrypt(archive));
        int document = JNICore.getSubFile(archive, "document.pdf");
        assertEquals(0, JNICore.subFileOpen(document));
        assertEquals(pdf.length, JNICore.subFileGetSize(document));
        // subFileRead takes a length and then an offset: 10 bytes from offset 5 are pdf[5..15).
        assertArrayEquals(Arrays.copyOfRange(pdf, 5, 15), JNICore.subFileRead(document, 10, 5));
        JNICore.subFileClose(document);
        // getFormat returns the ordinal of the DlyFormat set on the issue.
        assertEquals(DlyFormat.DLY_IMG.ordinal(), JNICore.getFormat(archive));
        JNICore.closeArchive(archive);
    }

    @Test
    public void refusesAnIssueWithoutItsDrmBlockForAnotherDeviceOrPastItsEndDate() throws Exception {
        byte[] pdf = IssueArchives.pdf(1);
        String noBlock = issue(new IssueArchives.Issue("uid-1", "T", pdf), null, null);
        assertEquals(OpeningResult.DOCOPEN_ENCRYPTED.getVal(),
                JNICore.openResult(JNICore.openArchive(noBlock, new String[] {"device-1"}, READER, null)));
        // the catalog entry (format, title) opens without it, the document stays sealed
        int catalog = JNICore.openArchive(noBlock, new String[] {""}, CATALOG, null);
        assertEquals(OpeningResult.DOCOPEN_OK.getVal(), JNICore.openResult(catalog));
        // With no format set the issue reports DLY_PDF, and getFileSize reads 0 under the CATALOG
        // flags.
        assertEquals(DlyFormat.DLY_PDF.ordinal(), JNICore.getFormat(catalog));
        assertEquals(0, JNICore.getFileSize(catalog));

        String forDevice1 = issue(new IssueArchives.Issue("uid-1", "T", pdf), TOMORROW, "device-1");
        // The block lists other-device and device-1, so a reader holding only device-2 is refused
        // as not on the original device.
        assertEquals(OpeningResult.DOCOPEN_USB_NOTONORIGINAL.getVal(),
                JNICore.openResult(JNICore.openArchive(forDevice1, new String[] {"device-2"}, READER, null)));

        Instant yesterday = Instant.now().minus(1, ChronoUnit.DAYS);
        String past = issue(new IssueArchives.Issue("uid-1", "T", pdf), yesterday, "device-1");
        assertEquals(OpeningResult.DOCOPEN_OUT_OF_DATE.getVal(),
                JNICore.openResult(JNICore.openArchive(past, new String[] {"device-1"}, READER, null)));
        assertFalse(JNICore.checkEndDate(past));

        byte[] otherIssue = IssueArchives.drmBlock("uid-2", TOMORROW, "device-1");
        // A block made for uid-2 is rejected when applied for uid-1, here with a null context.
        assertFalse(JNICore.applyDRMblock(noBlock, otherIssue, otherIssue.length, null, "uid-1", null));
    }
}
