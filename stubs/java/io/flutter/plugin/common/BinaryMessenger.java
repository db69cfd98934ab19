// Stand-in for the Flutter embedding (io.flutter.plugin.common.BinaryMessenger): only the members this app calls.
package io.flutter.plugin.common;

/**
 * The plugins' link to the Dart side. No byte codec here: channels register their handlers by
 * channel name and the Dart side's calls reach them as Java objects (see DartExecutor).
 */
public interface BinaryMessenger {
  /** Used by MethodChannel; a null handler unregisters the channel. */
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Used by EventChannel; a null handler unregisters the channel. */
  void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
