/*
 * Extracts the cover image of an unencrypted EPUB zip archive as a Bitmap. getUnCryptedEPubCover
 * opens the archive, and parseEPubCover reads META-INF/container.xml to find the package document
 * from its first rootfile entry. It then looks for the cover in that manifest: first an element
 * with ID "cover-image", otherwise the first item whose id contains "cover" and that is either an
 * image or a page whose first img is used. resolvePath resolves each href against the folder of
 * the document containing it, and getCover decodes the zip entry. Checked errors are logged and
 * yield null.
 */
package com.elvavia.adeliverycore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EpubCover
{

    /**
     * Retrieves unencrypted epub cover.
     * @param path The path of the epub file.
     * @return The unencrypted epub cover.
     */
    public static Bitmap getUnCryptedEPubCover(String path)
    {
        // Declared outside the try so the finally block can close the archive on every path.
        ZipFile zipFile = null;
        Bitmap cover = null;

        try
        {
            final File file = new File(path);
            // A missing file or a non-zip file throws IOException here, which the catch turns into
            // a null result.
            zipFile = new ZipFile(file);
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            cover = parseEPubCover(dbf, zipFile);
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            // A problem occurs while retrieving the epub cover.
            Log.e(EpubCover.class.getName(), "getUnCryptedEPubCover", ex);
        }
        finally
        {
            try
            {
                if (zipFile != null)
                {
                    zipFile.close();
                }
            }
            catch (IOException ex)
            {
                Log.e(EpubCover.class.getName(), "close", ex);
            }
        }
        return cover;
    }

    private EpubCover()
    {
        // not to call constructor.
    }

    /**
     * Takes the open archive and a factory, reads container.xml, then the package document, then
     * possibly a cover page, all through one DocumentBuilder.
     */
    private static Bitmap parseEPubCover(DocumentBuilderFactory dbf, ZipFile zipFile)
            throws IOException, ParserConfigurationException, SAXException
    {

        ZipEntry containersEntry = zipFile.getEntry("META-INF/container.xml");
        InputStream is = zipFile.getInputStream(containersEntry);

        DocumentBuilder db = dbf.newDocumentBuilder();
        Document parsed = db.parse(is);
        NodeList rootsList = parsed.getElementsByTagName("rootfile");

        Bitmap retour = null;
        if (rootsList != null && rootsList.getLength() > 0)
        {
            boolean contentOpfFound = false;
            for (int j = 0; j < rootsList.getLength() && !contentOpfFound; ++j)
            {
                Element rootFile = (Element) rootsList.item(j);
                String contentOpfPath = rootFile.getAttribute("full-path");
                // DOM getAttribute returns an empty string, not null, for an absent attribute, so
                // the first rootfile is always taken.
                if (contentOpfPath != null)
                {
                    contentOpfFound = true;
                    ZipEntry containersEntry2 = zipFile.getEntry(contentOpfPath);
                    // Switching to the package document's entry makes baseUrl below relative to
                    // that document's folder rather than META-INF.
                    containersEntry = containersEntry2;
                    InputStream is2 = zipFile.getInputStream(containersEntry2);
                    is = is2;
                }
            }
        }

        Document rootmanifest = db.parse(is);

        // For "OEBPS/content.opf" this gives "OEBPS"; for a root-level "content.opf" getParent
        // returns null, and resolvePath then uses the href alone.
        final String baseUrl = new File(containersEntry.getName()).getParent();

        Element namedItem = rootmanifest.getElementById("cover-image");
        if (namedItem != null)
        {
            // epub10 or epub20 with cover
            final String strHref = resolvePath(baseUrl, namedItem.getAttribute("href"));
            retour = getCover(strHref, zipFile);
        }
        else
        {
            // epub10 or epub20 no cover
            NodeList elemsByTag = rootmanifest.getElementsByTagName("item");
            if (elemsByTag == null || elemsByTag.getLength() == 0)
            {
                is.close();
                return null;
            }
            else
            {
                boolean coverFound = false;
                for (int j = 0; j < elemsByTag.getLength() && !coverFound; ++j)
                {
                    Element item = (Element) elemsByTag.item(j);

                    String tagId = item.getAttribute("id");
                    // The match is a case-sensitive substring test, so ids such as "cover",
                    // "cover-img" and "book-cover" all qualify.
                    boolean coverInId = tagId != null && tagId.contains("cover");

                    // An image item is decoded directly; an application/ item such as an XHTML
                    // page is handled in the next branch.
                    if (coverInId && item.getAttribute("media-type").contains("image/"))
                    {
                        // Case epub2
                        //Trouve la balise "item" d'id "cover"
                        final String strHref = resolvePath(baseUrl, item.getAttribute("href"));
                        retour = getCover(strHref, zipFile);
                        coverFound = true;
                    }
                    else if (coverInId && item.getAttribute("media-type").contains("application/"))
                    {
                        // Case epub3
                        final String pagePath = resolvePath(baseUrl, item.getAttribute("href"));
                        // The cover page is parsed with the same builder, and its first img src is
                        // resolved against the page's own folder, not the package document's.
                        Document parseded = db.parse(zipFile.getInputStream(
                                zipFile.getEntry(pagePath)));
                        NodeList imgList = parseded.getElementsByTagName("img");
                        if (imgList.getLength() > 0)
                        {
                            String src = ((Element) imgList.item(0)).getAttribute("src");
                            // An img without src gives an empty string, so the loop keeps going
                            // and tries later items.
                            if (!"".equals(src))
                            {
                                String strHref = resolvePath(new File(pagePath).getParent(), src);
                                retour = getCover(strHref, zipFile);
                                coverFound = true;
                            }
                        }
                    }
                }
            }
        }
        is.close();
        // Stays null when no matching item yields an image.
        return retour;
    }

    /**
     * Joins baseDir and href, then normalizes: empty and "." segments are dropped and ".." removes
     * the previous segment, or is ignored at the top. For example, "OEBPS/Text" and
     * "../Images/c.jpg" give "OEBPS/Images/c.jpg".
     */
    private static String resolvePath(String baseDir, String href)
    {
        final LinkedList<String> parts = new LinkedList<>();
        final String joined = baseDir == null ? href : baseDir + "/" + href;
        for (String part : joined.split("/"))
        {
            if ("..".equals(part))
            {
                if (!parts.isEmpty())
                {
                    parts.removeLast();
                }
            }
            else if (!part.isEmpty() && !".".equals(part))
            {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }

    /**
     * Reads the entry with exactly the name img; BitmapFactory.decodeStream returns null when the
     * bytes are not a decodable image.
     */
    static Bitmap getCover(String img, ZipFile zipFile) throws IOException {

        InputStream modelStream;
        modelStream = zipFile.getInputStream(zipFile.getEntry(img));

        Bitmap decodeStream = BitmapFactory.decodeStream(modelStream);

        return decodeStream;
    }

}
