/*
 * Plays an audio file that the base class first copies into its own cache file, driving a play
 * button, a seek bar counted in whole seconds and two minute:second labels. Once caching finishes,
 * openCacheFile builds a MediaPlayer on the descriptor of that file and prepares it. onPrepared
 * then posts the duration and time setup through a TrackingHandler, whose tracking is started or
 * stopped to follow the playing state. Each player call logs an IllegalStateException instead of
 * throwing it. close tears down the handler, the player and the stream in that order, and sets a
 * flag so that a late onPrepared does nothing.
 */
package com.elvavia.reader2016.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavia.reader2016.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioMediaView extends TrackMediaView implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, TrackingHandler.TrackProvider {

    private static final int MILLIS_PER_SEC = 1000;
    private static final int MILLIS_PER_MIN = 60 * MILLIS_PER_SEC;
    private static final String AUDIO_CACHE_FOLDER = "audio_cache/";
    private static final String AUDIO_EXT = ".mp3";

    /**
     * Set only at the end of close; onPrepared checks it because the handler and player are
     * already null by then.
     */
    private boolean isClosed = false;

    private final File m_audioCacheFile;
    private FileInputStream m_audioStream;
    private MediaPlayer m_mediaPlayer;

    private ImageView m_playButton;
    private SeekBar m_trackbar;
    private TextView m_currentTimeText, m_durationText;

    private TrackingHandler m_trackingHandler;

    public AudioMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The current time in milliseconds makes the file name differ between instances, for
        // example audio_cache/1500000000000.mp3. Saving through CacheMediaView deletes the whole
        // parent folder first, so starting a new cache removes older files in audio_cache.
        m_audioCacheFile = new File(getContext().getCacheDir(), AUDIO_CACHE_FOLDER + System.currentTimeMillis() + AUDIO_EXT);
    }

    /**
     * Runs from the CacheMediaView constructor, before this class's constructor body.
     * m_audioCacheFile is still null at this point. The view fields set here have no initializers,
     * so their values are kept.
     */
    protected void initViews() {
        super.initViews();
        attachMediaPlayerView((RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.player_audio, this, false));
        m_playButton = (ImageView) findViewById(R.id.playButton);
        m_trackbar = (SeekBar) findViewById(R.id.trackbar);
        m_currentTimeText = (TextView) findViewById(R.id.currentTimeText);
        m_durationText = (TextView) findViewById(R.id.durationText);
    }

    protected void initListeners() {
        super.initListeners();
        // Seek bar progress is counted in whole seconds, while the player works in milliseconds.
        m_trackbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean m_isOnTouch = false;
            private boolean m_restartPlayingAfterTracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only while a finger is down, so bar updates coming from setProgress never
                // trigger a seek. For example, dragging to 42 calls seekTo(42000).
                if (m_isOnTouch) {
                    seekTo(progress * MILLIS_PER_SEC);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_isOnTouch = true;
                // Remembers whether audio was playing, so that releasing the bar resumes playback
                // only in that case.
                m_restartPlayingAfterTracking = isPlaying();
                if (isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_isOnTouch = false;
                if (m_restartPlayingAfterTracking) {
                    start();
                }
            }
        });
        m_playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    @Override
    protected File getCacheFile() {
        return m_audioCacheFile;
    }

    @Override
    protected void openCacheFile() {
        // Created here, so start, pause and setTrackMode rely on openCacheFile having run first.
        m_trackingHandler = new TrackingHandler(this);
        ((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setOnPreparedListener(this);
        try {
            m_audioStream = new FileInputStream(m_audioCacheFile);
            // The player reads through this stream's file descriptor, so the stream stays open in
            // a field until close.
            m_mediaPlayer.setDataSource(m_audioStream.getFD());
            m_mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e(getClass().getName(), "openCacheFile", e);
        }
    }

    @Override
    public void close() {
        if (m_trackingHandler != null) {
            m_trackingHandler.stopAll();
            m_trackingHandler = null;
        }
        if (m_mediaPlayer != null) {
            try {
                // stop can throw when the player was never started or prepared. The exception is
                // logged and release still runs.
                m_mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(getClass().getName(), "stop", e);
            }
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        if (m_audioStream != null) {
            try {
                m_audioStream.close();
            } catch (IOException e) {
                Log.e(getClass().getName(), "close", e);
            }
        }
        super.close();
        isClosed = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Guards against a prepare callback that arrives after close.
        if(isClosed)
            return;

        // Duration, current time and play state are set up through the handler, after the player
        // is known to be prepared.
        m_trackingHandler.post(new Runnable() {
            @Override
            public void run() {
                initDuration();
                refreshCurrentTime();
                setTrackMode();
            }
        });
        // Swaps the loading screen for the player controls.
        onMediaPlayerOpen();
    }

    private void initDuration() {
        // Example: 185000 ms gives the label "03: 05" and a bar maximum of 185.
        int duration = getDuration();
        setTimeText(m_durationText, duration);
        m_trackbar.setMax(duration / MILLIS_PER_SEC);
    }

    @Override
    public void start() {
        try {
            m_mediaPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "start", e);
        }
        // Reads the actual state after the call. If start failed, isPlaying is false, so tracking
        // stops and the button stays inactive.
        setTrackMode();
    }

    private void setTrackMode() {
        m_playButton.setActivated(isPlaying());
        if (isPlaying()) {
            m_trackingHandler.startTracking();
        } else {
            m_trackingHandler.stopTracking();
        }
    }

    @Override
    public void pause() {
        try {
            m_mediaPlayer.pause();
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "pause", e);
        }
        setTrackMode();
    }

    @Override
    public int getDuration() {
        // Returns 0 when the player is in a state where the duration is unavailable.
        int duration = 0;
        try {
            duration = m_mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "getDuration", e);
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        try {
            position = m_mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "getCurrentPosition", e);
        }
        return position;
    }

    @Override
    public void setProgress(int position) {
        // The label is refreshed on every call, but the bar only when the whole second changes.
        // For example, 12300 ms and then 12900 ms both stay at 12, so the second call does not
        // touch the bar.
        setTimeText(m_currentTimeText, position);
        int positionInSec = position / MILLIS_PER_SEC;
        if (positionInSec != m_trackbar.getProgress()) {
            m_trackbar.setProgress(positionInSec);
        }
    }

    /**
     * Example: 65432 ms gives 1 minute, padded to "01", leaving 5432 ms, which gives "05". The
     * result is "01: 05". Under one minute the minutes stay "00", and 100 minutes or more produce
     * three digits.
     */
    private void setTimeText(TextView textView, int duration) {
        String minStr = "00";
        if (duration >= MILLIS_PER_MIN) {
            minStr = String.valueOf(duration / MILLIS_PER_MIN);
            if (minStr.length() < 2) {
                minStr = "0" + minStr;
            }
            duration %= MILLIS_PER_MIN;
        }
        String secStr = String.valueOf(duration / MILLIS_PER_SEC);
        if (secStr.length() < 2) {
            secStr = "0" + secStr;
        }
        textView.setText(String.format(minStr + ": %1$s", secStr));
    }

    @Override
    public void seekTo(int pos) {
        try {
            m_mediaPlayer.seekTo(pos);
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "seek", e);
        }
        // Reads the position straight back, so the label and bar show where the player actually
        // landed.
        refreshCurrentTime();
    }

    private void refreshCurrentTime() {
        int progress = getCurrentPosition();
        setProgress(progress);
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = m_mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "isPlaying", e);
        }
        return isPlaying;
    }

    @Override
    public int getBufferPercentage() {
        // Playback is from a local file, so no buffering percentage is reported.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return m_mediaPlayer.getAudioSessionId();
    }
}
