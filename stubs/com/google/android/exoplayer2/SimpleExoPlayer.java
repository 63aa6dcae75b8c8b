// Stand-in for ExoPlayer 2.4's SimpleExoPlayer: checks that the source's URI can be had, then keeps a position that runs while playing; nothing is decoded or drawn.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * prepare() opens the source's URI off the main thread through its DataSource (an HTTP GET). An
 * error status or a failed request is reported to the listeners as an ExoPlaybackException;
 * otherwise the player is READY with a duration of STAND_IN_DURATION_MS (nothing here reads the
 * media, so its real length is unknown). Until READY the duration is 0. While READY and
 * playWhenReady, the position runs with the clock (SystemClock.elapsedRealtime); at the duration
 * the player reports STATE_ENDED. Every report comes on the main thread.
 */
public class SimpleExoPlayer {

    public static final long STAND_IN_DURATION_MS = 24 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new ArrayList<>();
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long duration;
    private long position;
    private long playingSince = -1L;
    private Timeline timeline;
    private int preparation;
    private boolean released;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playingSince = -1L;
            setState(ExoPlayer.STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(ExoPlayer.EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ExoPlayer.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource source) {
        if (released) {
            return;
        }
        final int thisPreparation = ++preparation;
        final Uri uri = source.getUri();
        final DataSource dataSource = source.createDataSource();
        duration = 0L;
        position = 0L;
        timeline = new Timeline(uri, 0L);
        setState(ExoPlayer.STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                try {
                    dataSource.open(uri);
                } catch (IOException e) {
                    failure = e;
                } finally {
                    dataSource.close();
                }
                final IOException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || thisPreparation != preparation) {
                            return;
                        }
                        if (error != null) {
                            setState(ExoPlayer.STATE_IDLE);
                            for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                            }
                            return;
                        }
                        duration = STAND_IN_DURATION_MS;
                        position = Math.min(position, duration);
                        timeline = new Timeline(uri, duration);
                        for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                            listener.onTimelineChanged(timeline, null);
                        }
                        // onTracksChanged and onLoadingChanged are never called here, though
                        // ExoPlayer reports both while it prepares a source.
                        setState(ExoPlayer.STATE_READY);
                    }
                });
            }
        }, "ExoPlayer stand-in prepare").start();
    }

    /** The default position of an on-demand stream is its start. */
    public void seekToDefaultPosition() {
        seekTo(0L);
    }

    /** Sends no messages: the callers give none. */
    public void sendMessages() {
    }

    public void seekTo(long positionMs) {
        position = Math.max(0L, duration > 0L ? Math.min(positionMs, duration) : positionMs);
        if (state == ExoPlayer.STATE_ENDED && position < duration) {
            setState(ExoPlayer.STATE_READY);
        } else {
            restartClock();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        restartClock();
        notifyState();
    }

    public long getCurrentPosition() {
        if (playingSince < 0L) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - playingSince);
    }

    /**
     * Returns 0 while the duration is unknown, where ExoPlayer's getDuration returns C.TIME_UNSET.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Null before the first prepare, where ExoPlayer's player returns Timeline.EMPTY.
     */
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public void release() {
        position = getCurrentPosition();
        playingSince = -1L;
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void setState(int newState) {
        state = newState;
        restartClock();
        notifyState();
    }

    /** Runs the clock from the current position while READY and playWhenReady; stops it otherwise. */
    private void restartClock() {
        handler.removeCallbacks(end);
        boolean playing = !released && state == ExoPlayer.STATE_READY && playWhenReady;
        playingSince = playing ? SystemClock.elapsedRealtime() : -1L;
        if (playing) {
            handler.postDelayed(end, duration - position);
        }
    }

    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            }
        });
    }
}
