/*
 * Flutter host activity that registers the generated plugins with the Flutter engine when the
 * engine is configured.
 */
package cc.lansadex.client;

import app.flutter.platform.SfoxActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends SfoxActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
}
