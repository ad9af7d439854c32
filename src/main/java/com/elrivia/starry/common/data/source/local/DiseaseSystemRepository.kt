/*
 * Keeps each disease system as its name string keyed by its id text and rebuilds it from that key
 * and string, so only id and name round-trip.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.DiseaseSystem

/**
 * 疾病系统本地数据
 */
class DiseaseSystemRepository(context: Context): BasePreferenceRepository<DiseaseSystem>(context) {

    override val name: String get() {
        return "disease_system"
    }

    override fun getKeyName(model: DiseaseSystem): String {
        return model.id.toString()
    }

    override fun storeModel(model: DiseaseSystem) {
        putStr(getKeyName(model),model.name)
    }

    override fun parseModel(keyName: String): DiseaseSystem? {
        val jsonStr = getStr(keyName)
        // The key must be a decimal Int, otherwise toInt throws NumberFormatException.
        return DiseaseSystem(keyName.toInt(), jsonStr)
    }
}
