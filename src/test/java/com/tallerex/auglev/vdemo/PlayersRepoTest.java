/*
 * Checks PlayersRepo against the app launched on Robolectric. loadJSONFromAsset must return an
 * asset's bytes decoded as UTF-8 text, or null when the asset is missing, and getModelById must
 * give null for an id it doesn't hold. A player from getPlayerExo, prepared with a source that
 * names an absent asset, must report the failure through onPlayerError and stay IDLE.
 */
package com.tallerex.auglev.vdemo;

import static com.tallerex.auglev.vdemo.StartApp.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.AssetDataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersRepoTest {
    @Test
    public void readsAssetAsUtf8TextAndGivesNullWhenMissing() throws Exception {
        StartApp.launch();
        PlayersRepo repo = PlayersRepo.getInstance();
        // The same file is read from the source tree relative to the working directory, so the
        // test must run from the module's folder; binary MP4 bytes still compare equal because
        // both sides decode them the same way.
        byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/video01_s.mp4"));
        assertEquals(new String(asset, "UTF-8"), repo.loadJSONFromAsset("video01_s.mp4"));
        assertNull(repo.loadJSONFromAsset("missing.json"));
        assertNull(repo.getModelById("cover"));
    }

    @Test
    public void missingVideoAssetReachesOnPlayerError() {
        MainActivity activity = StartApp.launch();
        ExoPlayer player = PlayersRepo.getInstance().getPlayerExo();
        final List<ExoPlaybackException> errors = new ArrayList<>();
        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors.add(error);
            }
        });
        // The Uri's path names the asset video06_s.mp4, which the test expects not to exist.
        ExtractorSampleSource source = new ExtractorSampleSource(Uri.parse("file:///video06_s.mp4"),
                new AssetDataSource(activity, null), new DefaultAllocator(16384), 4194304);
        player.prepare(new MediaCodecVideoTrackRenderer(activity, source, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0L));
        // The error reaches listeners through a post to the main looper, so one frame of idling
        // must pass before the count is checked.
        idleFor(16);
        assertEquals(1, errors.size());
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }
}
