/*
 * Builds a compound view that lays a cover image over a looping video and fades the cover away
 * when playback starts. Each constructor inflates the layout and wires the play and stop buttons;
 * setModel then picks a numbered cover drawable and raw video and sizes the video to the cover's
 * laid-out height. smoothPlay fades the cover over 500 ms while the video restarts from the
 * beginning. The stop button shares the animatorMainImage field with smoothPlay, so it can cancel
 * a fade that is still running.
 */
package com.tallerex.auglev.vdemo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class MyVideoView2 extends RelativeLayout {
    private ImageView videoView2Image;
    private ImageView videoView2Play;
    private ImageView videoView2Stop;
    private VideoView videoView2Video;
    /**
     * Suffix added to both resource names: "3" selects drawable cover3 and raw video3.
     */
    private String num;


    public MyVideoView2(Context context) {
        super(context);
        init();
    }


    public MyVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public MyVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }


    /**
     * Inflates with this view as the root and attaches the result, so the findViewById lookups
     * below find the children inside this view. Each constructor calls it once.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_view2, this, true);

        videoView2Image = findViewById(R.id.videoView2Image);
        videoView2Play = findViewById(R.id.videoView2Play);
        videoView2Stop = findViewById(R.id.videoView2Stop);
        videoView2Video = findViewById(R.id.videoView2Video);


        videoView2Play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getName(), "videoViewPlay onClick");
                smoothPlay();
            }
        });

        videoView2Stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getName(), "videoViewPlay onClick");
                // Stop only pauses and does not rewind; the cover is shown again at full opacity
                // over the paused frame, and a fade still running is cancelled first.
                videoView2Video.pause();
                if (animatorMainImage != null) {
                    animatorMainImage.cancel();
                }
                videoView2Image.setAlpha(1f);
            }
        });


    }


    /**
     * Null until the first play. Both smoothPlay and the stop listener read it.
     */
    private ValueAnimator animatorMainImage;

    /**
     * Any earlier fade is cancelled and the cover reset to alpha 1, so a repeated press always
     * fades from a fully opaque cover. The video seeks to 0 and starts in the same call, so the
     * fade reveals it from the beginning.
     */
    public void smoothPlay() {
        if (animatorMainImage != null) {
            animatorMainImage.cancel();
            animatorMainImage = null;
            videoView2Image.setAlpha(1f);

        }
        // The animated value is used directly as the cover's alpha, going from 1 (opaque) down to
        // 0 (hidden).
        animatorMainImage = ValueAnimator.ofFloat(1f, 0f);
        animatorMainImage.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curFloat = (Float) animation.getAnimatedValue();
                videoView2Image.setAlpha(curFloat);
            }
        });
        animatorMainImage.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        animatorMainImage.setDuration(500);
        animatorMainImage.start();


        videoView2Video.seekTo(0);
        videoView2Video.start();
    }

    /**
     * Stores the suffix and renders at once. The child views exist by then because the constructor
     * already ran init.
     */
    public void setModel(String num) {
        this.num = num;
        renderModel();
    }

    public void renderModel() {
        String uri = "drawable/cover" + num;
        // getIdentifier is given a null type because the "drawable/" prefix in the name supplies
        // it.
        int imageResource = getResources().getIdentifier(uri, null, getContext().getPackageName());
        videoView2Image.setImageDrawable(ContextCompat.getDrawable(getContext(), imageResource));


        String myAppPackage = getContext().getPackageName();
        Uri myVideoUri = Uri.parse("android.resource://" + myAppPackage + "/raw/video" + num);

        // Restarting on completion makes the video loop until the stop button pauses it.
        videoView2Video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView2Video.start();
            }
        });

        videoView2Video.setVideoURI(myVideoUri);


        // The cover's height is only known after layout, so it is read in a global layout
        // callback. Each renderModel call registers another listener.
        ViewTreeObserver vto = videoView2Image.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(getClass().getName(), "videoViewImage " + videoView2Image.getHeight());


                ViewGroup.LayoutParams videoViewVideoLayout = videoView2Video.getLayoutParams();

                // Makes the video exactly as tall as the cover it sits under.
                videoViewVideoLayout.height = videoView2Image.getHeight();
                videoView2Video.setLayoutParams(videoViewVideoLayout);

                // Removing the listener makes the copy run once. Below API 16 the listener stays
                // registered and copies the height again on every layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoView2Image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
}
