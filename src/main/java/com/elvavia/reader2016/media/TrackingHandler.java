/*
 * A Handler that drives a playback time bar and seek commands for a TrackProvider. Each message's
 * what holds a TrackingAction ordinal. While tracking is on, UPDATE_TIMEBAR reschedules itself so
 * that updates fall near 100 ms steps of the playback position. REWIND and FAST_FORWARD jump 10 s,
 * clamped to the track. stopAll drops the provider, so any message still pending does nothing.
 */
package com.elvavia.reader2016.media;

import android.os.Handler;
import android.os.Message;

class TrackingHandler extends Handler {
    enum TrackingAction {
        UPDATE_TIMEBAR,
        REWIND,
        FAST_FORWARD;

        /**
         * Maps a message's what back to its action; a value outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static TrackingAction valueOf(int position) {
            return values()[position];
        }
    }

    public interface TrackProvider {

        void setProgress(int progress);

        int getCurrentPosition();

        int getDuration();

        void seekTo(int position);

    }

    //region Constants
    private static final int UPDATE_DELAY = 100;
    /** Below this delay the next update is sent at once */
    private static final int MINIMUM_DELAY = UPDATE_DELAY/5;
    /** Rewind / fast forward step, in ms */
    private static final int SEEK_STEP = 10000;
    //endregion

    //region Controls fields
    private volatile TrackProvider m_soundReader;
    /**
     * volatile because the start and stop calls may come from a thread other than the one handling
     * messages.
     */
    private volatile boolean m_isTracking;
    //endregion

    public TrackingHandler(TrackProvider mediaPlayer) {
        super();
        m_soundReader = mediaPlayer;
        m_isTracking = false;
    }

    public void startTracking() {
        // The guard keeps a second self-rescheduling chain of updates from starting.
        if (!m_isTracking) {
            m_isTracking = true;
            updateTimebar();
        }
    }

    public void stopTracking() {
        // Stops the rescheduling; an update that is already queued still runs once and sets the
        // progress, but does not queue another.
        m_isTracking = false;
    }

    public void stopAll() {
        m_soundReader = null;
        m_isTracking = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // The conversion runs before the null check, so an out-of-range what throws even after
        // stopAll.
        TrackingAction action = TrackingAction.valueOf(msg.what);
        if (m_soundReader == null) return;
        switch (action) {
            case UPDATE_TIMEBAR:
                updateTimebar();
                break;
            case REWIND:
                rewind();
                break;
            case FAST_FORWARD:
                // No break here; control falls into default, which only breaks.
                fastForward();
            default:
                break;
        }
    }

    private void updateTimebar() {
        int currentPosition = m_soundReader.getCurrentPosition();

        m_soundReader.setProgress(currentPosition);

        if (m_isTracking) {
            // The delay aims the next update at the next 100 ms step: at position 1234, 1234 % 100
            // = 34 gives a delay of 66, which is above 20, so the update is sent 66 ms later; at
            // 1285 the delay is 15, so it is sent at once.
            int delay = UPDATE_DELAY - (currentPosition % UPDATE_DELAY);
            Message msg = Message.obtain(this, TrackingAction.UPDATE_TIMEBAR.ordinal());
            if (delay > MINIMUM_DELAY) {
                sendMessageDelayed(msg, delay);
            } else {
                sendMessage(msg);
            }
        }
    }

    private void rewind() {
        // The position is clamped at the start: at 4000 ms, 4000 - 10000 = -6000 becomes 0.
        int position = Math.max(0, m_soundReader.getCurrentPosition() - SEEK_STEP);
        m_soundReader.seekTo(position);
    }

    private void fastForward() {
        // The position is clamped at the end: with a duration of 60000 and a position of 55000,
        // 65000 becomes 60000.
        int position = Math.min(m_soundReader.getDuration(), m_soundReader.getCurrentPosition() + SEEK_STEP);
        m_soundReader.seekTo(position);
    }
}
