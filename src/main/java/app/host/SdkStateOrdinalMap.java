/*
 * Maps Sdk.SdkState ordinals to switch case numbers: Established 1, Closing 2, Disable 3; others
 * stay 0.
 */
package app.host;

import cc.evrofen.sdk.Sdk;

public final class SdkStateOrdinalMap {
    public static final int[] sdkState = new int[Sdk.SdkState.values().length];

    static {
        sdkState[Sdk.SdkState.Established.ordinal()] = 1;
        sdkState[Sdk.SdkState.Closing.ordinal()] = 2;
        sdkState[Sdk.SdkState.Disable.ordinal()] = 3;
    }
}
