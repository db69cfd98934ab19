package cc.evrofen.sdk

import androidx.annotation.Keep

/**
 * A length of time as a count of units, e.g. 1 Month; native code passes the unit by ordinal.
 */
@Keep
data class Period(val count: Int, val unit: Unit) {
    /**
     * unit is an ordinal into Unit, so the enum order must match native code. An out-of-range
     * value throws.
     */
    constructor(count: Int, unit: Int) : this(count, Unit.values()[unit])

    @Keep
    enum class Unit {
        Min, Second, Hour, Day, Week, Month, Year, SubscriptionPeriod
    }

    override fun toString(): String = "$count $unit"
}
