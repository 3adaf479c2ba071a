/*
 * Sets up the player and GIF repositories, Fresco, and a vertical list of forty video rows built
 * from eight passes over the strings "01" to "05". A scroll listener decides which row plays. When
 * scrolling settles it calls checkPlay and posts StateIdleEvent, and while scrolling it samples
 * every fortieth onScrolled call. checkPlay looks only at the first two attached children and
 * starts one of them. MyVideoView.startPlay then posts StopOtherVideosEvent, so the other
 * registered views stop.
 */
package com.tallerex.auglev.vdemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.drawee.backends.pipeline.Fresco;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private List<String> models = new ArrayList<String>();
    public RecyclerView recyclerView;
    private FeedItemAdapter adapter;
    /**
     * Fraction of the list height covered by the dy of the sampled onScrolled call.
     */
    private float percentTraveled;
    /**
     * Counts onScrolled calls and resets to 0 at 40, so only every fortieth call is examined.
     */
    private int incr = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both repositories are ready before any row exists, because rows return players to
        // PlayersRepo as soon as they are bound.
        PlayersRepo.getInstance().init(MainActivity.this, 4);
        GifDrawableRepo.getInstance().init(MainActivity.this);
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");

        models.add("01");
        models.add("02");
        models.add("03");
        models.add("04");
        models.add("05");


        recyclerView = findViewById(R.id.recyclerView) ;
        adapter = new FeedItemAdapter(models);

        // The default vertical orientation means child 0 is the topmost attached row, which
        // checkPlay depends on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, playback is re-chosen and the idle event is posted.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    checkPlay();
                    EventBus.getDefault().post(new StateIdleEvent());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                incr++;
                if(incr == 40){
                    incr=0;
                    // dy is the delta of this one call, not the distance scrolled since the last
                    // sample. For example, dy 30 on a 1200-px list gives 0.025, which is below
                    // 0.5, so checkPlay runs; only a single jump of at least half the list height
                    // skips it.
                    percentTraveled = (float)dy / recyclerView.getHeight();
                    if(percentTraveled < 0.5) {
                        checkPlay();
                    }
                }
            }
        });



    }

    /**
     * Starts either the first or the second attached row. The started view's StopOtherVideosEvent
     * is what stops whichever row was playing before.
     */
    private void checkPlay() {
        //Regardless of DY –Only takes into account first two views
        MyVideoView myVideoView1 = (MyVideoView)recyclerView.getChildAt(0);
        int video1Height = myVideoView1.getHeight();
        int video1top = myVideoView1.getTop();
        // Share of the first child's height that lies outside the list top. For example, height
        // 600 and top -300 give 50, so the first row plays; top -360 gives 60, so the second row
        // is started if one is attached. Math.abs makes a positive top count the same way.
        int myVideoView1Percent = (int)(Math.abs(video1top)/(float)video1Height* 100);

        if (myVideoView1Percent<55) {
            myVideoView1.startPlay();
        } else{
            if (recyclerView.getChildCount()>1) {
                MyVideoView myVideoView2 = (MyVideoView)recyclerView.getChildAt(1);
                myVideoView2.startPlay();
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
