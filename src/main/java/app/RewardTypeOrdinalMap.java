/*
 * Maps Reward.Type ordinals to switch case numbers: NU 1, SFOX 2, Vip 3; any other type stays 0.
 */
package app;

import cc.evrofen.sdk.Reward;

public final class RewardTypeOrdinalMap {
    public static final int[] rewardType = new int[Reward.Type.values().length];

    static {
        rewardType[Reward.Type.NU.ordinal()] = 1;
        rewardType[Reward.Type.SFOX.ordinal()] = 2;
        rewardType[Reward.Type.Vip.ordinal()] = 3;
    }
}
