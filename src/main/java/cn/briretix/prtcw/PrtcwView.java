/*
 * Wraps an existing native View as a Flutter platform view. Once enableFirstFrameWait has run, it
 * answers a per-view "waitForFirstFrame" call when the first TextureView inside the view shows a
 * new frame. The call's result is parked in frameResult, and a Runnable polls on each animation
 * frame, comparing the surface and its timestamp with the values captured when waiting was
 * enabled. dispose stops the polling and completes any waiting caller with false.
 */
package cn.briretix.prtcw;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

public class PrtcwView implements PlatformView {
    private View innerView;
    private MethodChannel frameChannel;
    private MethodChannel.Result frameResult;
    private long initialTimestamp;
    private SurfaceTexture initialSurface;

    /**
     * Compares against the snapshot. If the captured timestamp was 0, the first nonzero timestamp
     * succeeds; otherwise success needs a replaced surface or a timestamp that differs from the
     * captured one. In every other case the Runnable reposts itself, and it stops once the view or
     * the pending result is gone.
     */
    private final Runnable checkFirstFrame = new Runnable() {
        @Override
        public void run() {
            if (innerView == null || frameResult == null) {
                return;
            }
            TextureView texture = findTexture(innerView);
            SurfaceTexture surface = texture == null ? null : texture.getSurfaceTexture();
            long timestamp = surface == null ? 0 : surface.getTimestamp();
            if (timestamp != 0 && (surface != initialSurface || timestamp != initialTimestamp)) {
                // First frame is drawn.
                MethodChannel.Result result = frameResult;
                // Cleared before success so the same result is never answered twice.
                frameResult = null;
                result.success(true);
                return;
            }
            innerView.postOnAnimation(this);
        }
    };


    void enableFirstFrameWait(BinaryMessenger messenger, int viewId) {
        TextureView texture = findTexture(innerView);
        initialSurface = texture == null ? null : texture.getSurfaceTexture();
        initialTimestamp = initialSurface == null ? 0 : initialSurface.getTimestamp();

        frameChannel = new MethodChannel(messenger, "prtcw/video_view/" + viewId);
        frameChannel.setMethodCallHandler((call, result) -> {
            if (!"waitForFirstFrame".equals(call.method)) {
                result.notImplemented();
                return;
            }

            // Only one caller waits at a time, so an earlier pending call is answered false before
            // the new one replaces it.
            if (frameResult != null) {
                frameResult.success(false);
            }
            frameResult = result;
            if (innerView != null) {
                // Removed first so that repeated calls never leave two pollers running.
                innerView.removeCallbacks(checkFirstFrame);
                innerView.postOnAnimation(checkFirstFrame);
            }
        });
    }

    public PrtcwView(View view) {
        innerView = view;
    }

    /**
     * Depth-first search that returns the first TextureView found, which is the view itself if it
     * is one.
     */
    private static TextureView findTexture(View candidate) {
        if (candidate instanceof TextureView) {
            return (TextureView) candidate;
        }
        if (candidate instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) candidate;
            for (int i = 0; i < vg.getChildCount(); i++) {
                TextureView t = findTexture(vg.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public View getView() {
        return innerView;
    }

    @Override
    public void dispose() {
        if (innerView != null) {
            innerView.removeCallbacks(checkFirstFrame);
        }
        if (frameChannel != null) {
            frameChannel.setMethodCallHandler(null);
        }
        if (frameResult != null) {
            frameResult.success(false);
        }
        frameResult = null;
        initialSurface = null;
        innerView = null;
    }
}
