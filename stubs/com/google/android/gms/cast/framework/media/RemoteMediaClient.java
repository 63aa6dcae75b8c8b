// Stand-in for Cast's RemoteMediaClient: a receiver that keeps the loaded media, its position and play state, and reports each change to its listeners; nothing is played.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The position runs with the clock (SystemClock.elapsedRealtime) while playing. The duration is
 * the MediaInfo's, or STAND_IN_DURATION_MS when the sender gives none (-1), as nothing here can
 * read the media. At the end the idle reason becomes IDLE_REASON_FINISHED (1).
 */
public class RemoteMediaClient {

    public static final long STAND_IN_DURATION_MS = 24 * 60 * 1000L;
    private static final int IDLE_REASON_NONE = 0;
    private static final int IDLE_REASON_FINISHED = 1;
    private static final int IDLE_REASON_CANCELED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private long duration;
    private long position;
    private long playingSince = -1L;
    private int idleReason = IDLE_REASON_NONE;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playingSince = -1L;
            idleReason = IDLE_REASON_FINISHED;
            notifyListeners(true);
        }
    };

    public RemoteMediaClient() {
    }

    /**
     * load, play, pause, seek and stop return nothing here, while the real ones return a
     * PendingResult that tells how the request ended.
     */
    public void load(MediaInfo info, boolean autoplay, long playPosition) {
        mediaInfo = info;
        duration = info.getStreamDuration() > 0 ? info.getStreamDuration() : STAND_IN_DURATION_MS;
        position = Math.min(playPosition, duration);
        idleReason = IDLE_REASON_NONE;
        setPlaying(autoplay);
    }

    public void play() {
        if (mediaInfo != null) {
            position = getApproximateStreamPosition();
            setPlaying(true);
        }
    }

    public void pause() {
        position = getApproximateStreamPosition();
        setPlaying(false);
    }

    public void seek(long newPosition) {
        if (mediaInfo == null) {
            return;
        }
        position = Math.max(0L, Math.min(newPosition, duration));
        setPlaying(isPlaying());
    }

    public void stop() {
        handler.removeCallbacks(finish);
        mediaInfo = null;
        playingSince = -1L;
        idleReason = IDLE_REASON_CANCELED;
        notifyListeners(false);
    }

    /** Nothing is rendered, so there is no track to switch. */
    public void setActiveMediaTracks(long[] trackIds) {
    }

    public long getApproximateStreamPosition() {
        if (playingSince < 0L) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - playingSince);
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0L : duration;
    }

    /** The loaded media, or null when nothing is loaded (the real client returns a queue item). */
    public MediaInfo getCurrentItem() {
        return mediaInfo;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playingSince >= 0L;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** No progress listener is ever added here, so there is none to remove. */
    public void removeProgressListener(ProgressListener listener) {
    }

    private void setPlaying(boolean playing) {
        handler.removeCallbacks(finish);
        playingSince = playing ? SystemClock.elapsedRealtime() : -1L;
        if (playing) {
            handler.postDelayed(finish, duration - position);
        }
        notifyListeners(false);
    }

    /**
     * Only onStatusUpdated and onQueueStatusUpdated are ever called here, while the real client
     * also calls onMetadataUpdated when the loaded media changes.
     */
    private void notifyListeners(final boolean queueChanged) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onStatusUpdated();
                    if (queueChanged) {
                        listener.onQueueStatusUpdated();
                    }
                }
            }
        });
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }
}
