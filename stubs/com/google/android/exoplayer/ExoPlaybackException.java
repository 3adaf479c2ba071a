// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer;

/** Tells the player's listeners why prepare failed. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
