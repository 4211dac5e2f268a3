/*
 * Reads the install referrer and reports an Adn attribution when it carries adn_callback, decoded
 * from its URL encoding; otherwise it reports Other.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import android.net.Uri
import com.android.installreferrer.api.InstallReferrerClient
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository

internal class InstallReferrerRepositoryImpl(private val appContext: Context) : InstallReferrerRepository {
    /** The referrer is a query string (`a=1&adn_callback=<url-encoded url>`), optionally after a `?`. */
    override suspend fun getInstallReferrer(): AttributionSource =
        InstallReferrerClient(appContext).installReferrer
            ?.let { Uri.parse("?" + it.substringAfter('?')).getQueryParameter("adn_callback") }
            ?.let { AttributionSource.Adn(it) }
            ?: AttributionSource.Other
}
