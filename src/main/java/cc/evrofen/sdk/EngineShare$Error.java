package cc.evrofen.sdk;

import androidx.annotation.Keep;

/**
 * 错误类型
 *
 * 描述错误原因
 *
 */
@Keep
public enum EngineShare$Error {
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
