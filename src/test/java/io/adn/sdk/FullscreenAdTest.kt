/*
 * Drives fullscreen ads end to end against a local AdServer: load through a bid, show in a
 * FullscreenAdDialog, play and click, recording each listener call and tracking request. JUnit
 * builds a fresh instance for each test, so every test gets its own server, call list and
 * activity, and @After stops the server.
 */
package io.adn.sdk

import adserver.AdServer
import android.app.Activity
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdDialog
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdPlacement.INTERSTITIAL
import io.adn.sdk.publisher.AdnAdPlacement.REWARDED
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FullscreenAdTest {
    private val server = AdServer().start()
    private val calls = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun ad(placement: AdnAdPlacement) =
        initializeSdk(server).let { SdkManager.getFullscreenAdInstance(placement, activity, RecordingListener(calls)) }

    @After
    fun stopServer() = server.stop()

    @Test
    fun rewardedAdLoadsShowsTracksClicksRewardsAndCloses() {
        val ad = ad(REWARDED)

        ad.load()
        idleMainUntil { "loaded" in calls }
        ad.show()
        val dialog = ShadowDialog.getLatestDialog() as FullscreenAdDialog
        // Positions 0, 1000, 2000 and 3000 of 4000 ms are 0%, 25%, 50% and 75%, which the tracked
        // list below expects as start, firstQuartile, midpoint and thirdQuartile.
        listOf(0, 1000, 2000, 3000).forEach { dialog.videoProgress(it, 4000) }
        dialog.completeVideo()
        // Retried on each looper pass until the click is taken; the click opens the link checked
        // below.
        idleMainUntil { dialog.clickCurrentScene() == true }
        dialog.close()

        assertEquals(listOf("loaded", "impression", "reward", "clicked", "closed"), calls)
        assertEquals("https://example.com/app", shadowOf(activity).nextStartedActivity.dataString)
        val tracked = listOf("imp", "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "click")
        idleMainUntil { tracked.all { event -> server.requests.any { it.startsWith("GET /track/$event") } } }
        // The [ASSETURI] macro is filled with the encoded URL of the video on the local server.
        assertTrue(server.requests.any { it.startsWith("GET /track/complete?asset=http%3A%2F%2F127.0.0.1") })
    }

    @Test
    fun givenPayloadWithVastWrapperLoadsTheWrappedVideo() {
        // The backslashes stay in the raw string, so the quotes come out escaped once this is
        // embedded as the adm JSON string.
        val wrapper = """<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI>${server.baseUrl}/vast</VASTAdTagURI></Wrapper></Ad></VAST>"""

        ad(INTERSTITIAL).load("""{"adm":"$wrapper"}""")

        idleMainUntil { calls.isNotEmpty() }
        assertEquals(listOf("loaded"), calls)
        // Both the wrapper's tag URI and the media file it names were fetched.
        assertTrue(server.requests.containsAll(listOf("GET /vast", "GET /files/video.mp4")))
    }

    @Test
    fun loadAndShowErrorsReachTheListener() {
        val ad = ad(INTERSTITIAL)

        ad.show()
        ad.load("")
        idleMainUntil { calls.size == 2 }
        ad.load("not a bid")
        idleMainUntil { calls.size == 3 }
        // Every path under /missing falls to the server's 404 branch, so the bid fails with HTTP
        // 404.
        SdkManager.setSdkParameter("base_url", "${server.baseUrl}/missing")
        ad.load()
        idleMainUntil { calls.size == 4 }

        assertEquals(listOf("showFailed NotLoaded", "loadFailed BadRequest"), calls.take(2))
        assertTrue(calls[2].startsWith("loadFailed"))
        assertEquals("loadFailed HTTP 404", calls[3])
        assertTrue(server.requests.any { it.startsWith("POST /diagnostics") && "ad_load" in it })
    }
}
