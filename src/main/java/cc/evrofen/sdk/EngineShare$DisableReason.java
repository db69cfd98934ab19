package cc.evrofen.sdk;

import androidx.annotation.Keep;

/**
 * 关闭加速的原因
 *
 * 描述加速服务关闭的原因
 *
 */
@Keep
public enum EngineShare$DisableReason {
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
