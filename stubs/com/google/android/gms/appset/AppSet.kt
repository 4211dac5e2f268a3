// Stand-in for Google Play services' app set id (play-services-appset), synchronous here: the id is a
// random UUID made once per app and kept in its own preferences, with the app scope.
package com.google.android.gms.appset

import android.content.Context
import com.google.android.gms.ads.identifier.storedId

object AppSet {
    @JvmStatic
    fun getClient(context: Context) = AppSetIdClient(context)
}

class AppSetIdClient(private val context: Context) {
    val appSetIdInfo get() = AppSetIdInfo(storedId(context, "app_set_id"), AppSetIdInfo.SCOPE_APP)
}

class AppSetIdInfo(val id: String, val scope: Int) {
    companion object {
        /**
         * The library also has SCOPE_DEVELOPER, which this stub lacks.
         */
        const val SCOPE_APP = 1
    }
}
