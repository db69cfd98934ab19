/*
 * Describes a user condition, a VIP level range or a user type, and renders it as text.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserCondition (var type: Type, var d: Any? = null) {
    @Keep
    enum class Type {
        VipLevel, UserType
    }

    override fun toString(): String = when(type) {
        // Any payload prints through its own toString, and a null payload prints "null".
        Type.VipLevel -> d.toString()
        Type.UserType -> "UserType"
    }

    @Keep
    data class VipLevel (val min: Int, val max: Int) {
        override fun toString(): String = StringBuilder().let {
            // When min exceeds max, max is ignored: VipLevel(3, 1) gives "vip >= 3".
            when {
                min == max -> it.append("vip = ").append(min)
                min < max -> it.append("vip in [").append(min).append('-').append(max).append(']')
                else -> it.append("vip >= ").append(min)
            }
        }.toString()
    }
}
