package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository

/**
 * 问诊地址本地数据
 */
class InquiryUrlRepository(context: Context): BasePreferenceRepository<String>(context) {

    override val name: String get() {
        return "inquiry_url"
    }

    /**
     * Every URL shares the single key from name, so only the most recently stored URL is
     * kept.
     */
    override fun getKeyName(model: String): String {
        return name
    }

    override fun storeModel(model: String) {
        putStr(getKeyName(model),model)
    }

    /**
     * The keyName argument is ignored; this always reads the single fixed key.
     */
    override fun parseModel(keyName: String): String? {
        return getStr(name)
    }
}
