/*
 * Builds small EPUB zips in a temporary folder and checks that EpubCover.getUnCryptedEPubCover
 * finds the cover through the container's rootfile and the opf manifest. The cover is either an
 * image item or the image shown by a cover page, and the call returns null when there is none. A
 * last test feeds page XML to PageInfosParser and checks the pages, labels, boxes and links it
 * collects in listpages.
 */
package com.elvavia.adeliverycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.elvavia.testutil.Zips;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpubCoverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The rootfile points at OEBPS/content.opf, so every manifest href below resolves under
     * OEBPS/, e.g. img/cover.png to OEBPS/img/cover.png.
     */
    private static final String CONTAINER = "<?xml version=\"1.0\"?><container><rootfiles>"
            + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
            + "</rootfiles></container>";

    /**
     * Encodes a blank bitmap of the given size as PNG, so only its width and height tell the
     * covers apart.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String opf(String items) {
        return "<?xml version=\"1.0\"?><package><manifest>" + items + "</manifest></package>";
    }

    @Test
    public void readsTheCoverImageItemOfAnEpub2() throws Exception {
        File epub = Zips.write(folder.newFile("book2.epub"), "META-INF/container.xml", CONTAINER,
                "OEBPS/content.opf", opf("<item id=\"chap1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"cover-image\" href=\"img/cover.png\" media-type=\"image/png\"/>"),
                "OEBPS/img/cover.png", png(30, 40));
        // Width 30 and height 40 differ, so the checks also catch a cover read with its sides
        // swapped.
        Bitmap cover = EpubCover.getUnCryptedEPubCover(epub.getPath());
        assertEquals(30, cover.getWidth());
        assertEquals(40, cover.getHeight());
    }

    @Test
    public void readsTheImageOfAnEpub3CoverPage() throws Exception {
        // No manifest item is an image here: the cover is reached through the item with id cover,
        // an XHTML page whose img src img/c.png resolves against the page's folder to
        // OEBPS/img/c.png.
        File epub = Zips.write(folder.newFile("book3.epub"), "META-INF/container.xml", CONTAINER,
                "OEBPS/content.opf", opf("<item id=\"cover\" href=\"cover.xhtml\" media-type=\"application/xhtml+xml\"/>"),
                "OEBPS/cover.xhtml", "<html><body><img src=\"img/c.png\"/></body></html>",
                "OEBPS/img/c.png", png(12, 16));
        assertEquals(16, EpubCover.getUnCryptedEPubCover(epub.getPath()).getHeight());
    }

    @Test
    public void anEpubWithoutCoverOrAnUnreadableFileGivesNull() throws Exception {
        File epub = Zips.write(folder.newFile("plain.epub"), "META-INF/container.xml", CONTAINER,
                "OEBPS/content.opf", opf("<item id=\"chap1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"));
        // Neither case throws, so callers must check the returned bitmap for null before use.
        assertNull(EpubCover.getUnCryptedEPubCover(epub.getPath()));
        assertNull(EpubCover.getUnCryptedEPubCover(folder.getRoot() + "/missing.epub"));
    }

    @Test
    public void pageInfosCarryFolioAndBoxesAndEachPageItsLinks() throws Exception {
        String xml = "<pages>"
                + "<page><pdfpage>1</pdfpage><folio>I</folio><media left=\"0\" top=\"0\" right=\"600\" bottom=\"800\"/>"
                + "<crop left=\"10\" top=\"10\" right=\"590\" bottom=\"790\"/>"
                + "<links><link left=\"1\" top=\"2\" right=\"3\" bottom=\"4\" type=\"url\" url=\"http://a.example\"/>"
                + "<link left=\"1\" top=\"2\" right=\"3\" bottom=\"4\" type=\"goto\" page=\"2\"/></links></page>"
                + "<page><pdfpage>2</pdfpage></page>"
                + "</pages>";
        PageInfosParser parser = new PageInfosParser();
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        List<Page> pages = parser.listpages;
        assertEquals(2, pages.size());
        Page first = pages.get(0);
        assertEquals(1, first.getPageNum());
        assertEquals("I", first.getPageLabel());
        // Crop width is right minus left, 590 - 10 = 580, and media height is bottom minus top,
        // 800 - 0 = 800.
        assertEquals(580f, first.getCropRect().width(), 0f);
        assertEquals(800f, first.getMediaRect().height(), 0f);
        assertEquals(2, first.getLinks().size());
        // A url link's target is its url attribute, and a goto link's target is its page attribute
        // as text.
        assertEquals("http://a.example", ((Link) first.getLinks().get(0)).getTarget());
        assertEquals("2", ((Link) first.getLinks().get(1)).getTarget());
        assertEquals(2, pages.get(1).getPageNum());
        // The second page has no folio element, yet its label is I, carried over from the page
        // before it.
        assertEquals("I", pages.get(1).getPageLabel());
        assertEquals(0, pages.get(1).getLinks().size());
    }
}
