// Stand-in for the Flutter embedding (io.flutter.plugin.common.EventChannel): only the members this app calls.
package io.flutter.plugin.common;

public class EventChannel {

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  /** A Dart-side listen / cancel on this channel goes to {@code handler}; null unregisters it. */
  public void setStreamHandler(StreamHandler handler) {
    messenger.setStreamHandler(name, handler);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /** Where the plugin puts its events for the Dart-side listener. */
  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }
}
