/*
 * Platform view "prtcw_placeholder_view": an empty, transparent view that keeps a place in the
 * Flutter layout where a native overlay shows.
 */
package cn.briretix.prtcw;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class TransparentPlaceholderViewFactory extends PlatformViewFactory {
    public TransparentPlaceholderViewFactory(MessageCodec<Object> createArgsCodec) {
        super(createArgsCodec);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        final View view = new View(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        return new PlatformView() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void dispose() {
            }
        };
    }
}
