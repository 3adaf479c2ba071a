/*
 * Extends ImageView with a 2000 ms ValueAnimator that counts an integer frame value from 0 to
 * 2000. On each tick the value is stored and the view is invalidated. onDraw then draws the image
 * normally and logs the frame it was drawn at.
 */
package com.tallerex.auglev.vdemo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class PlayerPreView extends ImageView {
    Paint mPaint;
    int width;
    int height;
    /**
     * Written by the animator's update listener and read in onDraw.
     */
    private int currentTimeFrame = 0;

    public PlayerPreView(Context context) {
        super(context);
    }

    public PlayerPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ValueAnimator timeValueAnimator = null;

    /**
     * Each call cancels any earlier run, resets the frame to 0 and starts a fresh animator. The
     * value therefore restarts at 0 even in the middle of a run.
     */
    public void play() {
        Log.d(getClass().getName(), "play");
        if (timeValueAnimator != null) {
            timeValueAnimator.cancel();
            currentTimeFrame = 0;
        }
        timeValueAnimator = ValueAnimator.ofInt(0, 2000);
        timeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTimeFrame = (int) animation.getAnimatedValue();
                Log.d(getClass().getName(), "play currentTimeFrame=" + currentTimeFrame);

                // Invalidating schedules onDraw, so each animated value is followed by a draw that
                // logs it.
                invalidate();
            }
        });

        timeValueAnimator.addListener(new Animator.AnimatorListener() {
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
        timeValueAnimator.setDuration(2000);
        timeValueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Log.d(getClass().getName(), "currentTimeFrame=" + currentTimeFrame + " onDraw");

    }
}
