// Stand-in for the Flutter embedding (io.flutter.plugin.platform.PlatformViewRegistry): only the members this app calls.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
  /** Returns false if a factory is already registered for {@code viewTypeId}. */
  boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
