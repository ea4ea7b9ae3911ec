/*
 * Stand-in for io.flutter.embedding.android.FlutterFragment of the Flutter embedding (not the
 * library): a fragment that shows a cached engine. While it is attached, the engine's plugins are
 * attached to its activity and get its activity results; on detach they are detached, and the
 * engine is destroyed if the builder asked for that. Its view is a plain frame, as nothing renders
 * Flutter frames here.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Shows a cached engine and forwards only activity results to its plugins; the render mode put
 * into the arguments is never read, and the builder has no shouldAttachEngineToActivity option,
 * which the Flutter embedding offers with true as default.
 */
public class FlutterFragment extends Fragment {
    static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";
    static final String ARG_RENDER_MODE = "flutterview_render_mode";

    private FlutterEngine flutterEngine;

    @NonNull
    public static CachedEngineFragmentBuilder withCachedEngine(@NonNull String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private RenderMode renderMode = RenderMode.surface;
        private boolean destroyEngineWithFragment;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        @NonNull
        public CachedEngineFragmentBuilder renderMode(@NonNull RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        @NonNull
        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
            args.putString(ARG_RENDER_MODE, renderMode.name());
            fragment.setArguments(args);
            return (T) fragment;
        }
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        String engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID);
        flutterEngine = FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '"
                    + engineId + "'");
        }
        flutterEngine.getActivityControlSurface().attachToActivity(requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDetach() {
        if (flutterEngine != null) {
            // This always detaches fully, even during a configuration change, where the Flutter
            // embedding calls detachFromActivityForConfigChanges instead.
            flutterEngine.getActivityControlSurface().detachFromActivity();
            if (requireArguments().getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT)) {
                flutterEngine.destroy();
            }
            flutterEngine = null;
        }
        super.onDetach();
    }
}
