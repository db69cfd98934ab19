/*
 * Maps the nine listed Network.Media ordinals to case numbers 1 to 9 in the order written; any
 * other constant stays 0 and reaches the default branch.
 */
package app;

import cc.evrofen.sdk.Network;

public final class NetworkMediaOrdinalMap {
    /**
     * Sized by values().length, so any ordinal indexes it without going out of range.
     */
    public static final int[] networkMedia = new int[Network.Media.values().length];

    static {
        networkMedia[Network.Media.None.ordinal()] = 1;
        networkMedia[Network.Media.Cellular2G.ordinal()] = 2;
        networkMedia[Network.Media.Cellular3G.ordinal()] = 3;
        networkMedia[Network.Media.Cellular4G.ordinal()] = 4;
        networkMedia[Network.Media.Cellular5G.ordinal()] = 5;
        networkMedia[Network.Media.Cellular.ordinal()] = 6;
        networkMedia[Network.Media.EtherNet.ordinal()] = 7;
        networkMedia[Network.Media.WiFi.ordinal()] = 8;
        networkMedia[Network.Media.Unknown.ordinal()] = 9;
    }
}
