// Stand-in for Google Play services' advertising id client (play-services-ads-identifier): the id is a
// random UUID made once per app and kept in its own preferences; limit-ad-tracking is off.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    /**
     * Never throws, even on the main thread, where the Play services call throws.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context) = Info(storedId(context, "advertising_id"), false)
}

/** The id kept under [key], made on first use; also used by the app set id stand-in. */
internal fun storedId(context: Context, key: String): String {
    val prefs = context.getSharedPreferences("play_services_stub", Context.MODE_PRIVATE)
    return prefs.getString(key, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
}
