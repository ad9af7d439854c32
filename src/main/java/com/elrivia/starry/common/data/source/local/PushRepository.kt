/*
 * Maps every push string to the single fixed key from name, so all values share one entry.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository

/**
 * 消息推送
 */
class PushRepository(context: Context): BasePreferenceRepository<String>(context) {
    override val name: String get() {
        return "push_channel"
    }

    override fun getKeyName(model: String): String {
        return name
    }

    override fun storeModel(model: String) {

    }

    /**
     * Nothing? is a subtype of String?, so this override is allowed and can only return null.
     */
    override fun parseModel(keyName: String): Nothing? {
        return null
    }
}
