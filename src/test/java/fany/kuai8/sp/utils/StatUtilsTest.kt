package fany.kuai8.sp.utils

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

@RunWith(RobolectricTestRunner::class)
class StatUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun networkTypeIsOneForWifiTwoForMobileAndMinusOneWithoutNetwork() {
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        fun network(type: Int, name: String) = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED
        ).also { ReflectionHelpers.setField(it, "mTypeName", name) }

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"))
        assertEquals("1", StatUtils.getNetWorkType(context))
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"))
        assertEquals("2", StatUtils.getNetWorkType(context))
        connectivity.setActiveNetworkInfo(null)
        assertEquals("-1", StatUtils.getNetWorkType(context))
    }

    @Test
    fun openApkStatStoresTheLaunchTimeItReportsNext() {
        val prefs = context.getSharedPreferences("kuai8", Context.MODE_PRIVATE)
        val before = (System.currentTimeMillis() / 1000).toInt()

        StatUtils.sendOpenApkStat(context)

        idleMainUntil { prefs.getInt("gameexectime", 0) != 0 }
        assertTrue(prefs.getInt("gameexectime", 0) >= before)
    }
}
