/*
 * Keeps each hospital area as its name string keyed by its id text, rebuilding it from key and
 * string, so only id and name round-trip.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.DrHospitalArea

/**
 *地区本地数据
 */
class HospitalAreaRepository(context: Context): BasePreferenceRepository<DrHospitalArea>(context) {

    override val name: String get() {
        return "hospital_area"
    }

    override fun getKeyName(model: DrHospitalArea): String {
        return model.id.toString()
    }

    override fun storeModel(model: DrHospitalArea) {
        putStr(getKeyName(model), model.name)
    }

    override fun parseModel(keyName: String): DrHospitalArea? {
        val jsonStr = getStr(keyName)
        // toInt turns a key such as "12" back into id 12 and throws NumberFormatException on
        // non-numeric keys.
        return DrHospitalArea(keyName.toInt(), jsonStr)
    }
}
