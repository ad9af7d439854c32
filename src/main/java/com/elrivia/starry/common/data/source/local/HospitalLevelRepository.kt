/*
 * Keeps each hospital level as its name string under its id text; parseModel rebuilds it from key
 * and string.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.HospitalLevel

/**
 * 医院等级本地数据
 */
class HospitalLevelRepository(context: Context): BasePreferenceRepository<HospitalLevel>(context) {

    override val name: String get() {
        return "hospital_level"
    }

    override fun getKeyName(model: HospitalLevel): String {
        return model.id.toString()
    }

    override fun storeModel(model: HospitalLevel) {
        putStr(getKeyName(model), model.name)
    }

    override fun parseModel(keyName: String): HospitalLevel? {
        val jsonStr = getStr(keyName)
        // The id comes only from the key text, so parseModel must be given a key produced by
        // getKeyName or another decimal Int string.
        return HospitalLevel(keyName.toInt(), jsonStr)
    }
}
