/*
 * Gives a short label for the active network's transport. The bid token repository reads this
 * label through the graph.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal class NetworkStatusService(private val context: Context) {
    /** "wifi", "cellular", "ethernet", "none", or "other" (also when it cannot be read). */
    fun currentConnectionType(): String = runCatching {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, or one whose capabilities are unknown, the label is none.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        // The checks run in order, so a network with both Wi-Fi and cellular transports reports
        // wifi.
        when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }.getOrDefault("other")
}
