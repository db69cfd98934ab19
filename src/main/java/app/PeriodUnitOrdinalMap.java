package app;

import cc.evrofen.sdk.Period;

/**
 * Maps Period.Unit ordinals to switch case numbers 1 to 8; units not listed stay 0 and reach the
 * default branch.
 */
public final class PeriodUnitOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Period$Unit = new int[Period.Unit.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Min.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Second.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Hour.ordinal()] = 3;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Day.ordinal()] = 4;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Week.ordinal()] = 5;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Month.ordinal()] = 6;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.Year.ordinal()] = 7;
        $SwitchMap$cc$sfox$sdk$Period$Unit[Period.Unit.SubscriptionPeriod.ordinal()] = 8;
    }
}
