/*
 * Keeps each clinic type as its clinicType string keyed by its id text, rebuilding it from key and
 * string, so only id and clinicType round-trip.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.ClinicType

/**
 * 心急类型本地数据
 */
class ClinicTypeRepository(context: Context): BasePreferenceRepository<ClinicType>(context) {

    override val name: String get() {
        return "clinic_type"
    }

    override fun getKeyName(model: ClinicType): String {
        return model.id.toString()
    }

    override fun storeModel(model: ClinicType) {
        putStr(getKeyName(model), model.clinicType)
    }

    override fun parseModel(keyName: String): ClinicType? {
        val jsonStr = getStr(keyName)
        // toInt turns a key such as "7" back into id 7 and throws NumberFormatException on any key
        // that is not a decimal Int.
        return ClinicType(keyName.toInt(), jsonStr)
    }
}
