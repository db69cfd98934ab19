// Stand-in for the Flutter embedding (io.flutter.embedding.engine.FlutterEngine): only the members this app calls.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

/**
 * The engine: its Dart executor is the messenger between the plugins and the Dart side, its plugin
 * registry attaches plugins to it, and its platform views controller holds the view factories.
 */
public class FlutterEngine {

  private final DartExecutor dartExecutor = new DartExecutor();
  private final PlatformViewsController platformViewsController = new PlatformViewsController();
  private final Plugins plugins;

  public FlutterEngine(Context context) {
    Context app = context.getApplicationContext();
    this.plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(
        app != null ? app : context, this, dartExecutor, platformViewsController.getRegistry()));
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }

  /** Detaches every plugin and disposes the platform views. */
  public void destroy() {
    plugins.removeAll();
    platformViewsController.detach();
  }

  private static final class Plugins implements PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> attached = new LinkedHashMap<>();

    Plugins(FlutterPlugin.FlutterPluginBinding binding) {
      this.binding = binding;
    }

    @Override
    public void add(FlutterPlugin plugin) {
      // One plugin per class, as on a real engine; a second one of the same class is ignored.
      if (attached.containsKey(plugin.getClass())) {
        return;
      }
      attached.put(plugin.getClass(), plugin);
      plugin.onAttachedToEngine(binding);
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
      return attached.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
      return attached.get(pluginClass);
    }

    @Override
    public void removeAll() {
      for (FlutterPlugin plugin : new ArrayList<>(attached.values())) {
        attached.remove(plugin.getClass());
        plugin.onDetachedFromEngine(binding);
      }
    }
  }
}
