/*
 * Builds the bid request body and maps the bid response into the domain model. The tracking
 * grouping feeds the video scenes that FullscreenAdLoaderImpl builds.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.domain.model.ad.AdExtra
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONObject

/**
 * Placement REWARDED is sent as "rewarded". A null mediation type removes the key, because
 * JSONObject.put drops nulls, and params carries every SDK parameter, base_url included.
 */
internal fun buildAdRequestBody(localDataSource: LocalDataSource, bidToken: String, placement: AdnAdPlacement): String =
    JSONObject()
        .put("token", bidToken)
        .put("placement", placement.name.lowercase())
        .put("bundle", localDataSource.appInfo.packageName)
        .put("mediation", localDataSource.externalData.mediationType()?.name?.lowercase())
        .put("params", JSONObject(localDataSource.externalData.sdkParameters()))
        .toString()

/** Scenes of an unknown type, or without the field they show, are left out. */
fun mapToBidResponse(placement: AdnAdPlacement, dto: BidResponseDto) = BidResponse(
    placement = placement,
    markup = dto.adm,
    scenes = dto.scenes.mapNotNull { scene ->
        when (scene.type) {
            "html" -> scene.html?.let { FullscreenAdScene.Html(it) }
            "image" -> scene.url?.let { FullscreenAdScene.Image(it) }
            "app_card" -> scene.url?.let {
                // A missing title or call to action becomes an empty string instead of dropping
                // the card.
                FullscreenAdScene.PromotedAppCard(iconUrl = it, title = scene.title.orEmpty(), callToAction = scene.cta.orEmpty())
            }
            else -> null
        }
    },
    link = dto.link?.let { AdLink.Fullscreen(url = it.url, clickTrackers = it.clicktrackers.orEmpty()) },
    impressionTrackers = dto.imptrackers,
    extra = AdExtra(id = dto.ext.bundle, creativeId = dto.ext.crid, campaignId = dto.ext.cid, price = dto.ext.price),
)

/**
 * Keeps order within each event: [(start,a),(impression,b),(start,c)] gives start [a,c] and
 * impression [b].
 */
fun mapToAdVideoTracking(tracking: List<VastCreative.Tracking>): Map<String, List<String>> =
    tracking.groupBy({ it.event }, { it.url })
