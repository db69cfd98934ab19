package app;

import cc.evrofen.sdk.Network;

/**
 * Maps Network.Media ordinals to switch case numbers 1 to 9, letting a switch tolerate reordering
 * of the enum.
 */
public final class NetworkMediaOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Network$Media = new int[Network.Media.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.None.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.Cellular2G.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.Cellular3G.ordinal()] = 3;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.Cellular4G.ordinal()] = 4;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.Cellular5G.ordinal()] = 5;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.Cellular.ordinal()] = 6;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.EtherNet.ordinal()] = 7;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.WiFi.ordinal()] = 8;
        $SwitchMap$cc$sfox$sdk$Network$Media[Network.Media.Unknown.ordinal()] = 9;
    }
}
