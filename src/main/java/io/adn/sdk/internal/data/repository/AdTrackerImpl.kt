/*
 * Forwards impression and click URLs to the sender. For video, it sends each progress event's URLs
 * at most once per tracker, adds the impression URLs to start and fills in [ASSETURI].
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import java.net.URLEncoder

internal class AdTrackerImpl(private val adTrackerSender: AdTrackerSender) : AdTracker {

    override fun trackImpression(urls: List<String>) = urls.forEach(adTrackerSender::send)

    override fun trackClick(urls: List<String>) = urls.forEach(adTrackerSender::send)
}

/** Progress events and the share of the duration at which each is reached; `start` fires at the first progress. */
private val PROGRESS_EVENTS = listOf("start" to 0.0, "firstQuartile" to 0.25, "midpoint" to 0.5, "thirdQuartile" to 0.75)

internal class AdVideoTrackerImpl(
    private val videoUrl: String,
    private val trackingUrls: Map<String, List<String>>,
    private val adTrackerSender: AdTrackerSender,
) : AdVideoTracker {
    private val sent = mutableSetOf<String>()

    override fun onProgress(positionMs: Int, durationMs: Int): List<String> =
        PROGRESS_EVENTS.filter { (_, share) -> share == 0.0 || durationMs > 0 && positionMs >= durationMs * share }
            .map { it.first }
            .filter { send(it) }

    override fun onComplete() {
        send("complete")
    }

    private fun send(event: String): Boolean {
        // The sent set is what keeps each event, complete included, to a single send.
        if (!sent.add(event)) return false
        val urls = (if (event == "start") trackingUrls["impression"].orEmpty() else emptyList()) + trackingUrls[event].orEmpty()
        val assetUri = URLEncoder.encode(videoUrl, "UTF-8")
        urls.forEach { adTrackerSender.send(it.replace("[ASSETURI]", assetUri)) }
        return true
    }
}
