package cc.evrofen.sdk.flutter.core

import androidx.annotation.Keep

/**
 * Returned by the engine's dispatchMethod for a method it does not handle.
 */
@Keep
class NotImplemented
