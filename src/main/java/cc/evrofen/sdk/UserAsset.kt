/*
 * Holds available and frozen NU and SFOX balances with a VIP level.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserAsset (
        val availableNu: Long,
        val freezeNu: Long,
        val availableSfox: Long,
        val freezeSfox: Long,
        val vipLevel: Int
)
