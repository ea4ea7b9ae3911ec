/*
 * A wheel of text items: the selected item sits in the middle row, two neighbours show above and
 * below it, and a vertical drag turns the wheel by whole rows. setIndicator draws lines around
 * the middle row. getCurrentItemPosition is the item in the middle row now.
 */
package cn.briretix.yxt.commonui.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The only selection state is currentItemPosition. A drag converts its distance from the press
 * point into whole rows, counted from the position the press started at.
 */
public class WheelPicker extends View {

    /**
     * This is the middle row plus two on each side, and it also sets the height the view asks for.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int currentItemPosition;
    private boolean indicator;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#3693FF"));
        linePaint.setStrokeWidth(density);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // The old selection is clamped against the new list, so a shorter list still leaves it
        // inside the data.
        setSelectedItemPosition(currentItemPosition);
    }

    public List<?> getData() {
        return data;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public boolean getIndicator() {
        return indicator;
    }

    /** Puts the item at position in the middle row; positions outside the data are brought inside. */
    public void setSelectedItemPosition(int position) {
        // With 10 items, 12 becomes 9 and -3 becomes 0. With empty data the min gives -1 and the
        // max lifts it to 0, and onDraw then skips every index.
        currentItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getSelectedItemPosition() {
        return currentItemPosition;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    private float rowHeight() {
        // At density 2 the text is 36 px, so a row is 79.2 px and the view asks for 396 px.
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize asks for five rows but yields to an exact or smaller limit from the parent.
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = currentItemPosition + offset;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            textPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centred on the row's middle.
            float baseline = middle + offset * row - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, baseline, textPaint);
        }
        if (indicator) {
            // These lines sit half a row above and below the centre, framing exactly the middle
            // row.
            canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, linePaint);
            canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = currentItemPosition;
                // Claiming the down event is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The position is recomputed from the press point, not step by step, so rounding
                // never piles up. With 79.2 px rows, a finger moved up 120 px gives 1.52, which
                // rounds to 2 items later. Dragging down goes to earlier items, and the result is
                // clamped.
                setSelectedItemPosition(downPosition + Math.round((downY - event.getY()) / rowHeight()));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
