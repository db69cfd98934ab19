// Stand-in for the Flutter embedding (io.flutter.plugin.common.MethodCall): only the members this app calls.
package io.flutter.plugin.common;

import java.util.Map;

/** One call from the Dart side: a method name and its (decoded) arguments. */
public final class MethodCall {

  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    if (method == null) {
      throw new IllegalArgumentException("method must not be null");
    }
    this.method = method;
    this.arguments = arguments;
  }

  /** The value at {@code key} of a Map argument; null when there are no arguments. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments == null) {
      return null;
    }
    if (arguments instanceof Map) {
      return (T) ((Map<?, ?>) arguments).get(key);
    }
    // JSONObject arguments throw here too; the embedding reads their key with opt.
    throw new ClassCastException("arguments are not a Map: " + arguments.getClass().getName());
  }
}
