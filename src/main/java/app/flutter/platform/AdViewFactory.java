/*
 * Creates the Flutter platform views that show native ads, with creation params decoded by the
 * standard message codec. create expects a Long native ad index; any other value, including null,
 * gives index 0. Each view receives the factory's messenger.
 */
package app.flutter.platform;

import android.content.Context;

import cc.evrofen.sdk.flutter.core.AdView;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public final class AdViewFactory extends PlatformViewFactory {

  public final BinaryMessenger messenger;

  public AdViewFactory(BinaryMessenger messenger) {
    super(StandardMessageCodec.INSTANCE);
    this.messenger = messenger;
  }

  @Override
  public PlatformView create(Context context, int viewId, Object params) {
    Long nativeAdIndexParam = (Long)(params instanceof Long ? params : null);
    long nativeAdIndex = nativeAdIndexParam != null ? nativeAdIndexParam.longValue() : 0L;

    return new AdView(context, viewId, this.messenger, nativeAdIndex);
  }

}
