/*
 * Robolectric tests of StatUtils: the network type code read from the active network, the launch
 * time saved to preferences, and an ad query whose values reach a local AdServer form-encoded. The
 * third test sends every https connection in the JVM to the AdServer by installing a URL stream
 * handler factory. The JDK accepts that factory once per JVM, so installing it a second time in
 * the same process throws an Error.
 */
package fany.kuai8.sp.utils

import adserver.AdServer
import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import io.adn.sdk.idleMainUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.net.URLStreamHandler

@RunWith(RobolectricTestRunner::class)
class StatUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun networkTypeIsOneForWifiTwoForMobileAndMinusOneWithoutNetwork() {
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Builds a connected NetworkInfo of the given type; newInstance takes no type name, so
        // mTypeName is set by reflection.
        fun network(type: Int, name: String) = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED
        ).also { ReflectionHelpers.setField(it, "mTypeName", name) }

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"))
        assertEquals("1", StatUtils.getNetWorkType(context))
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"))
        assertEquals("2", StatUtils.getNetWorkType(context))
        // With no active network the code is "-1".
        connectivity.setActiveNetworkInfo(null)
        assertEquals("-1", StatUtils.getNetWorkType(context))
    }

    @Test
    fun openApkStatStoresTheLaunchTimeItReportsNext() {
        val prefs = context.getSharedPreferences("kuai8", Context.MODE_PRIVATE)
        // Kept in whole seconds, the unit the saved launch time is compared in.
        val before = (System.currentTimeMillis() / 1000).toInt()

        StatUtils.sendOpenApkStat(context)

        // The key reads 0 until it is written, so this waits for the write, which may happen after
        // the call returns.
        idleMainUntil { prefs.getInt("gameexectime", 0) != 0 }
        assertTrue(prefs.getInt("gameexectime", 0) >= before)
    }

    @Test
    fun adRequestIsSentOverHttpsWithEveryValueEncoded() {
        val server = AdServer().start()
        // Sends the statistics host's https requests to the stand-in.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(url: URL) = URL(server.baseUrl + url.file).openConnection()
            }
        }
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)

        StatUtils.sendAdRequst(context, "1", "no fill & retry", "ad 7")

        idleMainUntil { server.requests.isNotEmpty() }
        val request = server.requests.single()
        assertTrue(request, request.startsWith("GET /ad_query.php?"))
        // Form encoding turns spaces into + and & into %26, so "no fill & retry" arrives as
        // no+fill+%26+retry.
        assertTrue(request, request.contains("reason=no+fill+%26+retry") && request.contains("gamename=Snake+VS+Block"))
        server.stop()
    }
}
