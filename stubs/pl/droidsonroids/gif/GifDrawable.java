// Stand-in for android-gif-drawable, whose native library can't load in this JVM: see the README.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A GIF's clock and its first frame: the duration is the sum of the frames' delays, and the
 * position runs while it plays, up to the end of its last loop.
 */
public class GifDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int durationMs;
    private Bitmap firstFrame;
    private int loopCount;
    private boolean running;
    private long positionMs;
    private long startedAtMs;

    public GifDrawable(Resources res, int id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = res.openRawResource(id)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        byte[] gif = bytes.toByteArray();
        if (gif.length < 13 || !new String(gif, 0, 4, "US-ASCII").equals("GIF8")) {
            throw new IOException("Not a GIF: resource " + id);
        }
        durationMs = readDurationMs(gif);
        firstFrame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
    }

    /** Adds the delays of the graphic control extensions, walking the GIF's blocks. */
    private static int readDurationMs(byte[] gif) throws IOException {
        int at = 13 + colorTableSize(gif[10]);
        int duration = 0;
        try {
            while (gif[at] != 0x3B) {
                if (gif[at] == 0x21) {
                    if ((gif[at + 1] & 0xFF) == 0xF9) {
                        duration += ((gif[at + 4] & 0xFF) | (gif[at + 5] & 0xFF) << 8) * 10;
                    }
                    at = skipSubBlocks(gif, at + 2);
                } else if (gif[at] == 0x2C) {
                    at = skipSubBlocks(gif, at + 10 + colorTableSize(gif[at + 9]) + 1);
                } else {
                    throw new IOException("Bad GIF block");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Truncated GIF", e);
        }
        return duration;
    }

    private static int colorTableSize(byte flags) {
        return (flags & 0x80) == 0 ? 0 : 3 << ((flags & 0x07) + 1);
    }

    private static int skipSubBlocks(byte[] gif, int at) {
        while (gif[at] != 0) {
            at += (gif[at] & 0xFF) + 1;
        }
        return at + 1;
    }

    private long elapsedMs() {
        return positionMs + (running ? SystemClock.uptimeMillis() - startedAtMs : 0);
    }

    /**
     * Nothing is invalidated or scheduled here, so the view never redraws as time passes; the
     * library's start schedules the next frame's rendering.
     */
    public void start() {
        if (!running) {
            startedAtMs = SystemClock.uptimeMillis();
            running = true;
        }
    }

    public void stop() {
        positionMs = elapsedMs();
        running = false;
    }

    public boolean isPlaying() {
        return running && (loopCount == 0 || elapsedMs() < (long) durationMs * loopCount);
    }

    public void seekTo(int position) {
        positionMs = position;
        startedAtMs = SystemClock.uptimeMillis();
    }

    public int getCurrentPosition() {
        long elapsed = elapsedMs();
        if (durationMs == 0 || loopCount != 0 && elapsed >= (long) durationMs * loopCount) {
            return durationMs;
        }
        return (int) (elapsed % durationMs);
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void recycle() {
        running = false;
        if (firstFrame != null) {
            firstFrame.recycle();
            firstFrame = null;
        }
    }

    /**
     * Only the first frame is ever drawn, whatever the position; the library's GifDrawable draws
     * the frame at the current position.
     */
    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
