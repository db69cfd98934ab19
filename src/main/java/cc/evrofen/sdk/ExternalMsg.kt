/*
 * Kept data pair of a local id and a message state.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class ExternalMsg(
    val localId: Int,
    val state: ExternalMsg.State
) {
    @Keep
    enum class State {
        New,
        Binded,
        Readed,
        Processed,
    }
}
