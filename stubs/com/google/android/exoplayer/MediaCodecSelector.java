// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer;

/** No codec is chosen: the stand-in decodes no frame. */
public class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
