/*
 * Helpers the SDK tests share: a wait loop over the main looper, SDK initialization aimed at a
 * local AdServer, and a listener that writes each callback as a line into a list.
 */
package io.adn.sdk

import adserver.AdServer
import android.app.Application
import android.os.Looper
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnNativeAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the paused main looper until [done] holds, for at most [timeoutMs].
 */
fun idleMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // The condition is checked before each pass, so one that is already true returns without
    // running the looper; once the deadline passes, the assertion throws.
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        // Lets background threads make progress between passes.
        Thread.sleep(10)
    }
}

/**
 * Initializes the SDK through SdkManager, with the ad server stand-in as its base URL when given.
 */
fun initializeSdk(server: AdServer? = null): Application = RuntimeEnvironment.getApplication().also { app ->
    server?.let { SdkManager.setSdkParameter("base_url", it.baseUrl) }
    // The callback asserts success, so a failed initialization throws wherever the callback is
    // run.
    SdkManager.initialize(app) { assertEquals(AdnInitializationStatus.INITIALIZED_SUCCESS, it) }
}

/**
 * Records every listener call as a line, for the tests' assertions.
 */
class RecordingListener(private val calls: MutableList<String>) : AdnFullscreenAdListener, AdnNativeAdListener {
    override fun onAdLoaded() { calls += "loaded" }
    /**
     * The native overload adds the creative type, as in "loaded image".
     */
    override fun onAdLoaded(adInfo: AdnAdInfo) { calls += "loaded ${adInfo.creativeType}" }
    override fun onAdLoadFailed(message: String) { calls += "loadFailed $message" }
    override fun onAdShowFailed(message: String) { calls += "showFailed $message" }
    override fun onAdImpression() { calls += "impression" }
    override fun onAdClicked() { calls += "clicked" }
    override fun onAdClosed() { calls += "closed" }
    override fun onRewardEarned() { calls += "reward" }
}
