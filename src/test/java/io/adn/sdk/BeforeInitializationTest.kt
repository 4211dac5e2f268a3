/*
 * Checks what callers get when SdkManager has never been initialized: a bid token that encodes an
 * error, and fullscreen and native ads whose load and show fail at once with the same message.
 */
package io.adn.sdk

import android.app.Activity
import android.util.Base64
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Runs in a JVM of its own (see the pom), where SdkManager is never initialized.
 */
@RunWith(RobolectricTestRunner::class)
class BeforeInitializationTest {

    @Test
    fun bidTokenIsAnErrorToken() {
        var token: String? = null
        SdkManager.getBidToken(AdnAdPlacement.INTERSTITIAL) { token = it }
        // The token arrives through a callback, so the main looper runs until it is set.
        idleMainUntil { token != null }

        // The token is Base64 of a JSON object naming the error and the SDK version.
        val error = JSONObject(String(Base64.decode(token, Base64.DEFAULT)))
        assertEquals("NotInitialized", error.getString("token_error"))
        assertEquals("4.25.2", error.getString("sdk_version"))
    }

    @Test
    fun adsAnswerThatTheSdkIsNotInitialized() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val listener = RecordingListener(calls)

        SdkManager.getFullscreenAdInstance(AdnAdPlacement.REWARDED, activity, listener).apply { load(); show() }
        SdkManager.getNativeAdInstance(activity, listener, null).load("{}")

        // Calls are recorded in order: fullscreen load, fullscreen show, native load.
        assertEquals(
            listOf("loadFailed Sdk is not initialized", "showFailed Sdk is not initialized", "loadFailed Sdk is not initialized"),
            calls
        )
    }
}
