/*
 * Remembers in shared preferences whether the install referrer was sent. The flag is false until
 * markAsSent, then stays true across restarts.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage

internal class InstallReferrerStorageImpl(private val sharedPreferences: SharedPreferencesApi) : InstallReferrerStorage {
    override fun isAlreadySent() = sharedPreferences.getBoolean(KEY, false)

    override fun markAsSent() = sharedPreferences.putBoolean(KEY, true)

    private companion object {
        const val KEY = "install_referrer_sent"
    }
}
