/*
 * Keeps each technical post as its name string keyed by its id text and rebuilds it from key and
 * string, so only id and name round-trip.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.TechnicalPost

/**
 * 职称本地数据
 */
class TechnicalPostRepository(context: Context): BasePreferenceRepository<TechnicalPost>(context) {

    override val name: String get() {
        return "technical_post"
    }

    override fun getKeyName(model: TechnicalPost): String {
        return model.id.toString()
    }

    override fun storeModel(model: TechnicalPost) {
        putStr(getKeyName(model), model.name)
    }

    override fun parseModel(keyName: String): TechnicalPost? {
        val jsonStr = getStr(keyName)
        // toInt throws NumberFormatException unless the key is a decimal Int.
        return TechnicalPost(keyName.toInt(), jsonStr)
    }
}
