/*
 * Plain data records for confirmations shown to the user. A UserConfirm holds a Type, an integer
 * id and an untyped payload d. The nested records hold reward details under the names of three of
 * the Type constants. @Keep stops code shrinking from removing or renaming these classes.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserConfirm(
    val type: Type,
    val id: Int,
    val d: Any? = null,
) {
    @Keep
    enum class Type {
        /**
         * 注册奖励
         */
        RewardRegister,

        /**
         * 任务奖励
         */
        RewardMission,

        /**
         * 新用户
         */
        NewUser,

        /**
         * 新通知
         */
        NewNotice,

        /**
         * 支付中
         */
        PaymentInProgress,

        /**
         * 订阅已更新
         */
        SubscriptionUpdated,

        /**
         * 签到任务
         */
        MissionSignin,
    }

    @Keep
    data class RewardRegister(
        val rewards: Array<Reward>,
    )

    @Keep
    data class RewardMission(
        val missionType: UserMission.Type,
        val rewards: Array<Reward>,
    )

    @Keep
    data class SubscriptionUpdated(
        val updateReason: UserSubscription.UpdateReason,
        val subscription: UserSubscription,
        val effectRewards: Array<Reward>,
    )
}
