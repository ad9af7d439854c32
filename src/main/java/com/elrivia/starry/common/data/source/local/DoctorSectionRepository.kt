/*
 * Saves each doctor section as Gson JSON keyed by its id text; parseModel deserializes whatever
 * string that key holds back into a DoctorSection.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.DoctorSection

/**
 * 科室本地数据
 */
class DoctorSectionRepository(context: Context) : BasePreferenceRepository<DoctorSection>(context) {

    override val name: String get() {
        return "doctor_section"
    }

    override fun getKeyName(model: DoctorSection): String {
        // Sections with equal ids map to the same key, e.g. id 3 gives "3".
        return model.id.toString()
    }

    override fun storeModel(model: DoctorSection) {
        putStr(getKeyName(model), gson.toJson(model))
    }

    override fun parseModel(keyName: String): DoctorSection? {
        val jsonStr = getStr(keyName)
        return gson.fromJson(jsonStr, DoctorSection::class.java)
    }
}
