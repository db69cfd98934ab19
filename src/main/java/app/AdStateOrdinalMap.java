package app;

import cc.evrofen.sdk.Ad;

/**
 * Three separate ordinal tables, one per switch over Ad.State; unlisted states map to 0, the
 * default branch.
 */
public final class AdStateOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Ad$State = new int[Ad.State.values().length];
    public static final int[] $SwitchMap$cc$sfox$sdk$Ad$State$;
    public static final int[] $SwitchMap$cc$sfox$sdk$Ad$State$$;

    static {
        $SwitchMap$cc$sfox$sdk$Ad$State[Ad.State.Success.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Ad$State[Ad.State.Error.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Ad$State$ = new int[Ad.State.values().length];
        $SwitchMap$cc$sfox$sdk$Ad$State$[Ad.State.Loading.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Ad$State$$ = new int[Ad.State.values().length];
        $SwitchMap$cc$sfox$sdk$Ad$State$$[Ad.State.Showing.ordinal()] = 1;
    }
}
