/*
 * Maps the eight listed Period.Unit ordinals to switch case numbers 1 to 8 in the order written;
 * an unlisted unit keeps 0 and reaches the default branch.
 */
package app;

import cc.evrofen.sdk.Period;

public final class PeriodUnitOrdinalMap {
    public static final int[] periodUnit = new int[Period.Unit.values().length];

    static {
        // Min comes before Second here, so case 1 is minutes.
        periodUnit[Period.Unit.Min.ordinal()] = 1;
        periodUnit[Period.Unit.Second.ordinal()] = 2;
        periodUnit[Period.Unit.Hour.ordinal()] = 3;
        periodUnit[Period.Unit.Day.ordinal()] = 4;
        periodUnit[Period.Unit.Week.ordinal()] = 5;
        periodUnit[Period.Unit.Month.ordinal()] = 6;
        periodUnit[Period.Unit.Year.ordinal()] = 7;
        periodUnit[Period.Unit.SubscriptionPeriod.ordinal()] = 8;
    }
}
