/*
 * Describes a purchasable product with its price, one-time or subscription category, rewards and
 * payment channels. Each payment has its own optional price and a map of string arguments.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class ProductInfo(
    val id: String,
    val title: String,
    val price: Price,
    val category: Category,
    val rewards: Array<Reward>,
    val payments: Array<Payment>,
    val d: Any?) {

    @Keep
    enum class Category { Once, Subs }

    @Keep
    data class Subs(val period: Period, val series: String)

    @Keep
    data class Payment(val name: String, val price: Price?) {
        val args: MutableMap<String, String> = mutableMapOf()
        /**
         * Setting the same name again overwrites the earlier value.
         */
        fun setArg(name: String, value: String) { args[name] = value }
    }

    /**
     * Returns the first payment whose name equals chanel exactly, or null if none matches.
     */
    fun findPayment(chanel: String): Payment? {
        return payments.find { it.name == chanel }
    }
}
