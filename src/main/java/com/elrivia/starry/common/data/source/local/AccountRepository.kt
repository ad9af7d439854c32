package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.Member

/**
 * 账号相关的数据
 */
class AccountRepository(context: Context): BasePreferenceRepository<Member>(context) {

    override val name: String get() {
        return "dr114_account"
    }

    override fun getKeyName(model: Member): String {
        return name
    }

    /**
     * The whole Member is written as Gson JSON under the single fixed key.
     */
    override fun storeModel(model: Member) {
        putStr(name, gson.toJson(model))
    }

    /**
     * The keyName argument is ignored. Only one account is kept, always under the key from
     * name, so each store replaces the previous one.
     */
    override fun parseModel(keyName: String): Member? {
        val jsonStr = getStr(name)
        return gson.fromJson(jsonStr, Member::class.java)

    }
}
