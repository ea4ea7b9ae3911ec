/*
 * Crops a picture: shows it with a square frame that the user drags over it; "完成" saves the
 * framed part as JPEG to the output Uri and returns it (RESULT_OK), back cancels.
 */
package cn.briretix.com.yalantis.ucrop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the input Uri's picture once in onCreate and lets CropView move a fixed square over it.
 * save cuts that square from the full-size bitmap and writes it as JPEG at quality 95 to the
 * output Uri.
 */
public class UCropActivity extends Activity {
    private Bitmap picture;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picture = null;
        }
        // A failed open or decode leaves picture null, so the activity cancels before building
        // CropView, which needs the picture's size.
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this);
        root.addView(cropView);
        TextView done = new TextView(this);
        done.setText("完成");
        done.setTextColor(Color.WHITE);
        done.setTextSize(18);
        // Converts 16dp of padding to pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        done.setPadding(padding, padding, padding, padding);
        done.setOnClickListener(v -> save());
        root.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // area is in picture pixels, so the crop comes from the full-resolution bitmap whatever
        // the display scale.
        Rect area = cropView.pictureArea();
        Bitmap cropped = Bitmap.createBitmap(picture, area.left, area.top, area.width(), area.height());
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            // A failed write returns RESULT_CANCELED with no output Uri.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    /** The picture fitted into the view and the crop frame, in the picture's pixels. */
    private final class CropView extends View {
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        private final Rect area = new Rect();
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            shade.setColor(0x99000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            // The frame is the largest centered square: a 400×300 picture gives side 300 and area
            // (50, 0, 350, 300).
            int side = Math.min(picture.getWidth(), picture.getHeight());
            area.set((picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2,
                    (picture.getWidth() + side) / 2, (picture.getHeight() + side) / 2);
        }

        Rect pictureArea() {
            return area;
        }

        /**
         * Fits the whole picture by the smaller of the two ratios; before layout, when the view
         * has no size, it uses 1.
         */
        private float scale() {
            if (getWidth() == 0 || getHeight() == 0) {
                return 1;
            }
            return Math.min(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(picture, 0, 0, null);
            canvas.restore();
            // The frame is mapped to the screen with the same scale as the picture, which is drawn
            // from the top-left corner; only the bands above and below it are shaded.
            RectF shown = new RectF(area.left * scale, area.top * scale, area.right * scale, area.bottom * scale);
            canvas.drawRect(0, 0, getWidth(), shown.top, shade);
            canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(shown, frame);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Finger movement is converted to picture pixels, and the clamp keeps the square
            // inside the picture. In the 400×300 example dx is limited to [-50, 50] and dy to 0.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float scale = scale();
                int dx = (int) ((event.getX() - lastX) / scale);
                int dy = (int) ((event.getY() - lastY) / scale);
                dx = Math.max(-area.left, Math.min(dx, picture.getWidth() - area.right));
                dy = Math.max(-area.top, Math.min(dy, picture.getHeight() - area.bottom));
                area.offset(dx, dy);
                invalidate();
            }
            // Every event, touch-down included, records its position, so the first move is
            // measured from the touch-down point.
            lastX = event.getX();
            lastY = event.getY();
            // Consuming every event keeps the stream of moves coming to this view.
            return true;
        }
    }
}
