/*
 * Part of the stand-in for the Flutter embedding (not the library): the engine's platform-view
 * registry. The Dart side (a test or a script) creates and disposes views with createView and
 * disposeView, as a Dart widget asks the engine to, and each view is made by its type's factory
 * with the creation arguments passed through that factory's codec.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The Dart side: makes view id of viewType; an unknown type or a used id is an error. */
    public PlatformView createView(Context context, String viewType, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        if (views.containsKey(id)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + id);
        }
        Object carried = factory.getCreateArgsCodec() != null ? factory.getCreateArgsCodec().carry(args) : args;
        PlatformView view = factory.create(context, id, carried);
        views.put(id, view);
        return view;
    }

    /** The Dart side: disposes view id, if it exists. */
    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            view.dispose();
        }
    }

    /** Disposes every view (the engine is being destroyed). */
    public void disposeAll() {
        for (Integer id : new HashMap<>(views).keySet()) {
            disposeView(id);
        }
    }
}
