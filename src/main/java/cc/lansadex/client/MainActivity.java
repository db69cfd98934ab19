package cc.lansadex.client;

import app.flutter.bridge.platform.ui.FlutterHostActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * Hosts the Flutter UI; plugins must be registered on each engine it is given or Dart calls to
 * them fail.
 */
public final class MainActivity extends FlutterHostActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
}
