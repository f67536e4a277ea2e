package cn.pelvitec.joke.widgets.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF file with android.graphics.Movie, drawing the frame for the time since it started.
 */
public class GifView extends View {

    private Movie mMovie;
    private boolean mLoop;
    private boolean mPaused;
    /** Uptime at which play began, moved on by the time spent paused. */
    private long mStart;
    private long mPausedAt;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the file and plays it from its first frame. A file Movie cannot decode shows nothing.
     */
    public void setGifImage(String path) {
        mMovie = Movie.decodeFile(path);
        mStart = SystemClock.uptimeMillis();
        mPaused = false;
        requestLayout();
        invalidate();
    }

    public void setLoopAnimation() {
        mLoop = true;
    }

    public void pauseGifAnimation() {
        if (!mPaused) {
            mPaused = true;
            mPausedAt = SystemClock.uptimeMillis();
        }
    }

    /**
     * Goes on from the frame at which it was paused.
     */
    public void restartGifAnimation() {
        if (mPaused) {
            mPaused = false;
            mStart += SystemClock.uptimeMillis() - mPausedAt;
            invalidate();
        }
    }

    public void destroy() {
        mMovie = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(mMovie.width(), mMovie.height());
        }
    }

    /**
     * Without looping the last frame stays once the movie's duration has passed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        long elapsed = (mPaused ? mPausedAt : SystemClock.uptimeMillis()) - mStart;
        int duration = mMovie.duration();
        boolean running = duration > 0 && !mPaused && (mLoop || elapsed < duration);
        mMovie.setTime(duration == 0 ? 0 : (int) (mLoop ? elapsed % duration : Math.min(elapsed, duration)));
        mMovie.draw(canvas, 0, 0);
        if (running) {
            invalidate();
        }
    }
}
