/*
 * Builds lookup tables from Ad.State ordinals to small case numbers so a switch can branch on a
 * state; states not named in a table stay 0.
 */
package app;

import cc.evrofen.sdk.Ad;

public final class AdStateOrdinalMap {
    public static final int[] resultStates = new int[Ad.State.values().length];
    /**
     * Only Loading maps to 1 here; every other state reads 0.
     */
    public static final int[] loadingState;
    public static final int[] showingState;

    static {
        resultStates[Ad.State.Success.ordinal()] = 1;
        resultStates[Ad.State.Error.ordinal()] = 2;
        loadingState = new int[Ad.State.values().length];
        loadingState[Ad.State.Loading.ordinal()] = 1;
        showingState = new int[Ad.State.values().length];
        showingState[Ad.State.Showing.ordinal()] = 1;
    }
}
