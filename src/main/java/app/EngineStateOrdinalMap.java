/*
 * Maps EngineClient.State ordinals to switch case numbers in two tables; states not named in a
 * table stay 0 and fall to the default branch.
 */
package app;

import cc.evrofen.sdk.EngineClient;

public final class EngineStateOrdinalMap {
    public static final int[] establishedState = new int[EngineClient.State.values().length];
    public static final int[] inactiveStates;

    static {
        establishedState[EngineClient.State.Established.ordinal()] = 1;
        inactiveStates = new int[EngineClient.State.values().length];
        // Unknown, Disable and Error get 1 to 3 in that order.
        inactiveStates[EngineClient.State.Unknown.ordinal()] = 1;
        inactiveStates[EngineClient.State.Disable.ordinal()] = 2;
        inactiveStates[EngineClient.State.Error.ordinal()] = 3;
    }
}
