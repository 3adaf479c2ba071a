/*
 * Robolectric tests of the video feed in MainActivity. Each test launches the app through
 * StartApp.launch, which pauses the display's frame clock, so time and animations move only
 * through idleFor. Helpers pick a MyVideoView row by its position among the laid-out children,
 * give a row's TextureView a surface as a device would, and read the row's private playerExo field
 * by reflection. The tests check which row plays after a scroll, the hand-over from cover to GIF
 * to video, stopping on detach or rebinding, and how PlayersRepo hands out and releases players on
 * StateIdleEvent and on a lost surface.
 */
package com.tallerex.auglev.vdemo;

import static com.tallerex.auglev.vdemo.StartApp.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer.ExoPlayer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = StartApp.launch();
    }

    /**
     * The index counts children currently laid out, not adapter positions, so after a scroll
     * row(0) can be a different item.
     */
    private MyVideoView row(int index) {
        return (MyVideoView) activity.recyclerView.getChildAt(index);
    }

    /**
     * Smooth scrolling runs on display frames, which only come while idleFor runs the paused
     * looper; a second of frames lets the scroll finish and settle.
     */
    private void settleAfterScroll(int dy) {
        activity.recyclerView.smoothScrollBy(0, dy);
        idleFor(1000);
    }

    @Test
    public void opensTheFeedUnderItsToolbar() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.getSupportActionBar().setTitle("Feed");
        assertEquals("Feed", toolbar.getTitle());
        // The adapter reports 40 items, but the cover check below runs only over rows actually
        // laid out and expects at most three of them, since covers has three entries.
        assertEquals(40, activity.recyclerView.getAdapter().getItemCount());
        int[] covers = {R.drawable.cover01, R.drawable.cover02, R.drawable.cover03};
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            ImageView cover = (ImageView) row(i).findViewById(R.id.videoViewImage);
            // getCreatedFromResId shows which resource the row's cover drawable was loaded from.
            assertEquals(covers[i], shadowOf(cover.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void feedOpensAgainInTheActivityRecreatedOnRotation() {
        // A second activity built from scratch must fill its list again on its own, with all 40
        // items.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(40, recreated.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void optionsMenuHandlesSettings() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
        // clickMenuItem returns true only when the activity reports the item as handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }

    /**
     * EventBus finds onEvent by its name and parameter type; count tallies each StateIdleEvent
     * posted while this subscriber is registered.
     */
    public static class IdleEvents {
        int count;

        public void onEvent(StateIdleEvent event) {
            count++;
        }
    }

    @Test
    public void settledScrollPlaysTheTopRowAndPostsIdle() {
        IdleEvents idleEvents = new IdleEvents();
        EventBus.getDefault().register(idleEvents);
        try {
            settleAfterScroll(10);
            assertTrue(row(0).isNowPlaying());
            assertFalse(row(1).isNowPlaying());
            // One settled scroll must post exactly one idle event.
            assertEquals(1, idleEvents.count);
        } finally {
            // The default bus is a process-wide singleton, so unregistering in finally keeps this
            // subscriber from counting events in later tests.
            EventBus.getDefault().unregister(idleEvents);
        }
    }

    @Test
    public void rowScrolledOver55PercentLeavesPlayToTheNext() {
        // With a 200 px row, dy is 200 * 60 / 100 = 120 px, so 60% of the top row is out of view
        // and play must move to the next row.
        settleAfterScroll(row(0).getHeight() * 60 / 100);
        assertFalse(row(0).isNowPlaying());
        assertTrue(row(1).isNowPlaying());
    }

    private static float alpha(View row, int id) {
        return row.findViewById(id).getAlpha();
    }

    /** The host's part: the device gives the row's TextureView its surface. */
    static SurfaceTexture giveSurface(MyVideoView row, SurfaceTexture surfaceTexture) {
        // Setting the texture does not call the listener, so the test calls
        // onSurfaceTextureAvailable itself at 320x180; this is the point where the row prepares
        // its player.
        TextureView texture = (TextureView) row.findViewById(R.id.videoViewTexture3);
        texture.setSurfaceTexture(surfaceTexture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 180);
        return surfaceTexture;
    }

    static ExoPlayer player(MyVideoView row) {
        return ReflectionHelpers.getField(row, "playerExo");
    }

    @Test
    public void rowFadesCoverPlaysGifThenHandsOverToLoopingVideo() {
        MyVideoView row = row(0);
        row.startPlay();
        GifDrawable gif = (GifDrawable) ((ImageView) row.findViewById(R.id.videoViewGif)).getDrawable();
        assertTrue(gif.isPlaying());
        // At 150 ms the cover is part-way through its fade, and by 350 ms it is fully transparent.
        idleFor(150);
        float midFade = alpha(row, R.id.videoViewImage);
        assertTrue(midFade > 0f && midFade < 1f);
        idleFor(200);
        assertEquals(0f, alpha(row, R.id.videoViewImage), 0f);

        giveSurface(row, new SurfaceTexture(0));
        ExoPlayer player = player(row);
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        // Once the video is READY, the GIF frame stays opaque for at least another 100 ms and is
        // gone by 800 ms, so the GIF covers the video's first moments.
        idleFor(100);
        assertEquals(1f, alpha(row, R.id.videoViewGifFrame), 0f);
        idleFor(700);
        assertEquals(0f, alpha(row, R.id.videoViewGifFrame), 0f);

        // Still READY three seconds on: the row's own listener moves the player back from ENDED,
        // which the next test shows by its absence on a stopped row.
        idleFor(3000);
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        assertTrue(row.isNowPlaying());
    }

    @Test
    public void startingRowStopsTheOneThatPlayed() {
        MyVideoView first = row(0);
        MyVideoView second = row(1);
        first.startPlay();
        giveSurface(first, new SurfaceTexture(0));
        ExoPlayer firstPlayer = player(first);
        // A second of playback puts the first row well into its video before the second row takes
        // over.
        idleFor(1000);

        second.startPlay();
        assertFalse(first.isNowPlaying());
        assertTrue(second.isNowPlaying());
        // The stopped row shows its cover again at full alpha and has dropped its GIF drawable.
        assertEquals(1f, alpha(first, R.id.videoViewImage), 0f);
        assertNull(((ImageView) first.findViewById(R.id.videoViewGif)).getDrawable());
        idleFor(3000);
        // With its listener gone, nothing seeks the stopped row's video back to the start.
        assertEquals(ExoPlayer.STATE_ENDED, firstPlayer.getPlaybackState());

        // Started again on the same surface, the row hands its old player back first.
        first.startPlay();
        assertEquals(ExoPlayer.STATE_IDLE, firstPlayer.getPlaybackState());
        assertNotSame(firstPlayer, player(first));
    }

    @Test
    public void rowStopsWhenDetachedOrRebound() {
        MyVideoView first = row(0);
        first.startPlay();
        // scrollBy jumps without animation, so the first row leaves the window at once and
        // detaching alone has to stop it.
        activity.recyclerView.scrollBy(0, first.getHeight() + 10);
        assertFalse(first.isAttachedToWindow());
        assertFalse(first.isNowPlaying());

        MyVideoView shown = row(0);
        shown.startPlay();
        giveSurface(shown, new SurfaceTexture(0));
        ExoPlayer held = player(shown);
        // Rebinding the same view to model "04" must stop it, hand back the held player, which
        // goes IDLE, and show cover04 at full alpha.
        shown.setModel("04");
        assertFalse(shown.isNowPlaying());
        assertEquals(ExoPlayer.STATE_IDLE, held.getPlaybackState());
        ImageView cover = (ImageView) shown.findViewById(R.id.videoViewImage);
        assertEquals(R.drawable.cover04, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals(1f, cover.getAlpha(), 0f);
    }

    @Test
    public void stopPlayOnIdleRowChangesNothing() {
        MyVideoView row = row(0);
        // An alpha that no play or stop step sets, so any reset made by stopPlay on an idle row
        // would show.
        row.findViewById(R.id.videoViewImage).setAlpha(0.5f);
        row.stopPlay();
        assertEquals(0.5f, alpha(row, R.id.videoViewImage), 0f);
    }

    @Test
    public void poolHandsOutIdlePlayersAndReleasesThemOnIdleAndOnLostSurface() {
        MyVideoView earlier = row(1);
        earlier.startPlay();
        giveSurface(earlier, new SurfaceTexture(0));
        ExoPlayer earlierPlayer = player(earlier);
        MyVideoView row = row(0);
        row.startPlay();
        final boolean[] surfaceReleased = {false};
        SurfaceTexture surface = giveSurface(row, new SurfaceTexture(0) {
            @Override
            public void release() {
                surfaceReleased[0] = true;
                super.release();
            }
        });
        ExoPlayer held = player(row);
        // An idle event releases the player of the row that no longer plays, while the playing row
        // keeps its READY player.
        EventBus.getDefault().post(new StateIdleEvent());
        assertEquals(ExoPlayer.STATE_IDLE, earlierPlayer.getPlaybackState());
        assertEquals(ExoPlayer.STATE_READY, held.getPlaybackState());

        // Async tasks now queue on a paused executor, so the release started by a lost surface can
        // be checked before and after it runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        TextureView texture = (TextureView) row.findViewById(R.id.videoViewTexture3);
        // Returning false tells TextureView that the listener, not the view, will release the
        // SurfaceTexture.
        assertFalse(texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface));
        assertEquals(ExoPlayer.STATE_READY, held.getPlaybackState());
        // The player is released on the background run, and the surface only after that, posted
        // back to the main looper within one frame.
        background.runAll();
        assertEquals(ExoPlayer.STATE_IDLE, held.getPlaybackState());
        assertFalse(surfaceReleased[0]);
        idleFor(16);
        assertTrue(surfaceReleased[0]);

        PlayersRepo repo = PlayersRepo.getInstance();
        // Two calls in a row give two different players, and after an idle event a third call
        // gives neither of them again.
        ExoPlayer first = repo.getPlayerExo();
        ExoPlayer second = repo.getPlayerExo();
        assertNotSame(first, second);
        EventBus.getDefault().post(new StateIdleEvent());
        ExoPlayer third = repo.getPlayerExo();
        assertNotSame(first, third);
        assertNotSame(second, third);
    }
}
