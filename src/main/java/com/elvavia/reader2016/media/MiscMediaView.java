/*
 * Writes a bonus file to disk so the host can use it, then hands back a Uri. With a FileProvider
 * authority, open places the file under the app cache's misc folder. Without one, it goes under
 * the public Documents folder in temp_dly/misc, which needs write permission. If that permission
 * is missing and an observer is set, the observer is asked, and its answer resumes through
 * onPermissionsAllowed or shows a warning. After caching, openCacheFile reports a content or file
 * Uri and closes the view, which also drops the observer.
 */
package com.elvavia.reader2016.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.articles.contentproviderutils.ContentSourceProvider;

import java.io.File;

public class MiscMediaView extends CacheMediaView<MiscMediaView.MiscFileProvider>
    implements MediaView.PermissionCallback {

    public interface MiscFileProvider {
        String getFileName();
        String getProviderAuthority();
        ContentSourceProvider.ContentSaver getContentSaver();
    }

    private static final String MISC_CACHE_FOLDER = "misc/";
    private static final String EXT_TEMP_FOLDER_FOLDER = "temp_dly/";

    private File m_cacheFile;
    private String m_providerAuthority;
    private ContentSourceProvider.ContentSaver m_contetSaver;
    private MiscFileObserver m_observer;

    public MiscMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initViews() {
        super.initViews();
        // Runs during the super constructor, adding a placeholder player layout.
        attachMediaPlayerView((LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.player_dummy_misc, this, false));
    }

    @Override
    protected File getCacheFile() {
        return m_cacheFile;
    }

    @Override
    public void open(MiscFileProvider miscFileProvider) {
        m_providerAuthority = miscFileProvider.getProviderAuthority();
        boolean permissionRequired = false;
        if (m_providerAuthority == null) { // needs permission to write into the external dir
            File externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            m_cacheFile = new File(externalDirectory, EXT_TEMP_FOLDER_FOLDER
                    + MISC_CACHE_FOLDER + miscFileProvider.getFileName());
            permissionRequired = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        } else {
            // Kept under getCacheDir so that FileProvider can serve it through the given
            // authority.
            m_cacheFile = new File(getContext().getCacheDir(), MISC_CACHE_FOLDER
                    + miscFileProvider.getFileName()); // FileProvider's folder
        }
        m_contetSaver = miscFileProvider.getContentSaver();
        // When permission is missing but no observer is set, caching still proceeds, as if
        // permission were allowed.
        if (permissionRequired && m_observer != null) {
            String rationale = getContext().getString(R.string.needExternalWriteForBonusSharing);
            m_observer.onPermissionsRequired(rationale, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this);
        } else {
            onPermissionsAllowed();
        }
    }

    @Override
    public void setMiscFileObserver(MiscFileObserver miscFileObserver) {
        m_observer = miscFileObserver;
    }

    @Override
    protected void openCacheFile() {
        if (m_observer != null) {
            // A content Uri comes from FileProvider when an authority was given; otherwise a plain
            // file Uri points at the external copy.
            if (m_providerAuthority != null) {
                Uri uri = FileProvider.getUriForFile(getContext(),
                        m_providerAuthority, m_cacheFile);
                m_observer.onMiscFileReady(uri);
            } else {
                m_observer.onMiscFileReady(Uri.fromFile(m_cacheFile));
            }
        }
        // Closing clears the observer, so setMiscFileObserver must be called again before the next
        // open to receive a report.
        close();
    }

    @Override
    public void close() {
        super.close();
        m_observer = null;
    }

    @Override
    public void onPermissionsDenied() {
        // Leaves the warning icon showing; nothing is cached.
        showWarningScreen(getContext().getString(R.string.permissionRejected));
    }

    @Override
    public void onPermissionsAllowed() {
        Log.d(getClass().getSimpleName(), "Saving bonus misc file into " + m_cacheFile.getAbsolutePath());
        launchCaching(m_contetSaver);
    }

}
