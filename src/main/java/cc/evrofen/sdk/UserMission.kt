/*
 * Describes one user mission: its kind, whether it is complete, how it repeats, a left count and a
 * total count, and the conditional rewards it offers.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserMission(
    val type: Type,
    val state: State,
    val repeatPolicy: UserMission.RepeatPolicy,
    val leftCount: Int,
    val totalCount: Int,

    /**
     * 可领取的奖励
     */
    val rewards: Array<UserConditionReward>,
) {
    @Keep
    enum class Type {
        /**
         * 注册
         */
        Register,

        /**
         * 反馈
         */
        Feedback,

        /**
         * 被邀请
         */
        BeInvited,

        /**
         * 邀请好友
         */
        Invite,

        /**
         * 签到
         */
        Signin,

        /**
         * 评论
         */
        Comment,

        /**
         * 初次连接
         */
        FirstConnect,

        /**
         * 问答
         */
        Question,

        /**
         * 喜欢我们
         */
        LikeUs,

        /**
         * 广告奖励任务
         */
        AdReward,
    }

    /**
     * A mission has only these two states, Complete or NotComplete.
     */
    @Keep
    enum class State {
        Complete,
        NotComplete,
    }

    @Keep
    enum class RepeatPolicy {
        Daily,
        Count,
    }

}
