/*
 * One invite with a string id, a nullable invitee, an invite time and a reward array.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserInvited(
    val id: String,
    val invitee: String?,
    val inviteTimeS: Int,
    val rewards: Array<Reward>
)
