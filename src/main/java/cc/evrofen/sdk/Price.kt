/*
 * Holds a currency, a whole-number value and a decimal field, printed like "USD 199-2".
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class Price(val currency: String, val value: Long, val decimal: Int) {
    override fun toString(): String {
        return "$currency $value-$decimal"
    }
}
