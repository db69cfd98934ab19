package app;

import cc.evrofen.sdk.UserCondition;

/**
 * Maps UserCondition.Type ordinals to switch cases 1 and 2; others fall to the default branch.
 */
public final class UserConditionTypeOrdinalMap {
    public static final int[] userConditionType = new int[UserCondition.Type.values().length];

    static {
        userConditionType[UserCondition.Type.VipLevel.ordinal()] = 1;
        userConditionType[UserCondition.Type.UserType.ordinal()] = 2;
    }
}
