package stubs.host;

import android.content.Context;

import com.elvavia.adeliverycore.DlyFormat;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.adeliverycore.OpeningResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library anDeliveryCore that JNICore loads (it can't be had): a
 * Robolectric shadow of JNICore that loads no native library and reads issue files in this plain
 * format (stubs.server.IssueArchives builds them and their DRM blocks).
 *
 * An issue file is a zip:
 * - issue.properties, the descriptor: uid, title, document (the document's entry name), summary
 *   (a page index), leftToRight (true/false), format (a DlyFormat name: its ordinal is getFormat),
 *   password (the PDF's own, may be empty), encrypted (true: the document entry is sealed).
 * - the document (a PDF, usually). Sealed: AES/GCM under the 16-byte key, its 12-byte IV
 *   first.
 * - drm.properties, the DRM block that applyDRMblock writes in: uid, end (an ISO-8601 instant, as
 *   Instant.toString), and for each device N it is valid for: device.N (its signature) and key.N
 *   (Base64 of the issue key wrapped with AESWrap under the first 16 bytes of
 *   SHA-256(device.N + "\n" + uid + "\n" + end): the end date and uid can't be changed).
 * - pagesinfo.xml (JNICore.getPagesInfos), thumbnails/N (the image of page index N), the V2 index
 *   files (XMLContent/index.xml, XMLContent/Articles/, XMLContent/Images/), and xmlcontentv3.dat,
 *   a nested zip (index.xml, layout.json, Entities/ID, Bonuses/...) read through zipSubFile*. Any
 *   other entry (a cover...) is read by its name with getFile.
 *
 * openArchive always gives a handle, and openResult its OpeningResult code: NULLFILE, NOFILE, or
 * INVALID for a file that isn't such a zip. Opened with alfDOCINFOS or alfDATAPROVIDER (the
 * document itself), the DRM block is checked: none while the document is sealed: ENCRYPTED; none
 * of the given signatures in it: USB_NOTONORIGINAL (the issue was given to another device); its
 * key not unwrapped (the block was changed): CORRUPTED; past its end: OUT_OF_DATE. A refused
 * archive serves its descriptor only. Without those flags (the catalog entry: format, title) no
 * check is made and a sealed document stays unread. getFileReadBlock and subFileRead take (handle,
 * size, offset), as their callers pass them. applyDRMblock(archive, block, size, paths, uid,
 * context) checks that the block and the archive are the issue uid's, and writes the archive with
 * the block to each of paths (to the archive itself when none). Handles are ints from 1 in one
 * table; 0 (nested zips, streams) and -1 (sub-files) mean none.
 */
@Implements(JNICore.class)
public class ShadowJNICore {
    public static final String DESCRIPTOR = "issue.properties";
    public static final String DRM = "drm.properties";

    private static final Map<Integer, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicInteger LAST = new AtomicInteger();

    private static final class Archive {
        ZipFile zip;
        Properties desc = new Properties();
        byte[] document;
        int result;
    }

    private static final class NestedZip {
        final byte[] data;
        final List<String> names = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();

        NestedZip(byte[] data) {
            this.data = data;
        }
    }

    private static final class Stream {
        final byte[] data;
        final int chunk;
        int next;
        byte[] buffer;

        Stream(byte[] data, int chunk) {
            this.data = data;
            this.chunk = chunk;
        }
    }

    /** Replaces the static initializer: no native library is loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static int openArchive(String path, String[] pass, int pFlags, Object ctxt) {
        Archive archive = new Archive();
        int unlock = JNICore.flags.alfDOCINFOS.getVal() | JNICore.flags.alfDATAPROVIDER.getVal();
        archive.result = open(archive, path, pass, (pFlags & unlock) != 0).getVal();
        if (archive.result != OpeningResult.DOCOPEN_OK.getVal()) {
            close(archive.zip);
            archive.zip = null;
        }
        return put(archive);
    }

    private static OpeningResult open(Archive archive, String path, String[] signatures, boolean unlock) {
        if (path == null) {
            return OpeningResult.DOCOPEN_NULLFILE;
        }
        if (!new File(path).isFile()) {
            return OpeningResult.DOCOPEN_NOFILE;
        }
        Properties drm;
        try {
            archive.zip = new ZipFile(path);
            Properties desc = properties(archive.zip, DESCRIPTOR);
            if (desc == null) {
                return OpeningResult.DOCOPEN_INVALID;
            }
            archive.desc = desc;
            drm = properties(archive.zip, DRM);
        } catch (IOException e) {
            return OpeningResult.DOCOPEN_INVALID;
        }
        boolean sealed = Boolean.parseBoolean(archive.desc.getProperty("encrypted"));
        if (!unlock || (drm == null && !sealed)) {
            return OpeningResult.DOCOPEN_OK;
        }
        if (drm == null) {
            return OpeningResult.DOCOPEN_ENCRYPTED;
        }
        String end = drm.getProperty("end", "");
        for (int i = 0; drm.getProperty("device." + i) != null; i++) {
            String device = drm.getProperty("device." + i);
            if (signatures != null && Arrays.asList(signatures).contains(device)) {
                try {
                    byte[] key = wrap(Cipher.UNWRAP_MODE, deviceKey(device, archive.desc.getProperty("uid"), end),
                            Base64.getDecoder().decode(drm.getProperty("key." + i, "")));
                    if (Instant.now().isAfter(Instant.parse(end))) {
                        return OpeningResult.DOCOPEN_OUT_OF_DATE;
                    }
                    if (sealed) {
                        archive.document = seal(Cipher.DECRYPT_MODE, key,
                                read(archive.zip, archive.desc.getProperty("document", "")));
                    }
                    return OpeningResult.DOCOPEN_OK;
                } catch (GeneralSecurityException | IOException | RuntimeException e) {
                    return OpeningResult.DOCOPEN_CORRUPTED;
                }
            }
        }
        return OpeningResult.DOCOPEN_USB_NOTONORIGINAL;
    }

    @Implementation
    public static int openResult(int artError) {
        Archive archive = get(artError, Archive.class);
        return archive == null ? OpeningResult.DOCOPEN_NOTOPENED.getVal() : archive.result;
    }

    @Implementation
    public static void closeArchive(int artDoc) {
        Archive archive = get(artDoc, Archive.class);
        if (archive != null) {
            HANDLES.remove(artDoc);
            close(archive.zip);
        }
    }

    @Implementation
    public static int getFormat(int artDoc) {
        try {
            return DlyFormat.valueOf(field(artDoc, "format", "")).ordinal();
        } catch (IllegalArgumentException e) {
            return DlyFormat.DLY_UNKNOWN.ordinal();
        }
    }

    @Implementation
    public static byte[] getTitle(int artSubFil) {
        return field(artSubFil, "title", "").getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    public static byte[] getDocumentFileName(int artLowLev) {
        return field(artLowLev, "document", "").getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    public static byte[] getPassword(int artSubFil) {
        return field(artSubFil, "password", "").getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    public static int getSummary(int artDoc) {
        return Integer.parseInt(field(artDoc, "summary", "0"));
    }

    @Implementation
    public static boolean getIsLeftToRight(int artDoc) {
        return !"false".equals(field(artDoc, "leftToRight", "true"));
    }

    @Implementation
    public static boolean isUncrypt(int artDoc) {
        return !Boolean.parseBoolean(field(artDoc, "encrypted", "false"));
    }

    private static String field(int handle, String name, String none) {
        Archive archive = get(handle, Archive.class);
        return archive == null ? none : archive.desc.getProperty(name, none);
    }

    @Implementation
    public static byte[] getFile(int lowerZIndSubFil, String name) {
        Archive archive = get(lowerZIndSubFil, Archive.class);
        try {
            return archive == null || archive.zip == null ? null : read(archive.zip, name);
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    public static byte[] getThumbNail(int artSubFil, int artPage) {
        return getFile(artSubFil, "thumbnails/" + artPage);
    }

    /** The unsealed document of an archive opened with its DRM block. */
    @Implementation
    public static int getFileSize(int lowerZIndSubFil) {
        Archive archive = get(lowerZIndSubFil, Archive.class);
        return archive == null || archive.document == null ? 0 : archive.document.length;
    }

    @Implementation
    public static byte[] getFileReadBlock(int lowerZIndSubFil, int size, int offset) {
        Archive archive = get(lowerZIndSubFil, Archive.class);
        return slice(archive == null ? null : archive.document, size, offset);
    }

    @Implementation
    public static int getSubFile(int lowerZIndSubFil, String name) {
        byte[] file = getFile(lowerZIndSubFil, name);
        return file == null ? -1 : put(file);
    }

    @Implementation
    public static int subFileOpen(int lowerZIndSubFil) {
        return get(lowerZIndSubFil, byte[].class) == null ? -1 : 0;
    }

    @Implementation
    public static int subFileGetSize(int sub) {
        byte[] file = get(sub, byte[].class);
        return file == null ? 0 : file.length;
    }

    @Implementation
    public static byte[] subFileRead(int subfile, int size, int offset) {
        return slice(get(subfile, byte[].class), size, offset);
    }

    @Implementation
    public static void subFileClose(int lowerZIndSubFil) {
        if (get(lowerZIndSubFil, byte[].class) != null) {
            HANDLES.remove(lowerZIndSubFil);
        }
    }

    private static byte[] slice(byte[] data, int size, int offset) {
        if (data == null || offset < 0 || size < 0 || offset > data.length) {
            return new byte[0];
        }
        return Arrays.copyOfRange(data, offset, offset + Math.min(size, data.length - offset));
    }

    @Implementation
    public static int getZipSubFile(int artSubFil, String name) {
        byte[] file = getFile(artSubFil, name);
        return file == null ? 0 : put(new NestedZip(file));
    }

    @Implementation
    public static int zipSubFileOpen(int lowerZIndSubFil) {
        NestedZip zip = get(lowerZIndSubFil, NestedZip.class);
        if (zip == null) {
            return -1;
        }
        zipSubFileClose(lowerZIndSubFil);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                zip.names.add(entry.getName());
                zip.files.add(in.readAllBytes());
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    public static void zipSubFileClose(int artSubFil) {
        NestedZip zip = get(artSubFil, NestedZip.class);
        if (zip != null) {
            zip.names.clear();
            zip.files.clear();
        }
    }

    @Implementation
    public static int releaseZipSubFile(int lowerZIndSubFil) {
        return get(lowerZIndSubFil, NestedZip.class) != null && HANDLES.remove(lowerZIndSubFil) != null ? 0 : -1;
    }

    @Implementation
    public static int zipSubFileGetFileIndex(int artSubFil, String artIndFil) {
        NestedZip zip = get(artSubFil, NestedZip.class);
        return zip == null ? -1 : zip.names.indexOf(artIndFil);
    }

    /** The next entry after startIndex whose path starts with the given one (forward, as called). */
    @Implementation
    public static int zipSubFileFindFileIndexStartingBy(int artSubFil, String artIndFil, int startIndex, boolean dir) {
        NestedZip zip = get(artSubFil, NestedZip.class);
        for (int i = Math.max(startIndex + 1, 0); zip != null && i < zip.names.size(); i++) {
            if (zip.names.get(i).startsWith(artIndFil)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    public static byte[] zipSubFileReadFile(int artSubFil, int artIndFil) {
        NestedZip zip = get(artSubFil, NestedZip.class);
        return zip == null || artIndFil < 0 || artIndFil >= zip.files.size() ? null : zip.files.get(artIndFil);
    }

    @Implementation
    public static byte[] zipSubFileGetFilePath(int artSubFil, int artIndFil) {
        NestedZip zip = get(artSubFil, NestedZip.class);
        return zip == null || artIndFil < 0 || artIndFil >= zip.names.size() ? null
                : zip.names.get(artIndFil).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    public static int zipSubFileGetFileUnCompressedSize(int artSubFil, int artIndFil) {
        byte[] file = zipSubFileReadFile(artSubFil, artIndFil);
        return file == null ? 0 : file.length;
    }

    /** A stream over an entry of a nested zip, in chunks of size bytes (the last one shorter). */
    @Implementation
    public static int zipSubFileStreamStart(int artSubFil, int startpos, int size) {
        byte[] file = zipSubFileReadFile(artSubFil, startpos);
        return file == null || size <= 0 ? 0 : put(new Stream(file, size));
    }

    @Implementation
    public static boolean zipSubFileStreamNext(int artSubFil) {
        Stream stream = get(artSubFil, Stream.class);
        if (stream == null || stream.next >= stream.data.length) {
            return false;
        }
        stream.buffer = slice(stream.data, stream.chunk, stream.next);
        stream.next += stream.chunk;
        return true;
    }

    @Implementation
    public static byte[] zipSubFileStreamGetBuffer(int artSubFil) {
        Stream stream = get(artSubFil, Stream.class);
        return stream == null ? null : stream.buffer;
    }

    @Implementation
    public static void zipSubFileStreamEnd(int artSubFil) {
        if (get(artSubFil, Stream.class) != null) {
            HANDLES.remove(artSubFil);
        }
    }

    /** The end date of the issue file's DRM block, or nothing. */
    @Implementation
    public static byte[] getEndDate(String artUid) {
        return endDate(artUid).getBytes(StandardCharsets.UTF_8);
    }

    /** False when the issue file's DRM block is past its end date. */
    @Implementation
    public static boolean checkEndDate(String uid) {
        String end = endDate(uid);
        try {
            return end.isEmpty() || !Instant.now().isAfter(Instant.parse(end));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String endDate(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            Properties drm = properties(zip, DRM);
            return drm == null ? "" : drm.getProperty("end", "");
        } catch (IOException e) {
            return "";
        }
    }

    @Implementation
    public static boolean applyDRMblock(String drmArchive, byte[] drmBlock, int intsize, String[] paths, String uid,
            Context context) {
        try (ZipFile zip = new ZipFile(drmArchive)) {
            Properties block = new Properties();
            block.load(new ByteArrayInputStream(drmBlock, 0, intsize));
            Properties desc = properties(zip, DESCRIPTOR);
            if (uid == null || desc == null || !uid.equals(desc.getProperty("uid"))
                    || !uid.equals(block.getProperty("uid"))) {
                return false;
            }
            for (String path : paths == null || paths.length == 0 ? new String[] {drmArchive} : paths) {
                File written = new File(path + ".drm");
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(written))) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        if (!DRM.equals(entry.getName())) {
                            out.putNextEntry(new ZipEntry(entry.getName()));
                            out.write(read(zip, entry.getName()));
                        }
                    }
                    out.putNextEntry(new ZipEntry(DRM));
                    out.write(drmBlock, 0, intsize);
                }
                Files.move(written.toPath(), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The key that wraps an issue's key for one device, bound to the uid and end date. */
    public static byte[] deviceKey(String signature, String uid, String end) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((signature + "\n" + uid + "\n" + end).getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }

    /** AESWrap of a 16-byte key (WRAP_MODE) or its unwrapping (UNWRAP_MODE). */
    public static byte[] wrap(int mode, byte[] kek, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AESWrap");
        cipher.init(mode, new SecretKeySpec(kek, "AES"));
        return mode == Cipher.WRAP_MODE ? cipher.wrap(new SecretKeySpec(key, "AES"))
                : cipher.unwrap(key, "AES", Cipher.SECRET_KEY).getEncoded();
    }

    /** AES/GCM: ENCRYPT_MODE puts a random IV first, DECRYPT_MODE reads it there. */
    public static byte[] seal(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[12];
        if (mode == Cipher.ENCRYPT_MODE) {
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, iv.length));
        return cipher.doFinal(data, iv.length, data.length - iv.length);
    }

    private static int put(Object value) {
        int handle = LAST.incrementAndGet();
        HANDLES.put(handle, value);
        return handle;
    }

    private static <T> T get(int handle, Class<T> type) {
        Object value = HANDLES.get(handle);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    private static Properties properties(ZipFile zip, String name) throws IOException {
        byte[] data = read(zip, name);
        if (data == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(data));
        return properties;
    }

    private static byte[] read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }

    private static void close(ZipFile zip) {
        try {
            if (zip != null) {
                zip.close();
            }
        } catch (IOException ignored) {
            // nothing left to release
        }
    }
}
