package app;

import cc.evrofen.sdk.EngineClient;

/**
 * Two ordinal tables for two switches over EngineClient.State; unlisted states stay 0 and reach
 * the default branch.
 */
public final class EngineStateOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$EngineClient$State = new int[EngineClient.State.values().length];
    public static final int[] $SwitchMap$cc$sfox$sdk$EngineClient$State$;

    static {
        $SwitchMap$cc$sfox$sdk$EngineClient$State[EngineClient.State.Established.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$EngineClient$State$ = new int[EngineClient.State.values().length];
        $SwitchMap$cc$sfox$sdk$EngineClient$State$[EngineClient.State.Unknown.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$EngineClient$State$[EngineClient.State.Disable.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$EngineClient$State$[EngineClient.State.Error.ordinal()] = 3;
    }
}
