/*
 * Base for stores that keep models of type T in their own SharedPreferences file, one entry per
 * model. Subclasses name the file and supply parseModel and storeModel. The base class adds typed
 * value accessors and list operations built on those two methods. All writes go through one lazily
 * created editor and are committed with apply().
 */
package com.elrivia.starry.common.base

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

abstract class BasePreferenceRepository<T : Any?>(context: Context) {
    private val applicationContext = context.applicationContext
    val gson: Gson = Gson()
    val sharedPreferences: SharedPreferences by lazy {
        // This is lazy so that the subclass's abstract name is read only after the subclass is
        // fully constructed.
        applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
    val editor: SharedPreferences.Editor by lazy {
        sharedPreferences.edit()
    }
    protected abstract val name: String
    protected abstract fun getKeyName(model: T): String

    fun putBool(keyName: String, value: Boolean) {
        editor.putBoolean(keyName, value).apply()
    }

    fun getBool(keyName: String, defValue: Boolean): Boolean = sharedPreferences.getBoolean(keyName, defValue)

    fun putStr(keyName: String, value: String) {
        editor.putString(keyName, value).apply()
    }

    fun getStr(keyName: String): String = sharedPreferences.getString(keyName, "")!!

    fun putInt(keyName: String, value: Int) {
        editor.putInt(keyName, value).apply()
    }

    fun getInt(keyName: String, defValue: Int): Int = sharedPreferences.getInt(keyName, defValue)

    fun clearData() {
        editor.clear().apply()
    }

    fun storeModelList(models: List<T>) {
        models
                .forEach {
                    storeModel(it)
                }
    }

    /**
     * The file is emptied first, so afterwards it holds exactly these models; an empty list leaves
     * it empty.
     */
    fun refreshModelList(models: List<T>) {
        clearData()
        storeModelList(models)
    }

    /**
     * Every key in the file is passed to parseModel. Keys that yield null are skipped, so the
     * result is never null, only possibly empty.
     */
    fun parseModelList(): List<T>? {
        val dataMap = sharedPreferences.all
        val dataList = mutableListOf<T>()
        dataMap
                .keys
                .forEach {
                    parseModel(it)
                            ?.let {
                                dataList.add(it)
                            }
                }
        return dataList
    }

    abstract fun parseModel(keyName: String): T?
    abstract fun storeModel(model: T)
}
