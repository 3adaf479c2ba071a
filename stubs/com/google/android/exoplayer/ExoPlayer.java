// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that keeps the clock of one video: prepare reads the duration from the MP4, and while
 * it plays, STATE_ENDED follows once that duration has run. Listeners hear it on the main thread.
 * No frame is decoded or drawn.
 */
public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        /**
         * rendererCount is ignored in this stub; the library's factory sizes its player for that
         * many renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            synchronized (ExoPlayer.this) {
                positionMs = durationMs;
                setState(STATE_ENDED);
            }
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    private long positionMs;
    private long startedAtMs;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void prepare(MediaCodecVideoTrackRenderer... renderers) {
        try {
            durationMs = renderers[0].source.readDurationMs();
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                }
            });
            return;
        }
        positionMs = 0;
        startedAtMs = SystemClock.uptimeMillis();
        // This stub goes to READY inside prepare itself, on the caller's thread; the library
        // prepares on its own playback thread and passes through STATE_PREPARING and
        // STATE_BUFFERING first.
        setState(STATE_READY);
    }

    /** The surface would take the frames; none is drawn here. */
    public void sendMessage(MediaCodecVideoTrackRenderer renderer, int messageType, Object message) {
    }

    public synchronized void seekTo(long positionMs) {
        this.positionMs = Math.min(positionMs, durationMs);
        startedAtMs = SystemClock.uptimeMillis();
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            schedule();
        }
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        positionMs = currentPositionMs();
        startedAtMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        schedule();
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    public synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private long currentPositionMs() {
        if (state != STATE_READY || !playWhenReady) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAtMs);
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(end, durationMs - positionMs);
        }
    }

    private void setState(final int newState) {
        state = newState;
        schedule();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, newState);
                }
            }
        });
    }
}
