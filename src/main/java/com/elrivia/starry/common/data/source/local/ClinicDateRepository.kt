/*
 * Keeps each clinic date as its name string keyed by its id text, rebuilding it from key and
 * string, so only id and name round-trip.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.DrClinicDate

/**
 * 心急日期本地数据
 */
class ClinicDateRepository(context: Context): BasePreferenceRepository<DrClinicDate>(context) {

    override val name: String get() {
        return "clinic_date"
    }

    override fun getKeyName(model: DrClinicDate): String {
        return model.id.toString()
    }

    override fun storeModel(model: DrClinicDate) {
        putStr(getKeyName(model), model.name)
    }

    override fun parseModel(keyName: String): DrClinicDate? {
        val jsonStr = getStr(keyName)
        // A key that is not a decimal Int makes toInt throw NumberFormatException.
        return DrClinicDate(keyName.toInt(), jsonStr)
    }
}
