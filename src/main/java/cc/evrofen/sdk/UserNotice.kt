/*
 * Describes one notice with an int id, where it came from, a payload for that source, its read
 * state, display type, title, content and ttlS.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserNotice(
    val id: Int,
    val source: Source,
    val sourceData: Any?,
    val state: State,
    val type: Type,
    val title: String,
    val content: String,
    val ttlS: Int,
) {
    @Keep
    enum class Source {
        /**
         * 来自服务器
         */
        Svr,

        /**
         * 来自本地
         */
        Local,

        /**
         * 来自 RemoteMessage
         */
        RemoteMsg,
    }

    @Keep
    enum class Type {
        /**
         * 顶部
         */
        Barner,

        /**
         * 全屏
         */
        Splash,

        /**
         * 跳转external
         */
        External,

        /**
         * 顶部 && 广告
         */
        AdBarner,

        /**
         * 全屏 && 广告
         */
        AdSplash,
    }


    @Keep
    enum class State {
        /**
         * 新通知 未读
         */
        New,

        /**
         * 已读
         */
        Readed,
    }

    @Keep
    data class SourceSvr(
        val id: Int
    )

    @Keep
    data class SourceLocal(
        val reason: String?
    )

    @Keep
    data class SourceRemoteMsg(
        val msgId: Int,
    )
}
