/*
 * Resolves a VAST document to its Linear creative by following Wrapper redirects up to a fixed
 * depth, adding each wrapper's tracking as it goes. When no Linear is reached, VastTrackerImpl
 * fills the error trackers gathered so far with the failure code, and the load throws VastFailure.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.domain.repository.VastTracker

private const val MAX_WRAPPERS = 5
private const val VAST_NO_LINEAR = 303

internal class VastLoaderImpl(
    private val vastParser: VastParser,
    private val remoteDataSource: RemoteDataSource,
    private val videoTracker: VastTracker,
) : VastLoader {

    /**
     * [vast] is the XML itself or a URL to it; wrappers are followed and their tracking kept. A document that
     * can't be fetched or has no ad counts as "no Linear".
     */
    override suspend fun load(vast: String): VastCreative.Linear {
        val tracking = mutableListOf<VastCreative.Tracking>()
        var next = vast
        // depth runs from 0 to 5, so at most six documents are parsed: the first plus five
        // wrappers. If the sixth is also a wrapper, the loop ends and the load fails.
        for (depth in 0..MAX_WRAPPERS) {
            // Text that starts with '<' after leading whitespace is taken as XML. Anything else is
            // trimmed and downloaded, and a failed download breaks out to the error path.
            val xml = if (next.trimStart().startsWith("<")) next else
                runCatching { remoteDataSource.download(next.trim()).decodeToString() }.getOrNull() ?: break
            when (val creative = vastParser.parse(xml)) {
                is VastCreative.Linear -> return VastCreative.Linear(creative.mediaFileUrl, tracking + creative.tracking)
                is VastCreative.Wrapper -> {
                    tracking += creative.tracking
                    next = creative.adTagUri
                }
                null -> break
            }
        }
        // If the very first document fails, no trackers have been gathered and nothing is sent.
        videoTracker.trackError(tracking, VAST_NO_LINEAR)
        throw AdException(AdError.VastFailure)
    }
}

internal class VastTrackerImpl(private val adTrackerSender: AdTrackerSender) : VastTracker {

    override fun trackError(tracking: List<VastCreative.Tracking>, code: Int) {
        // Each error URL has its [ERRORCODE] placeholder replaced. For example, ...?e=[ERRORCODE]
        // with code 303 becomes ...?e=303.
        tracking.filter { it.event == "error" }
            .forEach { adTrackerSender.send(it.url.replace("[ERRORCODE]", code.toString())) }
    }
}
