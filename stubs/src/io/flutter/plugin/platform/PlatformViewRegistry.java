/*
 * Stand-in for io.flutter.plugin.platform.PlatformViewRegistry of the Flutter embedding (not the
 * library): plugins register a factory per view type.
 */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false when viewTypeId already has a factory. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
