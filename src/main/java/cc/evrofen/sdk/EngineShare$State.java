package cc.evrofen.sdk;

import androidx.annotation.Keep;

/**
 * 加速服务的状态
 *
 * 描述加速服务的状态。
 *
 */
@Keep
public enum EngineShare$State {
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
