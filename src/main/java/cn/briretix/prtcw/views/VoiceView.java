/*
 * A tile's microphone meter: setRect shows that many of its bars (at most MAX_BARS) lit, the rest
 * dim.
 */
package cn.briretix.prtcw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a vertical meter of MAX_BARS bars stacked from the bottom up; setRect stores the lit count
 * and invalidates, and onDraw paints the lowest bars green and the rest translucent white.
 */
public class VoiceView extends View {
    private static final int MAX_BARS = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bars;

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRect(int bars) {
        // Clamped only from above: a negative count lights no bar, since no index is below it.
        this.bars = Math.min(bars, MAX_BARS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barHeight = getHeight() / (float) MAX_BARS;
        for (int i = 0; i < MAX_BARS; i++) {
            paint.setColor(i < bars ? Color.GREEN : Color.argb(80, 255, 255, 255));
            // Each bar fills 70% of its slot, leaving a gap above it; at height 60 each slot is 10
            // px, so bar 0 covers y 53 to 60.
            float bottom = getHeight() - i * barHeight;
            canvas.drawRect(0, bottom - barHeight * 0.7f, getWidth(), bottom, paint);
        }
    }
}
