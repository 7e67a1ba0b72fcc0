package stubs.server;

import com.elvavia.adeliverycore.DlyFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.host.ShadowJNICore;

/**
 * Makes issue files in the format that the anDeliveryCore stand-in reads (stubs.host.ShadowJNICore
 * describes it) and their DRM blocks, as the gateway issues them. An issue's key is derived from
 * its uid with the issuer's own secret, so its DRM block can be made later from the uid alone.
 */
public final class IssueArchives {
    private static final byte[] ISSUER_SECRET = "replacement gateway issuer".getBytes(StandardCharsets.UTF_8);

    private IssueArchives() {
    }

    /** An issue file to write: its descriptor and entries. */
    public static final class Issue {
        private final Properties descriptor = new Properties();
        private final Map<String, byte[]> entries = new LinkedHashMap<>();
        private final Map<String, byte[]> contentV3 = new LinkedHashMap<>();

        /** A sealed PDF issue, left to right, its summary on page index 0. */
        public Issue(String uid, String title, byte[] pdf) {
            descriptor.setProperty("uid", uid);
            descriptor.setProperty("title", title);
            descriptor.setProperty("document", "document.pdf");
            descriptor.setProperty("format", DlyFormat.DLY_PDF.name());
            descriptor.setProperty("summary", "0");
            descriptor.setProperty("leftToRight", "true");
            descriptor.setProperty("password", "");
            descriptor.setProperty("encrypted", "true");
            entries.put("document.pdf", pdf);
        }

        public Issue summary(int pageIndex) {
            descriptor.setProperty("summary", String.valueOf(pageIndex));
            return this;
        }

        public Issue rightToLeft() {
            descriptor.setProperty("leftToRight", "false");
            return this;
        }

        public Issue password(String password) {
            descriptor.setProperty("password", password);
            return this;
        }

        public Issue format(DlyFormat format) {
            descriptor.setProperty("format", format.name());
            return this;
        }

        /** The document stays plain: no DRM block is needed to read it. */
        public Issue unsealed() {
            descriptor.setProperty("encrypted", "false");
            return this;
        }

        /** pagesinfo.xml: one page per folio, on the pages of {@link #pdf}. */
        public Issue pagesInfo(String... folios) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pages>");
            for (int i = 0; i < folios.length; i++) {
                xml.append("<page><pdfpage>").append(i + 1).append("</pdfpage><folio>").append(folios[i])
                        .append("</folio><media left=\"0\" top=\"0\" right=\"595\" bottom=\"842\"/></page>");
            }
            return file("pagesinfo.xml", xml.append("</pages>").toString().getBytes(StandardCharsets.UTF_8));
        }

        public Issue thumbnail(int pageIndex, byte[] image) {
            return file("thumbnails/" + pageIndex, image);
        }

        /** Any other entry: V2 index and articles (XMLContent/...), cover... */
        public Issue file(String name, byte[] content) {
            entries.put(name, content);
            return this;
        }

        /** An entry of the nested zip xmlcontentv3.dat: index.xml, layout.json, Entities/ID, Bonuses/... */
        public Issue contentV3(String name, byte[] content) {
            contentV3.put(name, content);
            return this;
        }

        public File write(File file) throws IOException, GeneralSecurityException {
            Map<String, byte[]> all = new LinkedHashMap<>(entries);
            ByteArrayOutputStream desc = new ByteArrayOutputStream();
            descriptor.store(desc, null);
            all.put(ShadowJNICore.DESCRIPTOR, desc.toByteArray());
            if (Boolean.parseBoolean(descriptor.getProperty("encrypted"))) {
                String document = descriptor.getProperty("document");
                all.put(document, ShadowJNICore.seal(Cipher.ENCRYPT_MODE, issueKey(descriptor.getProperty("uid")),
                        entries.get(document)));
            }
            if (!contentV3.isEmpty()) {
                all.put("xmlcontentv3.dat", zip(contentV3));
            }
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), zip(all));
            return file;
        }
    }

    /** The DRM block of issue uid for the devices with these signatures, valid until end. */
    public static byte[] drmBlock(String uid, Instant end, String... signatures)
            throws IOException, GeneralSecurityException {
        Properties block = new Properties();
        block.setProperty("uid", uid);
        block.setProperty("end", end.toString());
        for (int i = 0; i < signatures.length; i++) {
            block.setProperty("device." + i, signatures[i]);
            byte[] kek = ShadowJNICore.deviceKey(signatures[i], uid, end.toString());
            block.setProperty("key." + i, Base64.getEncoder().encodeToString(
                    ShadowJNICore.wrap(Cipher.WRAP_MODE, kek, issueKey(uid))));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        block.store(out, null);
        // the same block each time (its MD5 is checked): without store's date line
        String text = out.toString("ISO-8859-1");
        return text.substring(text.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] issueKey(String uid) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ISSUER_SECRET, "HmacSHA256"));
        return Arrays.copyOf(mac.doFinal(uid.getBytes(StandardCharsets.UTF_8)), 16);
    }

    /** A PDF of the given number of A4 pages, each showing its number. */
    public static byte[] pdf(int pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int objects = 4 + 2 * pages;
        int[] offsets = new int[objects];
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        String[] bodies = new String[objects];
        bodies[1] = "<</Type/Catalog/Pages 2 0 R>>";
        bodies[2] = "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>";
        bodies[3] = "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>";
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 48 Tf 72 700 Td (Page " + (i + 1) + ") Tj ET";
            bodies[4 + 2 * i] = "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>"
                    + "/Contents " + (5 + 2 * i) + " 0 R>>";
            bodies[5 + 2 * i] = "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream";
        }
        for (int i = 1; i < objects; i++) {
            offsets[i] = pdf.length();
            pdf.append(i).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects).append("\n0000000000 65535 f \n");
        for (int i = 1; i < objects; i++) {
            pdf.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        pdf.append("trailer\n<</Size ").append(objects).append("/Root 1 0 R>>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return bytes.toByteArray();
    }
}
