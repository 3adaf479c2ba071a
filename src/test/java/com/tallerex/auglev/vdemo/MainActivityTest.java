package com.tallerex.auglev.vdemo;

import static com.tallerex.auglev.vdemo.StartApp.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = StartApp.launch();
    }

    private MyVideoView row(int index) {
        return (MyVideoView) activity.recyclerView.getChildAt(index);
    }

    private void settleAfterScroll(int dy) {
        activity.recyclerView.smoothScrollBy(0, dy);
        idleFor(1000);
    }

    @Test
    public void opensTheFeedUnderItsToolbar() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.getSupportActionBar().setTitle("Feed");
        assertEquals("Feed", toolbar.getTitle());
        assertEquals(40, activity.recyclerView.getAdapter().getItemCount());
        int[] covers = {R.drawable.cover01, R.drawable.cover02, R.drawable.cover03};
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            ImageView cover = (ImageView) row(i).findViewById(R.id.videoViewImage);
            assertEquals(covers[i], shadowOf(cover.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void optionsMenuHandlesSettings() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }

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
            assertEquals(1, idleEvents.count);
        } finally {
            EventBus.getDefault().unregister(idleEvents);
        }
    }

    @Test
    public void rowScrolledOver55PercentLeavesPlayToTheNext() {
        settleAfterScroll(row(0).getHeight() * 60 / 100);
        assertFalse(row(0).isNowPlaying());
        assertTrue(row(1).isNowPlaying());
    }
}
