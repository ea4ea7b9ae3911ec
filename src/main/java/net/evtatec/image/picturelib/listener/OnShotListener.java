/*
 * The result of a screenshot: the captured picture, or why it failed.
 */
package net.evtatec.image.picturelib.listener;

import android.graphics.Bitmap;

public interface OnShotListener {

    void onSuccess(Bitmap bitmap);

    void onFailed(String error);
}
