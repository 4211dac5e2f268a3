/*
 * Reads the advertising id with its limit-tracking flag and the app set id with its scope, and
 * returns them together or not at all.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import io.adn.sdk.internal.domain.model.privacy.AdvertisingInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdvertisingIdsApi(private val context: Context) {
    /** Play services must not be asked on the main thread; null when either id cannot be read. */
    suspend fun getAdvertisingInfo(): AdvertisingInfo? = withContext(Dispatchers.IO) {
        // One runCatching covers both reads, so any failure, including a missing Play services
        // library, gives null rather than a partial result.
        runCatching {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val appSetInfo = AppSet.getClient(context).appSetIdInfo
            AdvertisingInfo(
                advertisingId = adInfo.id,
                limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled,
                appSetId = appSetInfo.id,
                appSetIdScope = appSetInfo.scope,
            )
        }.getOrNull()
    }
}
