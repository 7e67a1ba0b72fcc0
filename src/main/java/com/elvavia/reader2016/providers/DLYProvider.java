/*
 * Exposes a document archive, opened through the native JNICore layer, as a PSPDFKit DataProvider.
 * It is also the source of the article index, themes, zones and bonus resources. The constructor
 * only stores the path and settings; init then opens the archive with a device signature, opens
 * the document sub-file and loads the XML index and theme. Byte reads and the size come either
 * from the archive itself or from the sub-file, chosen by JNICore.isUncrypt. Parceling keeps only
 * the path, the authority and the grid flag, and rebuilding from a parcel runs init again; release
 * closes both native handles and drops all loaded state.
 */
package com.elvavia.reader2016.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.adeliverycore.OpeningResult;
import com.elvavia.adeliverycore.exceptions.OpenDlyArchiveException;
import com.elvavia.common.deviceutility.IMDevice;
import com.elvavia.common.deviceutility.InfoForSignature;
import com.elvavia.layouttheme.GridThemeHandler;
import com.elvavia.layouttheme.LayoutThemeHandler;
import com.elvavia.layouttheme.ThemeFile;
import com.elvavia.layouttheme.ThemeHandler;
import com.elvavia.reader2016.articles.UnitZone;
import com.elvavia.reader2016.articles.XMLIndex;
import com.elvavia.reader2016.articles.XMLIndexParserV2;
import com.elvavia.reader2016.articles.XMLIndexParserV3;
import com.elvavia.reader2016.articles.XMLParser;
import com.elvavia.reader2016.articles.Zone;
import com.elvavia.reader2016.articles.archiveexplorer.ContentSourceFromArchiveProvider;
import com.elvavia.reader2016.articles.contentproviderutils.ContentSourceProvider;
import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusZone;
import com.elvavia.reader2016.media.MiscMediaView;
import com.elvavia.reader2016.media.SlideshowMediaView;
import com.pspdfkit.document.providers.DataProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DLYProvider implements DataProvider, Parcelable
{
    /**
     * Bonus folders inside the archive; a name taken from the index is appended to them, e.g.
     * picto "star.png" is read from "Bonuses/Pictos/star.png".
     */
    private static final String BONUS_PICTOS_FOLDER = "Bonuses/Pictos/";
    private static final String BONUS_RES_FOLDER = "Bonuses/Resources/";

    /**
     * Static application context shared by every instance and overwritten by each constructor
     * call; the parcel constructor does not set it, so a restored instance uses whatever an
     * earlier instance stored.
     */
    static Context sConstext;
    private String path;

    /**
     * Native archive handle; -1 means not opened or already closed, and openArchive and
     * closeArchive keep to that rule.
     */
    int archive = -1;
    /**
     * Handle of the document sub-file inside the archive; it is -1 until init obtains it and again
     * after release.
     */
    int subFileHandle = -1;

    /**
     * Signatures handed to JNICore.openArchive; initDeviceSignature fills it just before each
     * open.
     */
    private String availableSignaturesArray[];
    private XMLIndex mXmlIndex;
    private LayoutThemeHandler mLayoutThemeHandler;
    private ThemeFile mDefaultThemeFile;
    private boolean mUseGridThemeAsDefault;
    private String mProviderAuthority;

    private ContentSourceFromArchiveProvider mArticleProvider;

    /**
     * Charset name used to decode the native byte arrays for the file name, title and password;
     * release sets it to null.
     */
    String utf8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            ? StandardCharsets.UTF_8.name()
            : "UTF-8";

    /**
     * Set only by setThemeFile, when the layout theme handler reports AVAILABLE; articleIsLayout
     * depends on it.
     */
    private boolean mLayoutThemeAvailable = false;

    /**
     * Opens nothing: init must run before read or getSize return data. The encoded path serves
     * both as the archive path and as the uid.
     */
    public DLYProvider(final Uri uri, Context context,
            boolean useGridThemeAsDefault, String providerAuthority)
    {
        setContext(context);
        path = uri.getEncodedPath();
        mProviderAuthority = providerAuthority;
        mUseGridThemeAsDefault = useGridThemeAsDefault;
    }

    /**
     * Stores the application context derived from the given one, not the given context itself, in
     * the shared static field.
     */
    protected synchronized void setContext(Context context)
    {
        sConstext = context.getApplicationContext();
    }

    /**
     * The sub-file and XML data are loaded only when the open result is DOCOPEN_OK. Any exception
     * is logged and swallowed, which can leave subFileHandle at -1 or the index null; a failed
     * open logs the native result code instead.
     */
    public void init()
    {
        openArchive();

        if (checkArchiveIsOpen())
        {
            String docFileName = "";
            try
            {
                docFileName = new String(JNICore.getDocumentFileName(archive), utf8);
                // The sub-file is opened only once the file-name lookup has succeeded.
                subFileHandle = JNICore.getSubFile(archive, docFileName);
                JNICore.subFileOpen(subFileHandle);
                initXMLModeData();
            }
            catch (Exception e)
            {
                Log.e(getClass().getName(), "Init DLYProvider", e);
            }

        } else
        {
            Log.e(getClass().getName(),
                    "open DLY Failed error code : " + JNICore.openResult(archive));
        }
    }

    /**
     * Opens only when no handle is held, so repeated calls do nothing; the signatures are computed
     * first because the open needs them. The OR-ed flags request catalog entry, XML description
     * and document info data.
     */
    private void openArchive()
    {
        if (archive == -1)
        {
            initDeviceSignature();

            archive = JNICore.openArchive
                    (
                            path,
                            availableSignaturesArray,
                            JNICore.flags.alfCATALOGENTRY.getVal() |
                                    JNICore.flags.alfXMLDESC.getVal() |
                                    JNICore.flags.alfDOCINFOS.getVal(),
                            sConstext);
        }
    }

    /**
     * Resets the handle to -1 even when it already was, so later checks see the archive as closed.
     */
    private void closeArchive()
    {
        if (archive != -1) JNICore.closeArchive(archive);
        archive = -1;
    }

    /**
     * A handle that is not -1 can still carry a failed open result, so both conditions are needed.
     */
    boolean checkArchiveIsOpen()
    {
        return (archive != -1 && JNICore.openResult(archive)
                == OpeningResult.DOCOPEN_OK.getVal());
    }

    /**
     * The map holds a single key, so the resulting array always has exactly one element: the
     * IMDevice signature built from AppConfig settings.
     */
    private void initDeviceSignature()
    {
        InfoForSignature infoForSignature = new InfoForSignature(AppConfig.isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent(),
                AppConfig.getIMMAPP_WITH_BDD(), AppConfig.getDRM_SPECIAL_KEY(), AppConfig.getDRM_KEY_TO_BE_COMPUTED());

        IMDevice deviceId = IMDevice.getOrInit(sConstext, infoForSignature);
        Map<String, String> deviceIDInfos = new HashMap<>();
        deviceIDInfos.put("deviceid", deviceId.getDeviceSignature());
        availableSignaturesArray = deviceIDInfos.values().toArray(new String[0]);
    }

    /**
     * Reads the three fields in the same order writeToParcel writes them, then calls init to
     * reopen the native handles, which are not parceled.
     */
    private DLYProvider(Parcel in)
    {
        path = in.readString();
        mProviderAuthority = in.readString();
        mUseGridThemeAsDefault = in.readByte() != 0;

        init();
    }

    /**
     * The order must match the parcel constructor: path, authority, then the flag as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(path);
        dest.writeString(mProviderAuthority);
        dest.writeByte((byte) (mUseGridThemeAsDefault ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<DLYProvider> CREATOR = new Creator<DLYProvider>()
    {
        @Override
        public DLYProvider createFromParcel(Parcel in)
        {
            return new DLYProvider(in);
        }

        @Override
        public DLYProvider[] newArray(int size)
        {
            return new DLYProvider[size];
        }
    };

    /**
     * Reads a block of the document: directly from the archive when it is encrypted,
     * otherwise from the opened document sub-file.
     */
    @Override
    @NonNull
    public byte[] read(long offset, long count)
    {
        // Starts empty so that, when neither handle is usable, the caller gets zero bytes rather
        // than null, as @NonNull promises.
        byte[] buff = new byte[0];
        if (archive != -1 && !JNICore.isUncrypt(archive))
        {
            // The native calls take count before offset, e.g. read(4096, 1024) reads 1024 bytes
            // starting at 4096.
            buff = JNICore.getFileReadBlock(archive, (int) count, (int) offset);
        } else if (subFileHandle != -1)
        {
            buff = JNICore.subFileRead(subFileHandle, (int) count, (int) offset);
        }
        return buff;
    }

    @Override
    public long getSize()
    {
        long size = 0;
        // Returns 0 unless the archive opened with DOCOPEN_OK; otherwise the source follows the
        // same isUncrypt split as read.
        if (checkArchiveIsOpen())
        {
            if (!JNICore.isUncrypt(archive))
            {
                size = JNICore.getFileSize(archive);
            } else
            {
                if (subFileHandle != -1)
                {
                    size = JNICore.subFileGetSize(subFileHandle);
                }
            }
        }

        return size;
    }

    @Override
    @NonNull
    public String getUid()
    {
        return path;
    }

    @Override
    @Nullable
    public String getTitle()
    {
        // Stays empty when no archive is held or decoding fails, so this never returns null.
        String title = "";
        if (archive != -1)
        {
            try
            {
                title = new String(JNICore.getTitle(archive), utf8);
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e(getClass().getName(), "getTitle", e);
            }
        }
        return title;
    }

    /**
     * Closes the sub-file before the archive, then drops every reference. Afterwards read returns
     * an empty array, and getUid returns null.
     */
    @Override
    public void release()
    {
        if (subFileHandle != -1) JNICore.subFileClose(subFileHandle);
        closeArchive();

        subFileHandle = -1;
        utf8 = null;
        path = null;
        if (mXmlIndex != null)
        {
            mXmlIndex.clear();
        }
        mXmlIndex = null;
        availableSignaturesArray = null;
        mProviderAuthority = null;
        mLayoutThemeHandler = null;
        mDefaultThemeFile = null;

        if (mArticleProvider != null)
        {
            mArticleProvider.close();
        }

        mArticleProvider = null;
    }

    public int getSummary()
    {
        // Returns 0 when no archive handle is held.
        return (archive == -1) ? 0 : JNICore.getSummary(archive);
    }

    /**
     * Throws OpenDlyArchiveException with DOCOPEN_READ when the open result is not OK. The
     * password is read only when isUncrypt is false, so otherwise the result is null. On the
     * normal path the archive is closed again, returning the handle to -1.
     */
    public String getPassword() throws OpenDlyArchiveException
    {
        String password = null;
        try
        {
            // open archive if not already opened
            if (archive == -1)
                openArchive();

            // check if the archive is opened
            if (!checkArchiveIsOpen())
                throw new OpenDlyArchiveException("Error Open Archive", OpeningResult.DOCOPEN_READ);

            if (!JNICore.isUncrypt(archive))
            {
                byte[] psw = JNICore.getPassword(archive);
                password = new String(psw, utf8);
            }

            closeArchive();
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(getClass().getName(), "getPassword", e);
        }

        return password;
    }

    public boolean isLeftToRight()
    {
        // With no archive held, the direction defaults to left to right.
        return archive == -1 || JNICore.getIsLeftToRight(archive);
    }

    /**
     * Decodes the native thumbnail into a mutable, dithered bitmap; returns null when the native
     * call gives null or no bytes.
     */
    public Bitmap renderPageToBitmap(int pageIndex)
    {
        final byte[] data = JNICore.getThumbNail(archive, pageIndex);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inMutable = true;
        return data != null && data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : null;
    }

    /**
     * Both steps are lazy: the content provider is built once over fixed archive paths, and the
     * index is parsed once. The theme is chosen before parsing. Modes without a parser leave
     * mXmlIndex null, so the index lookups below return null, -1, false or an empty list.
     */
    public void initXMLModeData() throws Exception
    {
        if (mArticleProvider == null)
        {
            mArticleProvider = new ContentSourceFromArchiveProvider(archive,
                    "index.xml", "XMLContent/", "XMLContent/Articles/",
                    "XMLContent/Images/");
        }

        if (mXmlIndex == null)
        {
            ContentSourceFromArchiveProvider.XmlMode versionXML = mArticleProvider.getVersionXML();
            XMLParser parser = getXMLParser(versionXML);
            setThemeFile(versionXML, mUseGridThemeAsDefault);
            if (parser != null)
                mXmlIndex = (XMLIndex) parser.pullParse();
        }
    }

    /**
     * @return the index parser for the given XML mode, or null if the mode has none
     */
    protected XMLParser getXMLParser(ContentSourceFromArchiveProvider.XmlMode xmlMode) throws Exception
    {
        // V2 parses only the index, V3 passes a null layout, and LAYOUT also passes the
        // layout.json stream; any other mode yields null.
        XMLParser<XMLIndex> parser = null;
        if (xmlMode == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_V_2)
        {
            parser = new XMLIndexParserV2(mArticleProvider.getIndexString());
        } else if (xmlMode == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_V_3)
        {
            parser = new XMLIndexParserV3(mArticleProvider.getIndexString(), null);
        } else if (xmlMode == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_LAYOUT)
        {
            InputStream layout = mArticleProvider.getFileStream("layout.json");
            parser = new XMLIndexParserV3(mArticleProvider.getIndexString(), layout);
        }

        return parser;
    }

    /**
     * V3 with the grid flag takes the default grid theme. LAYOUT tries the theme named in
     * layout.json and ignores any failure; it falls back to the grid theme only when the handler
     * is not AVAILABLE and the field flag is set. That branch reads the field, not the argument,
     * and initXMLModeData passes the field, so the two agree there. Other modes leave the default
     * theme unchanged.
     */
    protected void setThemeFile(ContentSourceFromArchiveProvider.XmlMode mode, boolean useGridThemeAsDefault)
    {
        if (mode == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_V_3 && useGridThemeAsDefault)
        {
            mDefaultThemeFile = GridThemeHandler.getDefaultThemeFile(sConstext);
        } else if (mode == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_LAYOUT)
        {
            try
            {
                getLayoutTheme();
            } catch (Exception ignored)
            {
            }

            if (mLayoutThemeHandler != null && mLayoutThemeHandler.getStatus() == ThemeHandler.Status.AVAILABLE)
            {
                mLayoutThemeAvailable = true;
            } else if (mUseGridThemeAsDefault)
            {
                mDefaultThemeFile = GridThemeHandler.getDefaultThemeFile(sConstext);
            }
        }
    }

    private void getLayoutTheme() throws IOException, JSONException
    {
        // Copies layout.json one byte at a time into a buffer before parsing it as text.
        ByteArrayInputStream in = (ByteArrayInputStream) mArticleProvider.getFileStream("layout.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int a;
        while ((a = in.read()) != -1)
        {
            byte b = (byte) a;
            out.write(b);
        }
        in.close();

        // A handler is built only for non-empty content, no existing handler, a set context and a
        // non-empty "themeId". getString throws JSONException when the key is absent, and
        // setThemeFile swallows it.
        if (out.size() > 0)
        {
            if (mLayoutThemeHandler == null)
            {
                if (sConstext != null)
                {
                    JSONObject object = new JSONObject(out.toString());
                    String themeId = object.getString("themeId");
                    if (themeId != null && !themeId.isEmpty())
                    {
                        mLayoutThemeHandler = new LayoutThemeHandler(sConstext, themeId);
                    }
                }
            }
        }
        out.close();
    }

    /**
     * Depends on initXMLModeData having created the content provider.
     */
    public InputStream getTextModeFileStream(String filePath)
    {
        return mArticleProvider.getFileStream(filePath);
    }

    /**
     * Returns null, and logs an error, when there is no index or it has no first unit.
     */
    public String getIdOfFirstArticle()
    {
        String id = null;
        if (mXmlIndex != null)
        {
            id = mXmlIndex.getFirstUnit();
        } else
        {
            Log.d("test", "test");
        }

        if (id == null)
            Log.e(getClass().getName(), "The method getIdOfFirstArticle returned null.");

        return id;
    }

    /**
     * Same contract as getIdOfFirstArticle, but for the first dashboard.
     */
    public String getIdOfFirstDashBoard()
    {
        String id = null;
        if (mXmlIndex != null)
        {
            id = mXmlIndex.getFirstDashboard();
        }

        if (id == null)
            Log.e(getClass().getName(), "The method getIdOfFirstArticle returned null.");

        return id;
    }

    /**
     * The page index is passed to the index unchanged; null is logged and returned when there is
     * no match or no index.
     */
    public String getArticleIdForPage(int pageIndex)
    {
        String id = null;
        if (mXmlIndex != null)
        {
            id = mXmlIndex.getUnitForPage(pageIndex);
        }

        if (id == null)
            Log.e(getClass().getName(), "The method getArticleIdForPage returned null.");

        return id;
    }

    public String getDashBoardIdForPage(int pageIndex)
    {
        String id = null;
        if (mXmlIndex != null)
        {
            id = mXmlIndex.getDashBoardForPage(pageIndex);
        }

        if (id == null)
            Log.e(getClass().getName(), "The method getDashBoardIdForPage returned null.");

        return id;
    }

    /**
     * Depends only on the detected XML mode, not on whether parsing produced an index.
     */
    public boolean containsXMLArticles()
    {
        return mArticleProvider != null
                && mArticleProvider.getVersionXML() != ContentSourceFromArchiveProvider.XmlMode.XML_MODE_NONE;
    }

    public int getPageOfFirstArticle()
    {
        // -1 marks no index; any negative result is logged.
        int page = -1;
        if (mXmlIndex != null)
        {
            page = mXmlIndex.getFirstPage();
        }

        if (page < 0)
            Log.e(getClass().getName(), "The method getPageOfFirstArticle returned null.");

        return page;
    }

    public boolean hasDefaultGridTheme()
    {
        return mDefaultThemeFile != null;
    }

    public String getArticleIdFromZoneId(String zoneId)
    {
        if (mXmlIndex != null)
        {
            return mXmlIndex.getUnitForZone(zoneId);
        }

        return null;
    }

    public boolean articleIsLayout()
    {
        // All three must hold: a content provider, LAYOUT mode and an available layout theme.
        return mArticleProvider != null
                && mArticleProvider.getVersionXML() == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_LAYOUT
                && mLayoutThemeAvailable;
    }

    public ThemeFile getLayoutThemeFile()
    {
        // Falls back to the default grid theme, which may be null; hasDefaultGridTheme reports
        // that case.
        return articleIsLayout() ? mLayoutThemeHandler.getThemeFile() : mDefaultThemeFile;
    }

    public Bonus getBonusById(String bonusId)
    {
        return mXmlIndex != null ? mXmlIndex.getBonusById(bonusId) : null;
    }

    public Bitmap getBonusPictoById(String bonusId)
    {
        // Returns null without an index, a matching bonus or a picto name; otherwise the picto
        // bytes are decoded from the pictos folder.
        Bonus bonus = mXmlIndex != null ? mXmlIndex.getBonusById(bonusId) : null;
        if (bonus != null && bonus.picto != null)
        {
            byte[] fileBytes = mArticleProvider.getXMLV3EnrichmentFileBytes(BONUS_PICTOS_FOLDER + bonus.picto);
            return BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
        }

        return null;
    }

    public List<Bonus> getBonusList()
    {
        return mXmlIndex != null ? mXmlIndex.getBonusList() : null;
    }

    /**
     * Dispatches on the requested class with unchecked casts, so the caller must ask for the type
     * it expects. String returns the resource unchanged. ContentSaver, InputStream and Bitmap read
     * from the resources folder, and SlideshowData lists a folder there. An IOException while
     * opening the stream yields null, and any other class throws IllegalArgumentException.
     */
    public <T> T getBonusDataSource(String resource, Class<T> returntype)
    {
        if(returntype.equals(String.class)) {
            return (T) resource;
        }else if (returntype.equals(ContentSourceProvider.ContentSaver.class))
        {
            return (T) mArticleProvider.getXMLV3EnrichmentSaver(BONUS_RES_FOLDER + resource);
        } else if (returntype.equals(MiscMediaView.MiscFileProvider.class))
        {
            // The misc provider pairs the saver from a recursive call with the last path segment,
            // e.g. "video/clip.mp4" gives "clip.mp4".
            String fileName = filePathToFileName(resource);
            return (T) new DefaultMiscFileProvider(getBonusDataSource(resource, ContentSourceProvider.ContentSaver.class), fileName);
        } else if (returntype.equals(InputStream.class))
            try
            {
                return (T) mArticleProvider.getXMLV3EnrichmentStream(BONUS_RES_FOLDER + resource);
            } catch (IOException e)
            {
                Log.e(getClass().getName(), "getBonusDataSource", e);
                return null;
            }
        else if (returntype.equals(Bitmap.class))
        {
            byte[] imageBytes = mArticleProvider.getXMLV3EnrichmentFileBytes(BONUS_RES_FOLDER + resource);
            return (T) BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } else if (returntype.equals(SlideshowMediaView.SlideshowData.class))
        {
            String slideshowPath = BONUS_RES_FOLDER + resource;
            List<String> slideshowList = mArticleProvider.getXMLV3EnrichmentFolderContent(slideshowPath);
            return (T) new DlySlideshowData(slideshowList);
        }

        throw new IllegalArgumentException("Cannot fetch bonus data source as " + returntype.getName());
    }

    private String filePathToFileName(String filePath)
    {
        // Without a slash, lastIndexOf gives -1, so substring(0) returns the whole path.
        int index = filePath.lastIndexOf('/');
        return filePath.substring(index + 1);
    }

    public boolean hasBonusAtPage(int pageIndex)
    {
        // Returns true at the first BonusZone found on the page, and false when there is no index.
        if (mXmlIndex == null)
            return false;

        // A 0-based index, as getZones takes, converted for the 1-based lookup.
        for (Zone zone : mXmlIndex.getZoningForPage1based(pageIndex + 1))
        {
            if (zone instanceof BonusZone)
                return true;
        }

        return false;
    }

    public List<Zone> getZones(int pageIndex)
    {
        // A fresh empty list is returned when there are no XML articles or no index. A negative
        // index selects every page; otherwise the 0-based index is shifted, e.g. 0 asks for page
        // 1.
        List<Zone> zones = new ArrayList<>();
        if (!containsXMLArticles() || mXmlIndex == null)
            return zones;

        if (pageIndex > -1)
            zones = mXmlIndex.getZoningForPage1based(pageIndex + 1);
        else
            zones = mXmlIndex.getZoningForAllPage();

        return zones;
    }

    public String getZoneIdForZone(Zone zone)
    {
        String id = zone.getId();
        // In layout mode, non-bonus zones are cast to UnitZone and their id is extended, e.g. id
        // "a12", no board page and entity "e3" give "a12-0-e3". Other zones keep their plain id.
        if (articleIsLayout() && !zone.isBonusZone())
        {
            UnitZone uz = (UnitZone) zone;
            id = id.concat("-").concat(uz.getBoardPage() == null ? "0" : uz.getBoardPage()).concat("-").concat(uz.getEntityId());
        }

        return id;
    }

    public int getPageForArticleId(String unitId)
    {
        // Returns -1 without an index; the flag passed to the index is true only in V2 mode.
        return mXmlIndex != null ? mXmlIndex.getPageForArticle(unitId, mArticleProvider.getVersionXML() == ContentSourceFromArchiveProvider.XmlMode.XML_MODE_V_2) : -1;
    }

    /**
     * Slide entries are used as full enrichment paths, without the resources-folder prefix that
     * getBonusDataSource adds.
     */
    private class DlySlideshowData implements SlideshowMediaView.SlideshowData
    {
        private final List<String> mSlideshowList;

        public DlySlideshowData(List<String> slideshowList)
        {
            mSlideshowList = slideshowList;
        }

        @Override
        public int size()
        {
            return mSlideshowList.size();
        }

        @Override
        public InputStream createSlideStream(int position) throws IOException
        {
            String s = mSlideshowList.get(position);
            return mArticleProvider.getXMLV3EnrichmentStream(s);
        }
    }

    /**
     * The authority is read from the outer provider at call time, so it is null once release has
     * run.
     */
    private class DefaultMiscFileProvider implements MiscMediaView.MiscFileProvider
    {
        private final ContentSourceProvider.ContentSaver mDataSource;
        private final String mFileName;

        public DefaultMiscFileProvider(ContentSourceProvider.ContentSaver dataSource, String filename)
        {
            mDataSource = dataSource;
            mFileName = filename;
        }

        @Override
        public ContentSourceProvider.ContentSaver getContentSaver()
        {
            return mDataSource;
        }

        @Override
        public String getFileName()
        {
            return mFileName;
        }

        @Override
        public String getProviderAuthority()
        {
            return mProviderAuthority;
        }
    }
}
