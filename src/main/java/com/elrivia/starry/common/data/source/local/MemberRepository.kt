package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.MemberInfo

/**
 * 跟案账号相关的数据
 */
class MemberRepository(context: Context) : BasePreferenceRepository<MemberInfo>(context) {

    override val name: String get() {
        return "dr114_member"
    }

    /**
     * Only one MemberInfo is kept; it is stored under the fixed key from name, whatever the
     * model holds.
     */
    override fun getKeyName(model: MemberInfo): String {
        return name
    }

    override fun storeModel(model: MemberInfo) {
        putStr(name, gson.toJson(model))
    }

    /**
     * The keyName argument is ignored. The MemberInfo is always read back as Gson JSON from the
     * one fixed key.
     */
    override fun parseModel(keyName: String): MemberInfo? {
        val jsonStr = getStr(name)
        return gson.fromJson(jsonStr, MemberInfo::class.java)

    }
}
