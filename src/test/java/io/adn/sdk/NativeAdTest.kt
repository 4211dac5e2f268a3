/*
 * Exercises native ads against a local AdServer and the OM SDK stubs: an image ad from a bid, a
 * video ad from a given VAST tag, and the mappers that turn bid DTOs into links, verification
 * resources and aspect ratios. Measurement sessions need the OM SDK JavaScript in the cache, and
 * initializeWithOmJs writes it there by hand. The stub AdSession keeps every session it creates in
 * a list, so tests read the last one.
 */
package io.adn.sdk

import adserver.AdServer
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import com.iab.omid.library.voodooio.adsession.AdSession
import io.adn.sdk.internal.data.dto.EventTrackerDto
import io.adn.sdk.internal.data.dto.EventTrackerExtDto
import io.adn.sdk.internal.data.dto.NativeAdLinkDto
import io.adn.sdk.internal.data.mapper.mapAdMeasurementVerificationResources
import io.adn.sdk.internal.data.mapper.mapAspectRatio
import io.adn.sdk.internal.data.mapper.mapToNativeAdLink
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OM_SDK_JS_FILE
import io.adn.sdk.internal.thirdparty.omsdk.omid.OM_SDK_JS_URL
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private val server = AdServer().start()
    private val calls = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity)

    @After
    fun stopServer() = server.stop()

    /** What initialization would have cached from the OM SDK's host. */
    private fun initializeWithOmJs() {
        initializeSdk(server)
        // The script must be non-blank, or building the session context fails.
        sdkComponents().storageRepository
            .getCachedFile(OM_SDK_JS_URL, OM_SDK_JS_FILE).writeText("omid")
    }

    @Test
    fun imageAdLoadsShowsMeasuresAndOpensThePublishersBrowser() {
        initializeWithOmJs()
        val opened = mutableListOf<String>()
        // The third argument is the in-app browser launcher; here it only records the URL it is
        // given.
        val ad = SdkManager.getNativeAdInstance(activity, RecordingListener(calls)) { _, url -> opened += url }

        // With no payload the ad is fetched through a native bid, whose ext asks for the in-app
        // browser.
        ad.load()
        idleMainUntil { calls.isNotEmpty() }
        ad.show(container)
        container.getChildAt(0).performClick()

        assertEquals(listOf("loaded image", "impression", "clicked"), calls)
        assertEquals(listOf("https://example.com/app"), opened)
        // The stub counts at most one impression per session.
        val session = AdSession.sessions.last()
        assertTrue(session.isStarted && session.impressions == 1)
        // postclick comes from the bid's event 500 tracker.
        idleMainUntil { listOf("imp", "click", "postclick").all { server.requests.contains("GET /track/$it") } }
        ad.destroy()
        assertTrue(session.isFinished)
    }

    @Test
    fun videoProgressReachesTheTrackersAndTheMeasurementSession() {
        initializeWithOmJs()
        val native = """{"assets":[{"id":1,"title":{"text":"Video"}},{"id":4,"video":{"vasttag":"${server.baseUrl}/vast"}}],""" +
            """"link":{"url":"https://example.com/app"}}"""
        val ad = SdkManager.getNativeAdInstance(activity, RecordingListener(calls), null)

        // Putting the JSON into a JSONObject escapes it as the adm string.
        ad.load(JSONObject().put("adm", native).toString())
        idleMainUntil { calls.isNotEmpty() }
        ad.show(container)
        // The video sits at index 1 inside the ad view.
        val video = (container.getChildAt(0) as ViewGroup).getChildAt(1) as VideoView
        shadowOf(video).setDuration(4000)
        listOf(0, 1000, 2000, 3000).forEach {
            video.seekTo(it)
            // Advances the main looper clock by 300 ms after each seek, so tasks posted with
            // delays within that time run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        shadowOf(video).onCompletionListener.onCompletion(null)

        assertEquals(listOf("loaded video", "impression"), calls)
        val events = listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
        assertEquals(events, AdSession.sessions.last().mediaEvents)
        idleMainUntil { events.all { event -> server.requests.any { it.startsWith("GET /track/$event") } } }
    }

    @Test
    fun mapperRulesForPostClicksVerificationScriptsAndAspectRatio() {
        // The event 500 tracker with a URL becomes a post-click and the one without a URL is
        // dropped. The event 555 tracker with method 2 and a vendor key becomes a resource with
        // empty parameters, while the method 1 tracker does not.
        val trackers = listOf(
            EventTrackerDto(event = 500, method = 1, url = "https://post"),
            EventTrackerDto(event = 500, method = 1),
            EventTrackerDto(event = 555, method = 2, url = "https://omid.js", ext = EventTrackerExtDto(vendorKey = "v")),
            EventTrackerDto(event = 555, method = 1, url = "https://image"),
        )

        val link = mapToNativeAdLink(NativeAdLinkDto("https://app"), null, trackers)

        assertEquals(listOf("https://post"), link.postClicks)
        assertTrue(link.openInAppBrowser)
        assertEquals(
            listOf(AdMeasurementVerificationResource("v", "https://omid.js", "")),
            trackers.mapAdMeasurementVerificationResources()
        )
        // Only a plain number parses; a ratio such as 16:9 gives 0, and so does null.
        assertEquals(listOf(1.5f, 0f, 0f), listOf("1.5", "16:9", null).map(::mapAspectRatio))
    }
}
