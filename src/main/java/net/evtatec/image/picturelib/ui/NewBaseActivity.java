/*
 * Base of the picture picker's screens: the maximum count of pictures that may be selected, the
 * grid's span count, and the messages shown when a pick goes over the count or the size limit.
 */
package net.evtatec.image.picturelib.ui;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.evtatec.image.picturelib.R;

public class NewBaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    private int maxPictureCount = 1;
    private int spanCount = 4;

    public int getMaxPictureCount() {
        return maxPictureCount;
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.maxPictureCount = maxPictureCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    protected void onOverLimit() {
        Toast.makeText(this, getString(R.string.picchoose_over_limit, maxPictureCount), Toast.LENGTH_SHORT).show();
    }

    protected void onOverSize() {
        Toast.makeText(this, R.string.picchoose_over_size, Toast.LENGTH_SHORT).show();
    }
}
