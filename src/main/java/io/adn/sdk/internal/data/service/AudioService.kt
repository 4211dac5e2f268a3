/*
 * Reads the device's audio state. Sound counts as on only in normal ringer mode with a music
 * stream volume above zero. A headset means any current output device of one of the wired, USB or
 * Bluetooth types listed.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

internal class AudioService(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun isSoundEnabled() = audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL &&
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0

    fun hasHeadset() = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in HEADSET_TYPES }

    private companion object {
        val HEADSET_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
        )
    }
}
