// Stand-in for the Flutter embedding (io.flutter.plugin.common.MessageCodec): only the members this app calls.
package io.flutter.plugin.common;

/** Names a codec (here only a type: the stand-in messenger passes Java objects, no bytes). */
public interface MessageCodec<T> {
}
