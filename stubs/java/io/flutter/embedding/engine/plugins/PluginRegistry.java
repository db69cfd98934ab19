// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.PluginRegistry): only the members this app calls.
package io.flutter.embedding.engine.plugins;

/** The plugins attached to one engine. */
public interface PluginRegistry {
  /** Attaches the plugin to the engine (calls its onAttachedToEngine). */
  void add(FlutterPlugin plugin);

  boolean has(Class<? extends FlutterPlugin> pluginClass);

  FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

  /** Detaches every plugin (calls their onDetachedFromEngine). */
  void removeAll();
}
