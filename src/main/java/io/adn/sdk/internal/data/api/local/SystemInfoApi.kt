/*
 * Collects device readings, almost all recomputed on every call so they reflect the moment they
 * are asked for; model and manufacturer are read once. The only state is the time of the last step
 * event, which a sensor listener registered in init keeps current and isWalking reads.
 */
package io.adn.sdk.internal.data.api.local

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import io.adn.sdk.internal.data.service.AudioService

/**
 * Device readings for the bid token. A reading that throws (missing service, permission, API level)
 * gives false, 0 or an empty list.
 */
internal class SystemInfoApi(private val context: Context, private val audioService: AudioService) {
    val model: String = Build.MODEL
    val manufacturer: String = Build.MANUFACTURER
    val ppi: Int get() = context.resources.displayMetrics.densityDpi

    /** Elapsed-realtime ms of the last step-detector event; 0 before any. */
    @Volatile
    private var lastStepAt = 0L

    /**
     * Registered once per instance. With no step detector, either no events arrive or the
     * registration throws and read swallows it; in both cases lastStepAt stays 0 and isWalking
     * returns false.
     */
    init {
        read(false) {
            val sensors = service<SensorManager>(Context.SENSOR_SERVICE)
            sensors.registerListener(object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    lastStepAt = SystemClock.elapsedRealtime()
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }, sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun orientation() =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    fun isAirplaneModeEnabled() =
        read(false) { Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0 }

    fun batteryLevel() = read(0) {
        service<BatteryManager>(Context.BATTERY_SERVICE).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    fun isBatterySaverEnabled() = read(false) { service<PowerManager>(Context.POWER_SERVICE).isPowerSaveMode }

    fun isBatteryCharging() = read(false) { service<BatteryManager>(Context.BATTERY_SERVICE).isCharging }

    /**
     * The adapter is null on devices without Bluetooth; the resulting exception is caught and
     * gives false.
     */
    fun isBluetoothEnabled() = read(false) { service<BluetoothManager>(Context.BLUETOOTH_SERVICE).adapter.isEnabled }

    fun isNightModeEnabled() = read(false) {
        // Kotlin's infix and binds tighter than ==, so this masks uiMode first and then compares.
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Integer division drops the remainder: 1,572,864 available bytes is 1.5 MB and reports 1.
     */
    fun availableDiskSpaceInMB() = read(0L) { StatFs(context.filesDir.path).availableBytes / MB }

    fun totalDiskSpaceInMB() = read(0L) { StatFs(context.filesDir.path).totalBytes / MB }

    /** NotificationManager's interruption filter: 1 all, 2 priority, 3 none, 4 alarms, 0 unknown. */
    fun doNotDisturbStatus() =
        read(0) { service<NotificationManager>(Context.NOTIFICATION_SERVICE).currentInterruptionFilter }

    fun hasHeadset() = read(false) { audioService.hasHeadset() }

    fun isSoundEnabled() = read(false) { audioService.isSoundEnabled() }

    /**
     * A step within the last 10 s counts: with a step at 50,000 ms, a reading at 59,999 gives true
     * and one at 60,000 gives false. The lastStepAt > 0 test covers the time before any event.
     */
    fun isWalking() = lastStepAt > 0 && SystemClock.elapsedRealtime() - lastStepAt < 10_000

    /** Epoch ms. */
    fun bootTime() = read(0L) { System.currentTimeMillis() - SystemClock.elapsedRealtime() }

    fun keyboardLanguages(): List<String> = read(emptyList()) {
        val imm = service<InputMethodManager>(Context.INPUT_METHOD_SERVICE)
        // The true argument also includes subtypes the system enables implicitly. Tags are
        // gathered across all enabled input methods, with empty ones dropped and duplicates
        // removed in first-seen order.
        imm.enabledInputMethodList
            .flatMap { imm.getEnabledInputMethodSubtypeList(it, true) }
            .map { it.languageTag }
            .filter { it.isNotEmpty() }
            .distinct()
    }

    /**
     * A null from getSystemService fails this cast to a non-null type, and read turns that failure
     * into the default.
     */
    private inline fun <reified T> service(name: String) = context.getSystemService(name) as T

    private inline fun <T> read(default: T, block: () -> T) = runCatching(block).getOrDefault(default)

    private companion object {
        const val MB = 1024 * 1024
    }
}
