package app;

import cc.evrofen.sdk.UserCondition;

/**
 * Maps UserCondition.Type ordinals to switch cases 1 and 2; others fall to the default branch.
 */
public final class UserConditionTypeOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$UserCondition$Type = new int[UserCondition.Type.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$UserCondition$Type[UserCondition.Type.VipLevel.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$UserCondition$Type[UserCondition.Type.UserType.ordinal()] = 2;
    }
}
