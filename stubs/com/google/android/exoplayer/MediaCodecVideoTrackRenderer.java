// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/** Holds the source that the player reads; no frame is decoded or drawn. */
public class MediaCodecVideoTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;
    final ExtractorSampleSource source;

    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs) {
        this.source = source;
    }
}
