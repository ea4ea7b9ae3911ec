/*
 * Builds Flutter platform views that wrap the native engine's video view for a given uid and
 * stream type. If no engine exists yet, it still returns an empty PrtcwView so the view can be
 * created, and it can turn on first-frame waiting over the messenger.
 */
package cn.briretix.prtcw;

import android.content.Context;

import com.briretix.plogger.upime.UpimeLog;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.List;

public class VideoViewFactory extends PlatformViewFactory {

    private static final String TAG = "VideoViewFactory";
    /**
     * Stored only so that a view can report its first frame through enableFirstFrameWait.
     */
    private final BinaryMessenger messenger;

    public VideoViewFactory(MessageCodec<Object> createArgsCodec, BinaryMessenger messenger) {
        super(createArgsCodec);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The creation arguments are a list. Index 0 is the uid, index 1 is an optional stream
        // type that defaults to 0, and index 4 is an optional first-frame flag. Indexes 2 and 3
        // are not read here.
        List params = (List) args;
        String uid = (String) params.get(0);
        int type = 0;
        if (params.size() > 1) {
            type = (int) params.get(1);
        }
        if (Engines.engine != null) {
            UpimeLog.i(TAG, "create videoView uid=" + uid + " streamType=" + type + " viewId=" + viewId);
            final PrtcwView view = new PrtcwView( Engines.engine.getVideoViewFromFlutter(uid, type));
            // First-frame waiting starts only when index 4 holds Boolean.TRUE. Any other value, or
            // a shorter list, skips it.
            if (params.size() > 4 && Boolean.TRUE.equals(params.get(4))) {
                view.enableFirstFrameWait(messenger, viewId);
            }
            return view;
        }
        UpimeLog.w(TAG, "create videoView failed, engine is null. uid=" + uid);
        return new PrtcwView(null);
    }

}
