/*
 * Robolectric tests of three widgets built directly on the application context, outside any
 * activity. setUp pauses the display's frame clock, so animations advance only through idleFor.
 * The tests check that GifDrawableRepo holds a separate drawable per key, that MyVideoView2 fades
 * its cover when its play button starts the VideoView and restores it on stop, and that
 * PlayerPreView's time animator counts up to 2000 and restarts from 0 on a second play.
 */
package com.tallerex.auglev.vdemo;

import static com.tallerex.auglev.vdemo.StartApp.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With frames coming only as idleFor moves the clock, the alpha checks below can catch a
        // fade part-way rather than finished.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void gifRepoHoldsOwnDrawablePerKey() {
        GifDrawableRepo repo = GifDrawableRepo.getInstance();
        // The repo is process-wide, so a later init from another test replaces the drawables under
        // the same keys.
        repo.init(context);
        for (String key : new String[] {"01", "02", "03", "04"}) {
            assertNotNull(key, repo.getGifDrawable(key));
        }
        // Same resource but distinct objects: a shared drawable would tie two rows' play position
        // and running state together.
        assertNotSame(repo.getGifDrawable("01"), repo.getGifDrawable("03"));
        assertNotSame(repo.getGifDrawable("02"), repo.getGifDrawable("04"));
        assertNull(repo.getGifDrawable("05"));
    }

    @Test
    public void videoView2PlaysOverItsCoverAndStops() {
        MyVideoView2 view = new MyVideoView2(context);
        view.setModel("02");
        ImageView cover = (ImageView) view.findViewById(R.id.videoView2Image);
        assertEquals(R.drawable.cover02, shadowOf(cover.getDrawable()).getCreatedFromResId());
        ShadowVideoView video = shadowOf((VideoView) view.findViewById(R.id.videoView2Video));
        assertEquals("android.resource://com.tallerex.auglev.vdemo/raw/video02", video.getVideoURIString());
        // getIdentifier gives 0 when no such resource exists, so this proves raw/video02 is
        // packaged.
        assertTrue(context.getResources().getIdentifier("raw/video02", null, context.getPackageName()) != 0);

        view.findViewById(R.id.videoView2Play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        idleFor(250);
        // 250 ms into the fade the cover is partly transparent, and by 550 ms the fade is
        // complete.
        assertTrue(cover.getAlpha() > 0f && cover.getAlpha() < 1f);
        idleFor(300);
        assertEquals(0f, cover.getAlpha(), 0f);

        view.findViewById(R.id.videoView2Stop).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(1f, cover.getAlpha(), 0f);

        // Calling the completion listener by hand shows that the view starts its video again when
        // it ends.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playerPreViewCountsTwoSecondsAndRestartsOnPlay() {
        PlayerPreView view = new PlayerPreView(context);
        view.play();
        idleFor(1000);
        // currentTimeFrame is private, so it is read by reflection; one second into a two-second
        // count it lies strictly between 0 and 2000.
        int midway = ReflectionHelpers.getField(view, "currentTimeFrame");
        assertTrue(midway > 0 && midway < 2000);
        assertTrue(shadowOf(view).wasInvalidated());

        // The first animator is kept to check that a second play cancels it rather than running
        // two at once.
        ValueAnimator firstRun = view.timeValueAnimator;
        view.play();
        assertFalse(firstRun.isRunning());
        assertEquals(0, (int) ReflectionHelpers.getField(view, "currentTimeFrame"));
        // 2100 ms covers the full 2000 ms count with slack, and the value must stop at 2000 rather
        // than run past it.
        idleFor(2100);
        assertEquals(2000, (int) ReflectionHelpers.getField(view, "currentTimeFrame"));
    }
}
