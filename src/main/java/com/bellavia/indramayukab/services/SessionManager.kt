/*
 * Wraps one private SharedPreferences file for session values. Saves use apply, so the write to
 * disk is asynchronous but later reads see the value at once; clearSharedPreference removes every
 * key in the file.
 */
package com.bellavia.indramayukab.services

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    // null when the key was never saved.
    fun getValueString(key: String): String? = prefs.getString(key, null)

    // false when the key was never saved.
    fun getValueBoolean(key: String): Boolean? = prefs.getBoolean(key, false)

    fun clearSharedPreference() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "indramayukab_session"
    }
}
