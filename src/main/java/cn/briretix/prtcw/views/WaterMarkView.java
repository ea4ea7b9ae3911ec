/*
 * The watermark over a tile's video: the option's text at its size and opacity; a dynamic one
 * moves to another place of the tile every few seconds while its timer runs.
 */
package cn.briretix.prtcw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.briretix.prtcw.model.HeaderLocation;

import java.util.Random;

/**
 * Draws the option's text in white at a position given as fractions of the view's size. startTimer
 * repaints and, for a dynamic option, posts the move runnable on the view, which picks new
 * fractions, repaints and posts itself again while running stays true. stopTimer clears the flag
 * and removes pending posts, and detaching calls it so no post outlives the window.
 */
public class WaterMarkView extends View {
    private static final long MOVE_INTERVAL_MS = 5000;
    public HeaderLocation.WaterMarkOption mWaterMarkOption;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Default text origin is 10% across and halfway down; the y fraction is the text baseline.
     */
    private float xFraction = 0.1f, yFraction = 0.5f;
    private boolean running;
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            // The text start lands within the left 60% of the width, and the baseline between 20%
            // and 80% of the height.
            xFraction = random.nextFloat() * 0.6f;
            yFraction = 0.2f + random.nextFloat() * 0.6f;
            invalidate();
            if (running) {
                postDelayed(this, MOVE_INTERVAL_MS);
            }
        }
    };

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Stopping first keeps a repeated startTimer call from running two chains of posts at
        // once.
        stopTimer();
        invalidate();
        if (mWaterMarkOption != null && mWaterMarkOption.mDynamic) {
            running = true;
            postDelayed(move, MOVE_INTERVAL_MS);
        }
    }

    public void stopTimer() {
        running = false;
        removeCallbacks(move);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWaterMarkOption == null || TextUtils.isEmpty(mWaterMarkOption.mText)) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // A non-positive font size falls back to 12, then is scaled by density: 14 at density 3.0
        // gives 42 px.
        paint.setTextSize((float) (mWaterMarkOption.mFontSize > 0 ? mWaterMarkOption.mFontSize : 12) * density);
        paint.setColor(Color.WHITE);
        // The opacity fraction becomes a 0 to 255 alpha, defaulting to 0.3, which gives 76; it is
        // set after setColor because setColor resets alpha to full.
        paint.setAlpha((int) (255 * (mWaterMarkOption.mOpacity > 0 ? mWaterMarkOption.mOpacity : 0.3)));
        canvas.drawText(mWaterMarkOption.mText, getWidth() * xFraction, getHeight() * yFraction, paint);
    }
}
