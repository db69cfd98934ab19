package app;

import cc.evrofen.sdk.Reward;

/**
 * Maps Reward.Type ordinals to switch cases 1 to 3; other types fall to the default branch.
 */
public final class RewardTypeOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Reward$Type = new int[Reward.Type.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$Reward$Type[Reward.Type.NU.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Reward$Type[Reward.Type.SFOX.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Reward$Type[Reward.Type.Vip.ordinal()] = 3;
    }
}
