/*
 * Draws a miniature copy of another view, scaled to this view's height. When showk is on, it
 * overlays a dashed viewport box and dims everything outside it. One finger drags the box and two
 * fingers pinch to resize it, keeping the mirrored view's aspect ratio; each change is reported to
 * the Listener as a scale or an offset. setV must be called first: it sets the mirrored view,
 * creates the paints and registers this view as a draw listener on the mirrored view's tree, so
 * the map redraws at most once every 50 ms.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class MirrorMapView extends View implements ViewTreeObserver.OnDrawListener {

    public MirrorMapView(Context context) {
        super(context);
    }
    public MirrorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MirrorMapView(Context context, AttributeSet attrs, int size) {
        super(context, attrs,size);
    }

    View mirroredView;
    Paint strokePaint;
    Paint fillPaint;
    float x = 0;
    float y = 0;
    int dash = 4;

    /**
     * kw×kh is the box size and x, y is its top-left corner, in this view's pixels. vw/vh is the
     * canvas size and uw/uh the mirrored view's size; all are zero until the first onDraw fills
     * them in.
     */
    float kw = 0, vw=0;
    float kh = 0, vh=0;
    float uw = 0, uh=0;
    public interface Listener{
        void setOffset(float x,float y);
        void setScale(float s);
        float getScale();
    }
    public void setV(View view) {
        if (mirroredView != null)
            mirroredView.getViewTreeObserver().removeOnDrawListener(this);
        mirroredView = view;

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.parseColor("#03C777"));
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setARGB(30, 0, 0, 0);
        view.getViewTreeObserver().addOnDrawListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mirroredView != null) {
            mirroredView.getViewTreeObserver().removeOnDrawListener(this);
            mirroredView.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mirroredView != null)
            mirroredView.getViewTreeObserver().removeOnDrawListener(this);
        super.onDetachedFromWindow();
    }

    Listener mListener;
    private int moveType;
    float dx;
    float dy;
    private float spacing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the box is hidden, touches get default handling; otherwise every event is consumed.
        if (!showk)
            return super.onTouchEvent(event);
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                moveType = 1;
                dx = event.getX();
                dy = event.getY();
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                moveType = 2;
                spacing = getSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(moveType==2) {
                    // 两指间距
                    float gap = getSpacing(event);

                    if (gap != -1) {
                        // A pinch changes the box height by a tenth of the change in finger gap.
                        // For example, a gap 40 px wider than at the previous event adds 4 to kh. The
                        // result is kept between a quarter of the canvas height and the height at
                        // which the box width equals vw.
                        float kt = (gap - spacing) / 10 + kh;
                        spacing = gap;
                        if (kt < vh / 4)
                            kt = vh / 4;
                        if (kt > vw * uh / uw)
                            kt = vw * uh / uw;
                        if (kh != kt) {
                            // The corner moves back by half of the width and height change, so the
                            // box grows or shrinks around its centre.
                            x -= (kt - kh) / uh*uw / 2;
                            y -= (kt - kh) / 2;
                            kh = kt;
                            kw = kh / uh*uw;
                            // The box height is inverse to the zoom: with vh 200 and kh 100, the
                            // scale sent is 2.
                            mListener.setScale(vh/kh);
                        }
                    }
                }else{
                    // A drag moves the box by the pointer's travel since the previous event.
                    x += event.getX() - dx;
                    y += event.getY() - dy;
                    dx = event.getX();
                    dy = event.getY();
                }

                // After either gesture the box is pushed back inside the canvas.
                if (x < 0)
                    x = 0;
                if (y < 0)
                    y = 0;
                if (x + kw > vw)
                    x = vw-kw;
                if (y + kh > vh)
                    y = vh-kh;

            // Called on every move, so a Listener must be set before showk is enabled. The box
            // position is converted using the Listener's current scale.
            mListener.setOffset((uh*mListener.getScale() *4/3 * x) / vw,(uh*mListener.getScale() * y) / vh);
        }
        return true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @SuppressLint("NewApi")
    public float getSpacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }catch (Exception e){
            e.printStackTrace();
            // -1 marks an event without two pointers, and the pinch code skips it.
            return -1;
        }
    }

    float rate = 1.0f;



    boolean showk = false;
    public void setShowk(boolean showk) {
        this.showk = showk;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mirroredView==null)
            return;
        canvas.save();
        uw = mirroredView.getWidth();
        uh = mirroredView.getHeight();
        vw = canvas.getWidth();
        vh = canvas.getHeight();
        // The scale fits the mirrored view to this view's height. For example, uh 1000 and vh 200
        // give 0.2.
        rate=(vh*1.0f)/uh;
        canvas.scale(rate,rate);
        mirroredView.draw(canvas);

        canvas.restore();
        if (showk) {
            // On the first draw with the box shown, it starts at half the canvas height, with its
            // width set from the mirrored view's aspect ratio. For example, uw 1600, uh 1000 and
            // vh 200 give kh 100 and kw 160.
            if(kh==0){
                kh = vh/2;
                kw = kh/uh*uw;
            }
            float x2 = x + kw;
            float y2 = y + kh;

            strokePaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
            canvas.drawRect(x, y, x2, y2, strokePaint);
            // Four strips dim everything outside the box: full-width strips above and below it,
            // and side strips to its left and right between them.
            canvas.drawRect(0, 0, vw, y, fillPaint);
            canvas.drawRect(0, y2 , vw, vh , fillPaint);
            canvas.drawRect(0, y , x, y2, fillPaint);
            canvas.drawRect(x2, y , vw, y2, fillPaint);
        }
    }
    long lastDrawTime = 0;
    @Override
    public void onDraw() {
        long currentTime = System.currentTimeMillis();
        // The mirrored view's draw passes can come far more often than needed, so the map
        // invalidates at most once every 50 ms.
        if(currentTime - lastDrawTime > 50) {
            invalidate();
            lastDrawTime = currentTime;
        }
    }
}
