/*
 * Stand-in for io.flutter.view.TextureRegistry of the Flutter embedding (not the library): the
 * texture entry types that the project's video producer adapts.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface TextureRegistry {

    interface SurfaceTextureEntry {
        long id();

        SurfaceTexture surfaceTexture();

        void release();
    }

    interface SurfaceProducer {
        long id();

        void release();

        void setCallback(Callback callback);

        void setSize(int width, int height);

        int getWidth();

        int getHeight();

        Surface getSurface();

        Surface getForcedNewSurface();

        void scheduleFrame();

        boolean handlesCropAndRotation();

        interface Callback {
        }
    }
}
