package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserConditionReward(var conditions: Array<out UserCondition>?, var reward: Reward) {
    /**
     * Null conditions add nothing after the reward, while an empty array adds " if " with nothing
     * after it.
     */
    override fun toString(): String = StringBuilder().append(reward).append(conditions?.joinToString(prefix = " if ", separator = " && ") ?: "").toString()
}
