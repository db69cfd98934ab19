// Stand-in for the Flutter embedding (io.flutter.plugin.platform.PlatformViewFactory): only the members this app calls.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Builds the platform views of one view type. */
public abstract class PlatformViewFactory {

  private final MessageCodec<Object> createArgsCodec;

  public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    this.createArgsCodec = createArgsCodec;
  }

  public final MessageCodec<Object> getCreateArgsCodec() {
    return createArgsCodec;
  }

  /** {@code args} are the creation params the Dart side passed with the view. */
  public abstract PlatformView create(Context context, int viewId, Object args);
}
