// Stand-in for the Flutter embedding (io.flutter.embedding.android.FlutterActivity): only the members this app calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts a FlutterEngine: creates it in onCreate, lets the subclass configure it (register its
 * plugins) and destroys it in onDestroy, which detaches the plugins.
 */
public class FlutterActivity extends Activity {

  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    flutterEngine.getPlatformViewsController().attach(this);
    configureFlutterEngine(flutterEngine);
  }

  /** Called once the engine exists; subclasses register their plugins here. */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
  }

  /** The engine this activity created, or null before onCreate / after onDestroy. */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  @Override
  protected void onDestroy() {
    if (flutterEngine != null) {
      flutterEngine.destroy();
      flutterEngine = null;
    }
    super.onDestroy();
  }
}
