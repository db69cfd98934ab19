package cc.evrofen.sdk

import androidx.annotation.Keep

/**
 * The payload in d must match type: Vip needs a Vip, NU a Nu, SFOX a Sfox, or toString throws
 * ClassCastException; with no payload toString gives the type alone.
 */
@Keep
data class Reward (val type: Type, val d: Any? = null) {
    /**
     * The int is an ordinal index into Type, so reordering the enum changes the mapping; an
     * out-of-range value throws.
     */
    constructor(type: Int, d: Any?):this(Type.values()[type], d)

    override fun toString(): String {
        if (d == null) return type.name
        val builder = StringBuilder()
        return when(type) {
            Type.Vip -> builder.append((d as Vip).period).append("`s VIP")
            Type.NU -> builder.append((d as Nu).amount).append(" NU")
            Type.SFOX -> builder.append((d as Sfox).amount).append(" SFOX")
        }.toString()
    }

    @Keep
    data class Sfox(val amount: Long)
    @Keep
    data class Nu(val amount: Long)
    @Keep
    data class Vip(val period: Period) {
        override fun toString(): String = "vip{$period}"
    }

    @Keep
    enum class Type {
        NU, SFOX, Vip
    }

    companion object {
        /**
         * Implemented in native code; the second array may be null.
         */
        @JvmStatic
        external fun merge(s1: Array<Reward>, s2: Array<Reward>?): Array<Reward>
    }
}
