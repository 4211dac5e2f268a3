/*
 * Reads and writes booleans in a private preferences file. apply updates memory at once and writes
 * the file in the background.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context

internal class SharedPreferencesApi(context: Context) {
    private val prefs = context.getSharedPreferences("adn_sdk", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
