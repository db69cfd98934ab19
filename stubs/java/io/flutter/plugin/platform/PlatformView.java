// Stand-in for the Flutter embedding (io.flutter.plugin.platform.PlatformView): only the members this app calls.
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view shown inside the Flutter UI. */
public interface PlatformView {
  View getView();

  void dispose();
}
