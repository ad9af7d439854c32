/*
 * Saves each disease position as Gson JSON under its id text and reads it back by deserializing
 * the string stored at a given key.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.DiseasePosition

/**
 * 疾病部位本地数据
 */
class DiseasePositionRepository(context: Context): BasePreferenceRepository<DiseasePosition>(context) {

    override val name: String get() {
        return "disease_position"
    }

    override fun getKeyName(model: DiseasePosition): String {
        return model.id.toString()
    }

    override fun storeModel(model: DiseasePosition) {
        // The whole model is written as JSON, so all Gson-serialized fields are kept, not just a
        // name.
        putStr(getKeyName(model),gson.toJson(model))
    }

    override fun parseModel(keyName: String): DiseasePosition? {
        val jsonStr = getStr(keyName)
        return gson.fromJson(jsonStr, DiseasePosition::class.java)

    }
}
