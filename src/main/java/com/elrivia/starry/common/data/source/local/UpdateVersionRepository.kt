/*
 * Stores one Int version number under the fixed key from name, writing with putInt and reading
 * with getInt.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository

/**
 * 版本更新本地数据
 */
class UpdateVersionRepository(context: Context): BasePreferenceRepository<Int>(context) {
    override val name: String get() {
        return "update_version"
    }

    override fun getKeyName(model: Int): String {
        return name
    }

    override fun storeModel(model: Int) {
        putInt(getKeyName(model),model)
    }

    override fun parseModel(keyName: String): Int? {
        // Any Int yields the same key, so 0 only fills the parameter; getInt also receives 0 as
        // its second argument.
        return getInt(getKeyName(0), 0)
    }

}
