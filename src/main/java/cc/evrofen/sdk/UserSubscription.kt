/*
 * Models a subscription as immutable values: its state and stop reason, period, originating
 * source, current billing phase and rewards. Nested enums supply the state, stop-reason and
 * update-reason values, and an order source can point back to UserOrder.ProductInfo.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserSubscription constructor(
    val id: String,
    val series: String,
    val creationTimeS: Int,
    val state: State,
    val cancelReason: StopReason,
    val period: Period,
    val source: Source,
    val phase: Phase,
    val rewards: Array<Reward>
) {
    @Keep
    data class Phase constructor(
        val num: Int,
        val payTimeS: Int,
        val beginTimeS: Int,
        val endTimeS: Int,
        val nextPayTimeS: Int
    )

    /**
     * d is typed Any?, so its runtime class must be checked before casting.
     */
    @Keep
    data class Source constructor(val type: Type, val d: Any?) {
        /**
         * productInfo is nullable, so an order source may carry only the order id.
         */
        @Keep
        data class Order constructor(val id: String, val productInfo: UserOrder.ProductInfo?)

        @Keep
        enum class Type {
            Unknown, Order
        }
    }

    @Keep
    enum class StopReason {
        None,
        Unknown,

        ByUser,
        BySystem,
        ByDeveloper,

        ByNewSubscription
    }

    @Keep
    enum class State {
        Effected,

        Canceled,
        Invalid,

        Paused,
        HoldOn,
        NotPay,

        Unknown
    }

    @Keep
    enum class UpdateReason {
        New,
        Renew,
        Cancel,
        Invalid,
        Paused,
        HoldOn,
        NotPay
    }
}
