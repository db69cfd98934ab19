/*
 * Flutter host activity that logs its lifecycle and forwards events to the SDK and its core
 * plugin. Activity results go to the Sdk singleton first, and the superclass handles them only
 * when the SDK returns false. The plugin learns of creation after super.onCreate and of
 * destruction before super.onDestroy, so it sees a fully set-up activity both times.
 */
package app.flutter.platform;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin;

import io.flutter.embedding.android.FlutterActivity;

public class SfoxActivity extends FlutterActivity {

  /**
   * Reads the singleton on every call; nothing is cached in the activity.
   */
  public final Sdk getSdk() {
    return Sdk.getInstance();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!getSdk().onActivityResult(this, requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i("SfoxActivity", "onCreate");
    super.onCreate(savedInstanceState);
    SfoxCorePlugin.Companion.onActivityCreated(this);
  }

  @Override
  public void onDestroy() {
    Log.i("SfoxActivity", "onDestroy");
    SfoxCorePlugin.Companion.onActivityDestroyed(this);
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    Log.i("SfoxActivity", "onLowMemory");
    super.onLowMemory();
  }

  // The intent is handed to the plugin only; the superclass is not called
  @Override
  public void onNewIntent(Intent intent) {
    Log.i("SfoxActivity", "onNewIntent " + intent);
    // New intents go only to the plugin, and getIntent() is not updated here.
    SfoxCorePlugin.Companion.onActivityNewIntent(this, intent);
  }

  @Override
  public void onPause() {
    Log.i("SfoxActivity", "onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    Log.i("SfoxActivity", "onResume");
    super.onResume();
  }

  @Override
  public void onStop() {
    Log.i("SfoxActivity", "onStop");
    super.onStop();
  }

}
