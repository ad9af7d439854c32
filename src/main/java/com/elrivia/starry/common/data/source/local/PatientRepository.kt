/*
 * Saves each selected patient as Gson JSON keyed by its id text and deserializes the stored string
 * for a given key back into a Patient.
 */
package com.elrivia.starry.common.data.source.local

import android.content.Context

import com.elrivia.starry.common.base.BasePreferenceRepository
import com.elrivia.starry.common.data.Patient

/**
 * 选择患者本地数据
 */
class PatientRepository(context: Context) : BasePreferenceRepository<Patient>(context) {

    override val name: String get() {
        return "patient_date"
    }

    override fun getKeyName(model: Patient): String {
        // Patients with equal ids share one key, e.g. id 5 gives "5".
        return model.id.toString()
    }

    override fun storeModel(model: Patient) {
        putStr(getKeyName(model), gson.toJson(model))
    }

    override fun parseModel(keyName: String): Patient? {
        val jsonStr = getStr(keyName)
        return gson.fromJson(jsonStr, Patient::class.java)
    }
}
