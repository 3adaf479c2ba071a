/*
 * Keeps one shared instance that decodes four GIF drawables from the app's resources and hands
 * them out by key. Callers take the instance from getInstance, call init with a Context, then read
 * drawables with getGifDrawable. Before init, or for any key other than "01" to "04", the lookup
 * gives null.
 */
package com.tallerex.auglev.vdemo;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Lazily created, process-wide holder of decoded GIFs, keyed "01" to "04".
 */
public class GifDrawableRepo {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static GifDrawableRepo instance = null;
    private Context context;
    private HashMap<String, GifDrawable> gifDrawables = new HashMap<String, GifDrawable>();
    protected GifDrawableRepo() {
    }

    public void init(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived object.
        this.context = context.getApplicationContext();

        GifDrawable gifDrawable = null;
        try {
            gifDrawable = new GifDrawable(context.getResources(), context.getResources().getIdentifier("drawable/gif01", null, context.getPackageName()));
            gifDrawables.put("01", gifDrawable);

            gifDrawable = new GifDrawable(context.getResources(), context.getResources().getIdentifier("drawable/gif02", null, context.getPackageName()));
            gifDrawables.put("02", gifDrawable);

            // "03" and "04" reuse the gif01 and gif02 resources, but each key gets its own
            // GifDrawable instance.
            gifDrawable = new GifDrawable(context.getResources(), context.getResources().getIdentifier("drawable/gif01", null, context.getPackageName()));
            gifDrawables.put("03", gifDrawable);

            gifDrawable = new GifDrawable(context.getResources(), context.getResources().getIdentifier("drawable/gif02", null, context.getPackageName()));
            gifDrawables.put("04", gifDrawable);

        } catch (IOException e) {
            // An IOException from any resource skips the loads after it, so later keys stay absent
            // or keep what an earlier init put there; the error is only printed.
            e.printStackTrace();
        }


    }

    public static GifDrawableRepo getInstance() {
        if (instance == null) {
            instance = new GifDrawableRepo();
        }
        return instance;
    }

    /**
     * Gives null for an unknown key or before init has run.
     */
    public GifDrawable getGifDrawable(String id) {
        return gifDrawables.get(id);
    }
}
