/*
 * Models one order as immutable values: the order nests product, payment and source records and
 * borrows its state and category types from other SDK classes. @Keep on each type keeps it and its
 * name through code shrinking.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserOrder constructor(
    val id: String,
    val creationTimeS: Int,
    val state: PaymentProgress.OrderState,
    val productInfo: ProductInfo,
    val paymentInfo: PaymentInfo,
    val source: Source,
    val error: Error?
) {
    /**
     * Category is written fully qualified because this nested ProductInfo shadows the top-level
     * one of the same name.
     */
    @Keep
    data class ProductInfo constructor(
        val id: String,
        val title: String,
        val category: cc.evrofen.sdk.ProductInfo.Category,
        val rewards: Array<Reward>,
        val d: Any?
    )

    @Keep
    data class PaymentInfo constructor(val chanel: String, val price: Price)

    @Keep
    data class Source constructor(
        val type: Type,
        val d: Any?
    ) {
        @Keep
        enum class Type {
            Unknown,
            PurchaseProduct, SubsRenew
        }

        @Keep
        data class SubsRenew constructor(
            val id: String,
            val phaseNum: Int
        )
    }
}
