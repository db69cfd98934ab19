package app.host;

import cc.evrofen.sdk.Sdk;

/**
 * Maps Sdk.State ordinals to switch case numbers; states not listed stay 0 and fall to the default
 * branch.
 */
public final class SdkStateOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Sdk$State = new int[Sdk.State.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$Sdk$State[Sdk.State.Established.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Sdk$State[Sdk.State.Closing.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Sdk$State[Sdk.State.Disable.ordinal()] = 3;
    }
}
