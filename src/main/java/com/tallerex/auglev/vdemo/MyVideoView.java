/*
 * Shows a list row's cover image and, on start, crossfades from it to a GIF and then to video
 * played by an ExoPlayer on a TextureView. startPlay fades the cover out over 300 ms, plays the
 * GIF once from frame 0 and calls handleStart. handleStart builds the player only when nowPlaying
 * and surfaceAvailable are both true, so onSurfaceTextureAvailable calls it again if the surface
 * arrives later. At its first READY state the player seeks to the GIF's position, and 200 ms later
 * the GIF frame fades out over 500 ms to reveal the video. Players come from PlayersRepo and are
 * handed back to it, and EventBus registration lasts from startPlay to stopPlay.
 */
package com.tallerex.auglev.vdemo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.AssetDataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MyVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener {
    private ImageView videoViewImage;
    private ImageView videoViewGif;
    private FrameLayout videoViewGifFrame;
    private RelativeLayout videoViewTop;
    /**
     * Model string appended to the names of the cover and gif drawables and of the video asset
     * file.
     */
    private String num;
    private ExoPlayer playerExo;
    private ExoPlayer.Listener exoListener;
    /**
     * Rebuilt by each handleStart call and prepared on the player taken for that start.
     */
    MediaCodecVideoTrackRenderer videoRenderer;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; handleStart does
     * nothing while it is false.
     */
    private boolean surfaceAvailable = false;
    /**
     * True from startPlay until the first READY state, so the seek to the GIF position and the
     * delayed video reveal happen once per start; stopPlay clears it.
     */
    private boolean videoFirstChunk = false;
    private boolean gifHided = false;
    /**
     * Makes startPlay and stopPlay act only on a real state change, and gates both handleStart and
     * the restart at STATE_ENDED.
     */
    private boolean nowPlaying = false;
    private ValueAnimator animatorMainImage;
    private ValueAnimator animatorGif;
    /**
     * Non-null while delayed runnables may still act; they check it when they run.
     */
    private Handler handlerPause;
    private AsyncTask<Void, Void, Void> cleanerAsync;
    private boolean mMediaPlayerInitialized = false;
    private GifDrawable gifDrawable;
    /**
     * Set when the texture is destroyed while a player is held; the cleaner then releases the
     * surface.
     */
    boolean needReleaseSurface = false;


    public boolean isNowPlaying() {
        return nowPlaying;
    }

    TextureView videoViewTexture3;

    public MyVideoView(Context context) {
        super(context);
        init();
    }
    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * The layout is inflated into this RelativeLayout and its children are looked up, and then the
     * texture listener is set so that surface callbacks can drive handleStart.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_view, this, true);
        videoViewImage = findViewById(R.id.videoViewImage);
        videoViewGif = findViewById(R.id.videoViewGif);
        videoViewGifFrame = findViewById(R.id.videoViewGifFrame);
        videoViewTexture3 = findViewById(R.id.videoViewTexture3);
        videoViewTop = findViewById(R.id.videoViewTop);


        videoViewTexture3.setSurfaceTextureListener(this);
}

    /**
     * EventBus calls this while the view is registered, between startPlay and stopPlay. A view
     * ignores the event it posted itself because the hash strings match.
     */
    public void onEvent(StopOtherVideosEvent stopOtherVideosEvent){
        if (!stopOtherVideosEvent.getCurPlaying().equals("" + this.hashCode())) {
            this.stopPlay();
        }
    }

    /**
     * Only the listener is detached here. The player stays held until renderModel, the next
     * handleStart or onSurfaceTextureDestroyed hands it back to PlayersRepo.
     */
    public void stopPlay() {
        if (nowPlaying) {
            clearAllAnimations();
            videoFirstChunk = false;
            if (playerExo != null) {
                playerExo.removeListener(exoListener);
            }

            if (gifDrawable != null && gifDrawable.isPlaying()) {
                gifDrawable.stop();
            }
            // The GIF is recycled and nulled, so the next smoothPlay decodes a new one, and a
            // later READY with no GIF seeks the video to 0.
            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }
            videoViewGif.setImageDrawable(null);
            nowPlaying = false;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // The cover is made opaque again to hide whatever the texture and GIF still show.
            videoViewImage.setAlpha(1f);

        }
    }

    public void startPlay() {
        if (!nowPlaying) {
            // nowPlaying has to be true before smoothPlay, because handleStart inside it does
            // nothing otherwise.
            videoFirstChunk = true;
            nowPlaying = true;
            // Registration comes before the post, so this view also receives its own event and
            // skips it by the hash check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            clearAllAnimations();
            smoothPlay();

            // Every other registered view whose hash string differs stops when it receives this.
            StopOtherVideosEvent stopOtherVideosEvent =  new StopOtherVideosEvent();
            stopOtherVideosEvent.setCurPlaying("" + this.hashCode());
            EventBus.getDefault().post(stopOtherVideosEvent);
        }
    }

    /**
     * Nulling handlerPause turns pending delayed runnables into no-ops, since they check the field
     * when they run. The cover animator is cancelled before its listeners are removed, so
     * onAnimationCancel still restores alpha 1. Its cancel also ends it, and onAnimationEnd sets
     * handlerPause, so handlerPause is nulled last.
     */
    private void clearAllAnimations() {
        if (animatorGif != null) {
            animatorGif.removeAllUpdateListeners();
            animatorGif.removeAllListeners();
            animatorGif.cancel();
            animatorGif = null;
        }
        if (animatorMainImage != null) {
            animatorMainImage.cancel();
            animatorMainImage.removeAllUpdateListeners();
            animatorMainImage.removeAllListeners();
            animatorMainImage = null;
        }
        if (handlerPause !=null) {
            handlerPause = null;
        }
    }
    public void smoothPlay() {

        // The GIF, its frame and the texture take the cover's current size so the layers overlap
        // exactly; before the cover is laid out, that size is 0.
        ViewGroup.LayoutParams videoViewGifLayout = videoViewGif.getLayoutParams();
        videoViewGifLayout.height = videoViewImage.getHeight();
        videoViewGifLayout.width = videoViewImage.getWidth();
        videoViewGif.setLayoutParams(videoViewGifLayout);

        ViewGroup.LayoutParams videoViewGifFrameLayout = videoViewGifFrame.getLayoutParams();
        videoViewGifFrameLayout.height = videoViewImage.getHeight();
        videoViewGifFrameLayout.width = videoViewImage.getWidth();
        videoViewGifFrame.setLayoutParams(videoViewGifFrameLayout);

        ViewGroup.LayoutParams videoViewTexture3Layout = videoViewTexture3.getLayoutParams();
        videoViewTexture3Layout.height = videoViewImage.getHeight();
        videoViewTexture3Layout.width = videoViewImage.getWidth();
        videoViewTexture3.setLayoutParams(videoViewTexture3Layout);


        videoViewImage.setAlpha(1f);
        videoViewGifFrame.setAlpha(1f);
        // Fades the cover from 1 to 0 over 300 ms. A cancel restores it to 1.
        animatorMainImage = ValueAnimator.ofFloat(1f, 0f);
        animatorMainImage.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curFloat = (float)animation.getAnimatedValue();
                videoViewImage.setAlpha(curFloat);
            }
        });

        animatorMainImage.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                handlerPause = new Handler();
                handlerPause.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (handlerPause !=null) {
                        }
                    }
                }, 500);

            }
            @Override
            public void onAnimationCancel(Animator animation) {
                videoViewImage.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorMainImage.setDuration(300);
        animatorMainImage.start();


        // Does nothing yet if the surface is not available; onSurfaceTextureAvailable repeats the
        // call later.
        handleStart();


        try {


            // With num "01" the name resolves to the gif01 drawable in this package.
            String uri = "drawable/gif" + num;
            int imageResourceGif = getResources().getIdentifier(uri, null, getContext().getPackageName());
            gifDrawable = new GifDrawable(getResources(), imageResourceGif);

        } catch (IOException e) {
            e.printStackTrace();
        }
        videoViewGif.setImageDrawable(gifDrawable);
        // The GIF plays once, and its current position later becomes the seek target for the
        // video.
        gifDrawable.setLoopCount(1);
        gifDrawable.seekTo(0);
        gifDrawable.start();
    }

    /**
     * Runs from the delayed runnable posted at the first READY state. It fades the GIF frame out
     * over 500 ms to uncover the texture, and animatorGif keeps the animator so clearAllAnimations
     * can cancel it.
     */
    public void showVideo() {
        videoViewGifFrame.setAlpha(1f);
        animatorGif = ValueAnimator.ofFloat(1f, 0f);
        animatorGif.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curFloat = (float)animation.getAnimatedValue();
                videoViewGifFrame.setAlpha(curFloat);
            }
        });

        animatorGif.setDuration(500);
        animatorGif.start();

    }



    /**
     * Called on every bind, including for a recycled view.
     */
    public void setModel(String num) {
        this.num = num;
        renderModel();
    }

    /**
     * Shows the cover for the current num at full opacity and then resets playback, so a rebound
     * view never carries the previous model's player.
     */
    public void renderModel() {
        String uri = "drawable/cover" + num;
        int imageResource = getResources().getIdentifier(uri, null, getContext().getPackageName());

        videoViewImage.setImageDrawable(ContextCompat.getDrawable(getContext(), imageResource));

        videoViewImage.setAlpha(1f);

        if (cleanerAsync != null) {
        }
        // Stops playback left over from this view's previous model, then hands its player back
        // to PlayersRepo.
        stopPlay();
        PlayersRepo.getInstance().releasePlayerExo(playerExo);
        playerExo = null;





    }






    private void handleStart() {
        if (nowPlaying) {
            if (surfaceAvailable) {
                // A player left from an earlier start goes back to PlayersRepo first.
                PlayersRepo.getInstance().releasePlayerExo(playerExo);
                playerExo = PlayersRepo.getInstance().getPlayerExo();

                exoListener = new ExoPlayer.Listener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        switch (playbackState) {
                            case ExoPlayer.STATE_READY:
                                // Only the first READY after a start syncs the video to the GIF.
                                // For example, a GIF at 800 ms seeks the video to 800 ms, since
                                // both positions are in milliseconds, and the GIF frame begins
                                // fading 200 ms later.
                                if (videoFirstChunk) {
                                    videoFirstChunk = false;
                                    if(gifDrawable!=null) {
                                        playerExo.seekTo(gifDrawable.getCurrentPosition());
                                    } else {
                                        playerExo.seekTo(0);
                                    }
                                    handlerPause = new Handler();
                                    handlerPause.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (handlerPause !=null) {
                                                showVideo();
                                            }
                                        }
                                    }, 200);
                                }
                                break;
                            // The video loops by seeking back to 0 for as long as the view is
                            // playing.
                            case ExoPlayer.STATE_ENDED:
                                if (nowPlaying) {
                                    playerExo.seekTo(0);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onPlayWhenReadyCommitted() {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                    }
                };
                playerExo.addListener(exoListener);


                // Wraps the texture's current SurfaceTexture, which is handed to the renderer
                // through MSG_SET_SURFACE after prepare.
                Surface surface = new Surface(videoViewTexture3.getSurfaceTexture());
                Uri uri = Uri.parse("file:///video" + num + "_s.mp4");
                AssetDataSource dataSource = new AssetDataSource(getContext(), null);
                // Samples go into 16384-byte allocation segments, with the total buffer capped at
                // 4194304 bytes (4 MiB).
                ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, new
                        DefaultAllocator(16384), 4194304);
                // The video is scaled to fit the texture, and the joining time is 0 ms.
                videoRenderer = new MediaCodecVideoTrackRenderer(getContext(), sampleSource,
                        MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0L);

                playerExo.prepare(videoRenderer);
                playerExo.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);

                playerExo.seekTo(0L);
                playerExo.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The flag is set first so the handleStart call can proceed if startPlay ran before the
        // surface existed.
        surfaceAvailable = true;
        handleStart();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself. It is then
     * released in onPostExecute on the main thread after the player goes back to PlayersRepo.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        if (playerExo != null) {
            needReleaseSurface = true;
            // Taken now: the main thread may rebind the view or start it again meanwhile.
            final ExoPlayer playerToRelease = playerExo;
            cleanerAsync = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params)
                {
                    PlayersRepo.getInstance().releasePlayerExo(playerToRelease);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    if (needReleaseSurface) {
                        surface.release();
                        cleanerAsync = null;
                    }
                    super.onPostExecute(aVoid);
                }
            };

            cleanerAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Cleared at once so that no handleStart builds a Surface on the texture being torn
            // down.
            surfaceAvailable = false;
            return false;
        } else {
            surfaceAvailable = false;
            // With no player held, TextureView releases the SurfaceTexture itself.
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
