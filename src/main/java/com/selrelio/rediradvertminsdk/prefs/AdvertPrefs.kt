/*
 * Stores advertising settings as typed values in the app's default SharedPreferences. Every write
 * goes through put, which fills an editor in editInternal and commits it synchronously. Every read
 * goes through get, which picks the typed getter from the runtime type of the default value, and
 * nothing is cached in the object.
 */
package com.selrelio.rediradvertminsdk.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class AdvertPrefs(private val context: Context) {


    companion object {

    }

    /**
     * Runs editBody on a fresh editor, then commits synchronously before returning.
     */
    protected fun editInternal(editBody: SharedPreferences.Editor.() -> Unit) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this.context)
        val editor = preferences.edit()
        editor.editBody()
        editor.commit()
    }

    protected fun put(key: String, value: Any) {
        editInternal {
            // Other value types throw inside editBody, so nothing is committed.
            when (value) {
                is String -> putString(key, value)
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        }
    }

    /**
     * Stores the sub id under the key the caller passes, not under a fixed key.
     */
    fun putSubId(key: String, subId: String) {
        put(key, subId)
    }

    protected fun get(key: String, defaultValue: Any): Any {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this.context)
        // A key written with one type and read with a default of another type fails inside
        // SharedPreferences.
        return when (defaultValue) {
            is String -> preferences.getString(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Float -> preferences.getFloat(key, defaultValue)
            is Long -> preferences.getLong(key, defaultValue)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Reads true until it is first written.
     */
    var isUnique: Boolean
        get() = get("UNIQUE", true) as Boolean
        set(value) {
            put("UNIQUE", value)
        }


    var defaultAdvertUrl: String
        get() = get("DEFAULT_ADVERT_URL", "") as String
        set(url) = put("DEFAULT_ADVERT_URL", url)

    var advertUrl: String
        get() = get("ADVERT_URL", defaultAdvertUrl).let {
            // An empty or unset ADVERT_URL falls back to defaultAdvertUrl, which is itself "" when
            // unset.
            if (it as String == ""){
                defaultAdvertUrl
            } else {
                it
            }
        }
        set(url) = put("ADVERT_URL", url)


    fun setAppId(appId: String) = put("app_id", appId)

    fun setAffId(affId: String) = put("aff_id", affId)


    fun setAppLinkTraffic(traffic: String) = put("APP_LINK_TRAFFIC", traffic)

    fun setAppLinkTrafficParams(trafficParams: String) = put("APP_LINK_TRAFFIC_PARAMS", trafficParams)



}
