package app.host;

import cc.evrofen.sdk.Sdk;

/**
 * Maps Sdk.State ordinals to switch case numbers; states not listed stay 0 and fall to the default
 * branch.
 */
public final class SdkStateOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Sdk$State = new int[Sdk.SdkState.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$Sdk$State[Sdk.SdkState.Established.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Sdk$State[Sdk.SdkState.Closing.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Sdk$State[Sdk.SdkState.Disable.ordinal()] = 3;
    }
}
