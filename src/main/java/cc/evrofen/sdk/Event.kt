/*
 * Pairs a type tag from a fixed enum with an optional untyped payload, and nests data classes that
 * hold the payloads for particular kinds, mostly before and after states or identifiers. Nothing
 * ties a payload class to its Type entry, so callers must match them. Events can also be built
 * from integer ordinals, so the order of the enum entries matters.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep
import app.StateValue

@Keep
class Event(
     var type: Type,
     var d: Any? = null) {
    @Keep
    enum class Type {
        SdkEnvUpdated,
        SdkArgsUpdated,
        NetworkStateUpdated,
        NetworkMediaUpdated,
        EngineStateUpdated,
        EngineClientStateUpdated,
        EngineShareStateUpdated,
        EnvStateUpdated,
        EnvArgsUpdated,
        EnvProductInfoUpdated,
        EnvProductPriceUpdated,
        UserLoginStateUpdated,
        UserArgsUpdated,
        UserSelectionDeviceUpdated,
        UserSelectionDevicePingUpdated,
        UserSelectionCounryUpdated,
        UserConfirmCreated,
        UserConfirmRemoved,
        UserSubscriptionUpdated,
        UserMissionUpdated,
        UserNoticeUpdated,
        ExternalUserLoginStateUpdated,
        ExternalMsgUpdated,
        ExternalMsgRemoved,
        UserInvitedUpdated,
        UserOrderUpdated,
        UserCustomAttrUpdated,
        PaymentProgressUpdated,
        SdkAdsCfgUpdated
    }

    // Builds the event from the ordinal of its type
    constructor(type: Int, d: Any?): this(Type.values()[type], d)
    /**
     * When a payload is present, only its text is shown and the type name is dropped. A data class
     * payload prints its field values.
     */
    override fun toString(): String {
        return if (d == null) type.toString() else d.toString()
    }

    @Keep data class NetworkIpStackUpdated(val fromState: Network.IpStack, val toState: Network.IpStack)
    @Keep data class NetworkMediaUpdated(val fromState: Network.Media, val toState: Network.Media)
    @Keep data class UserLoginStateUpdated(val fromState: User.ValidateState, val toState: User.ValidateState)
    @Keep data class EngineStateUpdated(val fromState: Engine.ConnectionState, val toState: Engine.ConnectionState)
    /**
     * assetProtectInfo is the only nullable field in any payload class here.
     */
    @Keep data class EngineClientStateUpdated(
            val fromState: EngineClient.State, val toState: EngineClient.State,
            val assetProtectInfo: EngineClient.AssetProtectInfo?,
            val changeReason: EngineClient.StateChangeReason,
            val disableReason: EngineClient.DisableReason,
            val error: EngineClient.Error)
    @Keep data class EngineShareStateUpdated(
            val fromState: EngineShare.State, val toState: EngineShare.State,
            val disableReason: EngineShare.DisableReason,
            val error: EngineShare.Error)
    @Keep data class EnvProductPriceUpdated(val backend: String)
    @Keep data class UserSelectionDevicePingUpdated(val deviceName: String, val pingState: StateValue)
    @Keep data class ExternalUserLoginStateUpdated(val loginType: User.LoginType, val loginState: ExternalUser.LoginStatus)
    @Keep data class UserConfirmRemoved(val confirmId: Int)
    /**
     * The integer form depends on the order of UserMission.Type.values(), so an out-of-range
     * number throws.
     */
    @Keep data class UserMissionUpdated(val missionType: UserMission.Type) {
        // Builds the event from the ordinal of the mission type
        constructor(missionType: Int): this(UserMission.Type.values()[missionType])
    }
    @Keep data class UserNoticeUpdated(val noticeId: Int, val noticeType: UserNotice.Type)
}
