/*
 * Plays a video after TrackMediaView's caching step writes it to a file unique to this view under
 * the app cache directory. openCacheFile points a VideoView at that file and attaches a
 * MediaController. On prepare, playback seeks to 0, and 400 ms later the controller is shown and
 * onMediaPlayerOpen is called. isClosed cuts these steps short once close has run, and playback
 * errors show a warning screen.
 */
package com.elvavia.reader2016.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elvavia.reader2016.R;

import java.io.File;

public class VideoMediaView extends TrackMediaView implements MediaPlayer.OnPreparedListener{
    private static final String TAG = VideoMediaView.class.getSimpleName();

    private static final String VIDEO_CACHE_FOLDER = "video_cache/";
    private static final String VIDEO_EXT = ".mp4";

    private  static final boolean USE_MEDIA_CONTROLLER = true;

    private VideoView m_videoView;
    private MediaController m_mediaController;

    /**
     * Checked both in onPrepared and inside the delayed runnable, because close can run during the
     * 400 ms wait.
     */
    private boolean isClosed = false;

    private final File m_videoCacheFile;

    //region MediaView methods
    public VideoMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The file name comes from the current time in milliseconds, giving
        // video_cache/<millis>.mp4 in the cache directory.
        m_videoCacheFile = new File(getContext().getCacheDir(), VIDEO_CACHE_FOLDER+System.currentTimeMillis()+VIDEO_EXT);
    }

    @Override
    protected void initViews() {
        super.initViews();
        RelativeLayout mediaPlayerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.player_video, this, false);
        // The player layout is attached before findViewById, so that the VideoView can be found in
        // this view's tree.
        attachMediaPlayerView(mediaPlayerView);
        m_videoView = (VideoView) findViewById(R.id.videoView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        m_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String error = "Error ["+what+" ; "+extra+"]";
                showWarningScreen(error);
                Log.e(TAG, error+" (see Android MediaPlayer.OnErrorListener)");
                // Returning true marks the error as handled, so the completion listener is not
                // called.
                return true;    //cancel OnComplete
            }
        });
    }
    //endregion

    //region CacheMediaView Methods
    @Override
    protected File getCacheFile() {
        return m_videoCacheFile;
    }

    @Override
    protected void openCacheFile() {
        m_videoView.setVideoPath(m_videoCacheFile.getAbsolutePath());
        if (USE_MEDIA_CONTROLLER) {
            m_mediaController = new MediaController(getContext());
            // The prepared listener triggers the delayed display of the controller and the open
            // notice.
            m_videoView.setOnPreparedListener(this);
            m_videoView.setMediaController(m_mediaController);
        } else {
            onMediaPlayerOpen();
        }
    }
    //endregion

    @Override
    public void close() {
        super.close();
        isClosed = true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (isClosed) return;
        // Playback always starts from the beginning of the cached file.
        m_videoView.seekTo(0);

        // Show the controller after a short delay, unless closed meanwhile
        Handler handler = new Handler();
        // The delayed step checks isClosed again because the view may be closed before it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isClosed) return;
                m_mediaController.show();

                onMediaPlayerOpen();
            }
        }, 400);
    }
}
