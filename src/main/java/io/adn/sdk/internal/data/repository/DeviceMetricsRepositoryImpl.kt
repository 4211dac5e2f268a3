package io.adn.sdk.internal.data.repository

import android.content.Context
import android.os.Build
import android.os.PowerManager
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository

/**
 * Implementation of DeviceMetricsRepository using Android platform APIs.
 */
internal class DeviceMetricsRepositoryImpl(
    private val context: Context
) : DeviceMetricsRepository {

    /**
     * Null means the state could not be read, not that the device is cool.
     */
    override fun getCurrentThermalState(): Int? {
        return getCurrentThermalStateInternal()
    }

    /**
     * Gets the current thermal state of the device.
     *
     * @return The thermal state reported by PowerManager, or ThermalState.NORMAL.value
     *         if PowerManager provides none. Returns null if retrieval fails.
     */
    private fun getCurrentThermalStateInternal(): Int? {
        // A missing reading from PowerManager becomes NORMAL, while a thrown exception becomes
        // null.
        return runCatching {
            getThermalStateFromPowerManager() ?: ThermalState.NORMAL.value
        }.getOrNull()
    }

    /**
     * Get thermal state using PowerManager API.
     * Returns null when the API or the service is unavailable; a failed read throws.
     */
    private fun getThermalStateFromPowerManager(): Int? {
        if (!isPowerManagerApiAvailable()) return null

        val powerManager = getPowerManager() ?: return null
        val thermalStatus = powerManager.currentThermalStatus

        // Map thermal status to consistent numeric values
        return when (thermalStatus) {
            PowerManager.THERMAL_STATUS_NONE -> ThermalState.LOWEST.value
            PowerManager.THERMAL_STATUS_LIGHT -> ThermalState.NORMAL.value
            PowerManager.THERMAL_STATUS_MODERATE -> ThermalState.NORMAL.value
            PowerManager.THERMAL_STATUS_SEVERE -> ThermalState.HIGH.value
            PowerManager.THERMAL_STATUS_CRITICAL -> ThermalState.HIGHEST.value
            PowerManager.THERMAL_STATUS_EMERGENCY -> ThermalState.HIGHEST.value
            PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalState.HIGHEST.value
            else -> ThermalState.NONE.value
        }
    }

    /**
     * Returns null if the service is absent or is not a PowerManager.
     */
    private fun getPowerManager() = context.getSystemService(Context.POWER_SERVICE) as? PowerManager

    private fun isPowerManagerApiAvailable() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}

enum class ThermalState(val value: Int) { NONE(-1), LOWEST(0), NORMAL(1), HIGH(2), HIGHEST(3) }
