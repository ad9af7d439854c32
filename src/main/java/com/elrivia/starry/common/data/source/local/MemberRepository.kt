package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.MemberInfo

/**
 * 跟案账号相关的数据
 */
class MemberRepository(context: Context) : BasePreferenceRepository<MemberInfo>(context) {

    override fun getName(): String {
        return "dr114_member"
    }

    /**
     * Only one MemberInfo is kept; it is stored under the fixed key from getName(), whatever the
     * model holds.
     */
    override fun getKeyName(model: MemberInfo): String {
        return getName()
    }

    override fun storeModel(model: MemberInfo) {
        putStr(getName(), getGson().toJson(model))
    }

    /**
     * The keyName argument is ignored. The MemberInfo is always read back as Gson JSON from the
     * one fixed key.
     */
    override fun parseModel(keyName: String): MemberInfo? {
        val jsonStr = getStr(getName())
        return getGson().fromJson(jsonStr, MemberInfo::class.java)

    }
}
