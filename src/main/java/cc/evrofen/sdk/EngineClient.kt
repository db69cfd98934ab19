/*
 * Holds an engine handle and a client handle, and declares the enums used to describe a client's
 * connection state. Native code reports state as an integer, which getCurrentState turns into a
 * State by its position in the enum.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

class EngineClient(val engineHandle: Long, val clientHandle: Long) {
    @Keep
    enum class State {
        Unknown,
        Disable,
        WaitingLogin,
        WaitingNetwork,
        WaitingEntry,
        OpeningDevice,
        AllocRouter,
        ClosingDevice,
        Established,
        Error,
    }

    @Keep
    enum class StateChangeReason {
        Unknown,
        None,
        User,
        Selection,
        Network,
        Logout,
        Router,
    }

    @Keep
    enum class DisableReason {
        Unknown,
        None,
        User,
        System,
        UserLogout,
    }

    @Keep
    enum class Error {
        Unknown,
        None,
        Internal,
        UserLoginFail,
        UserLoginTimeout,
        RouterAllocTimeout,
        OpenDeviceFail,
        OpenDeviceTimeout,

        OfflineNoRouter,
        WaitNetworkTimeout,
        WaitSeedDataTimeout,
        AssetNotEnough,

        NoReachableRouter,
        NoAnyRouter,
        OpenDeviceCancle,
    }

    @Keep
    enum class AssetProtectState {
        // 资产保护，能用点
        EnableProtect,

        // 资产保护，不能用点
        RuningProtect,
    }

    @Keep
    data class AssetProtectInfo(val state: AssetProtectState, val timeS: Int)

    fun getCurrentState(): State {
        /**
         * The native int is used as an index into State.values(), so the declaration order must
         * match the native numbering: 0 is Unknown and 8 is Established. A value outside 0..9
         * throws ArrayIndexOutOfBoundsException.
         */
        return State.values()[getState(engineHandle, clientHandle)]
    }

    external fun getState(engine: Long, client: Long): Int
}
