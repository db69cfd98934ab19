package cc.evrofen.sdk;

import androidx.annotation.Keep;

public final class EngineShare {
    /**
     * 加速服务的状态
     *
     * 描述加速服务的状态。
     *
     */
    @Keep
    public enum State {
        /** 未知（未定义的） */
        Unknown,

        /** 禁用状态 */
        Disable,

        /** 等待用户登录 */
        WaitingLogin,

        /** 等待种子数据 */
        WaitingSeeddata,

        /** 等待加速网络 */
        WaitingNetwork,

        /** 检测加速网络 */
        DetectingNetwork,

        /** 注册中 */
        Registing,

        /** 加速服务已建立 */
        Established,

        /** 正在反注册 */
        Unregisting,

        /** 错误 */
        Error,
    }

    /**
     * 关闭加速的原因
     *
     * 描述加速服务关闭的原因
     *
     */
    @Keep
    public enum DisableReason {
        /** 未知错误 */
        Unknown,

        /** 无异常、主动关闭等 */
        None,

        /** 用户的主动关闭 */
        User,

        /** 关闭加速服务的系统设备 */
        System,

        /** 用户注销，由平台关闭 */
        UserLogout,
    }

    /**
     * 错误类型
     *
     * 描述错误原因
     *
     */
    @Keep
    public enum Error {
        /** 未知错误 */
        Unknown,

        /** 无异常、主动关闭等 */
        None,

        /** 内部错误 */
        Internal,

        /** 网络被封锁 */
        NetworkBlocked,

        /** 用户登录失败 */
        UserLoginFail,

        /** 用户登录超时 */
        UserLoginTimeout,

        /** 等待网络超时 */
        WaitNetworkTimeout,

        /** 等待种子数据超时 */
        WaitSeeddataTimeout,


        /** 检测网络超时 */
        DetectNetworkTimeout,
        /** 检测网络错误 */
        DetectNetworkError,
        /** 检测网络被阻断 */
        DetectNetworkBlocked,

        /** 注册超时 */
        RegistingTimeout,
        /** 注册错误 */
        RegistingError,

        /** 启动加速器错误 */
        AcceptorStartError,
    }
}
