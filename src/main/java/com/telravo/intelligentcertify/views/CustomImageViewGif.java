package com.telravo.intelligentcertify.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF resource in a loop, with android.graphics.Movie.
 */
public class CustomImageViewGif extends View {

    private Movie movie;
    private long movieStart;

    public CustomImageViewGif(Context context) {
        super(context);
    }

    public CustomImageViewGif(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        // Movie.decodeStream returns null when decoding fails; the view then draws nothing.
        movie = Movie.decodeStream(in);
        // 0 means not started, so the next draw restarts from the first frame.
        movieStart = 0;
        // The measured size depends on the movie's size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // Loops by taking the time modulo the duration; a duration of 0 shows the first frame
        // only.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        canvas.save();
        // Stretches to the view size; max(…, 1) prevents a division by zero.
        canvas.scale((float) getWidth() / Math.max(movie.width(), 1), (float) getHeight() / Math.max(movie.height(), 1));
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            // Only an animated movie schedules the next frame; a still image is drawn once.
            postInvalidateOnAnimation();
        }
    }
}
