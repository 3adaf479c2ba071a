// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Opens the app's asset that a Uri's path names, file:///a.mp4 giving the asset a.mp4. */
public class AssetDataSource {
    private final Context context;

    public AssetDataSource(Context context, Object listener) {
        this.context = context;
    }

    public InputStream open(Uri uri) throws IOException {
        String path = uri.getPath();
        return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
    }
}
