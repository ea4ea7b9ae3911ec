/*
 * Avatars for users without a picture: the last character of the name, white on a round
 * background whose colour follows the user's key, so one user keeps one colour.
 */
package cn.briretix.prtcw.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

public class ImageUtil {
    private static final ImageUtil sInstance = new ImageUtil();
    private static final int SIZE = 100;
    private static final int[] COLORS = {0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFD0021B, 0xFF9013FE, 0xFF417505};

    public static ImageUtil getInstance() {
        return sInstance;
    }

    /** A 100 px avatar for a 16:9 tile. */
    public Bitmap createTextImage1609(String name, String key) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[Math.abs(String.valueOf(key).hashCode()) % COLORS.length]);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        if (!TextUtils.isEmpty(name)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE * 0.45f);
            paint.setTextAlign(Paint.Align.CENTER);
            String text = name.substring(name.length() - 1);
            float baseline = SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, SIZE / 2f, baseline, paint);
        }
        return bitmap;
    }
}
