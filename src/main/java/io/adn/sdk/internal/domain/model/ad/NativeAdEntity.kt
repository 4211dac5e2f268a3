/*
 * Holds a parsed native ad, with helpers that look up typed assets by id and map the main media
 * and extra data to analytics labels and public ad info.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.publisher.AdnAdInfo

/**
 * [mainMedia] is the first media asset.
 */
data class NativeAdEntity(
    val assets: List<NativeAdAsset>,
    val mainMedia: NativeAdAsset.Media?,
    val link: AdLink.Native,
    val impressionTrackers: List<String>,
    val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    val extra: AdExtra,
)

/**
 * Type is filtered first, so a matching id on an asset of another type yields null. With duplicate
 * ids the earliest asset wins.
 */
internal inline fun <reified T : NativeAdAsset> NativeAdEntity.getTypedAssetById(id: Int): T? =
    assets.filterIsInstance<T>().firstOrNull { asset ->
        asset.id == id
    }

internal fun NativeAdEntity.mainCreativeAnalyticsType(): String? = when (mainMedia) {
    is NativeAdAsset.Media.Image -> "image"
    is NativeAdAsset.Media.Video -> "video"
    else -> null
}

internal fun NativeAdEntity.toPublicAdInfo() = AdnAdInfo(
    creativeId = extra.creativeId,
    creativeType = mainCreativeAnalyticsType(),
    campaignId = extra.campaignId,
    price = extra.price,
    appPackage = extra.id
)

/**
 * With no else branch, Image and Video must cover every Media subtype.
 */
internal fun NativeAdAsset.Media.toAnalyticsType(): String = when (this) {
    is NativeAdAsset.Media.Image -> "image"
    is NativeAdAsset.Media.Video -> "video"
}
