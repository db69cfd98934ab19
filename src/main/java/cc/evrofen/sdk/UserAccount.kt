/*
 * Holds a login type, an optional external source and a key.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserAccount (val type: User.LoginType, val externalSource: String?, val key: String)
