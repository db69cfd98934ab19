// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart.DartExecutor): only the members this app calls.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The engine's messenger. It keeps the handlers that channels register, by channel name, and has
 * the entry points of the Dart side: invokeMethod (a MethodChannel call), listen / cancel (an
 * EventChannel stream). Call them on the main thread, where the engine delivers platform messages.
 */
public class DartExecutor implements BinaryMessenger {

  private static final String TAG = "DartExecutor";

  private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
  private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
  private final Map<String, Sink> activeSinks = new HashMap<>();

  @Override
  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      methodHandlers.remove(channel);
    } else {
      methodHandlers.put(channel, handler);
    }
  }

  @Override
  public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    // A stream open on the old handler stops reaching the Dart side.
    Sink old = activeSinks.remove(channel);
    if (old != null) {
      old.ended = true;
    }
    if (handler == null) {
      streamHandlers.remove(channel);
    } else {
      streamHandlers.put(channel, handler);
    }
  }

  /**
   * Dart side: calls {@code method} on the method channel {@code channel}. With no handler
   * registered the result gets notImplemented (Dart's MissingPluginException); a handler that
   * throws answers error("error", message, stack trace) (Dart's PlatformException).
   */
  public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(new MethodCall(method, arguments), result);
    } catch (RuntimeException e) {
      Log.e(TAG, "Failed to handle method call " + method + " on " + channel, e);
      result.error("error", e.getMessage(), Log.getStackTraceString(e));
    }
  }

  /**
   * Dart side: listens on the event channel {@code channel}; the plugin's events go to
   * {@code events} until cancel. A listen while one is open cancels the open one first.
   * Returns false if no stream handler is registered on the channel.
   */
  public boolean listen(String channel, Object arguments, EventChannel.EventSink events) {
    EventChannel.StreamHandler handler = streamHandlers.get(channel);
    if (handler == null) {
      return false;
    }
    Sink old = activeSinks.remove(channel);
    if (old != null) {
      old.ended = true;
      handler.onCancel(null);
    }
    Sink sink = new Sink(events);
    activeSinks.put(channel, sink);
    // An onListen exception propagates here and the sink stays registered; the embedding clears
    // the sink and answers error instead.
    handler.onListen(arguments, sink);
    return true;
  }

  /** Dart side: cancels the open stream on {@code channel}; false if none was open. */
  public boolean cancel(String channel, Object arguments) {
    Sink sink = activeSinks.remove(channel);
    if (sink == null) {
      // The embedding answers error("error", "No active stream to cancel") here; this stub only
      // returns false.
      return false;
    }
    sink.ended = true;
    EventChannel.StreamHandler handler = streamHandlers.get(channel);
    if (handler != null) {
      handler.onCancel(arguments);
    }
    return true;
  }

  /** Hands the plugin's events to the Dart-side sink while the stream is open. */
  private static final class Sink implements EventChannel.EventSink {
    private final EventChannel.EventSink dart;
    boolean ended;

    Sink(EventChannel.EventSink dart) {
      this.dart = dart;
    }

    @Override
    public void success(Object event) {
      if (!ended) {
        dart.success(event);
      }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      if (!ended) {
        dart.error(errorCode, errorMessage, errorDetails);
      }
    }

    @Override
    public void endOfStream() {
      if (!ended) {
        ended = true;
        dart.endOfStream();
      }
    }
  }
}
