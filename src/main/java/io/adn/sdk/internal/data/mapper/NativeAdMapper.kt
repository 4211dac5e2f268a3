/*
 * Converts parsed native-ad DTOs and already-loaded resources into domain assets, asset metadata,
 * click links and measurement verification resources, using stateless top-level functions. Image
 * and video mappers both pass their aspect-ratio text through mapAspectRatio, so bad ratios never
 * throw. Both media mappers take a LoadedFile from the caller, which means the file must be loaded
 * before mapping. The link mapper reuses mapPostClickTrackers to pull post-click URLs out of the
 * same event tracker list that mapAdMeasurementVerificationResources filters.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.dto.EventTrackerDto
import io.adn.sdk.internal.data.dto.NativeAdDataDto
import io.adn.sdk.internal.data.dto.NativeAdExtDto
import io.adn.sdk.internal.data.dto.NativeAdLinkDto
import io.adn.sdk.internal.data.dto.NativeAdTitleDto
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource

/**
 * Event code that marks a tracker as a post-click tracker.
 */
private const val POST_CLICKS_EVENT_ID = 500
/**
 * A tracker becomes a verification resource only when its event matches this code and its method
 * matches OMID_METHOD_JAVASCRIPT.
 */
private const val OMID_EVENT_ID = 555
private const val OMID_METHOD_JAVASCRIPT = 2

fun mapToNativeAdTitle(id: Int, title: String) = NativeAdAsset.Title(id, title)

fun mapToNativeAdTitleMetadata(id: Int, title: String) = NativeAdAssetMetadata.TitleMetadata(id, title)

fun mapToNativeAdData(id: Int, value: String) = NativeAdAsset.Data(id, value)

fun mapToNativeAdDataMetadata(id: Int, data: NativeAdDataDto) =
    NativeAdAssetMetadata.DataMetadata(id, data.value)

fun mapToNativeAdTitle(id: Int, dto: NativeAdTitleDto) = NativeAdAsset.Title(id, dto.text)

fun mapToNativeAdData(id: Int, dto: NativeAdDataDto) = NativeAdAsset.Data(id, dto.value)

fun mapToNativeAdImage(
    id: Int,
    imageUrl: String,
    imageAspectRatio: String?,
    resource: LoadedFile,
): NativeAdAsset.Media.Image =
    NativeAdAsset.Media.Image(
        id = id,
        url = imageUrl,
        cacheMetadata = resource,
        aspectRatio = mapAspectRatio(imageAspectRatio),
    )

/**
 * The video URL comes from the VAST linear creative's media file, not from the native DTO.
 */
fun mapToNativeAdVideo(
    id: Int,
    aspectRatio: String?,
    vastCreative: VastCreative.Linear,
    resource: LoadedFile,
): NativeAdAsset.Media.Video =
    NativeAdAsset.Media.Video(
        id = id,
        url = vastCreative.mediaFileUrl,
        cacheMetadata = resource,
        aspectRatio = mapAspectRatio(aspectRatio),
        tracking = mapToAdVideoTracking(vastCreative.tracking),
    )

/**
 * Null clicktrackers give an empty mutable list, and a missing ext or flag defaults
 * openInAppBrowser to true.
 */
fun mapToNativeAdLink(
    link: NativeAdLinkDto,
    ext: NativeAdExtDto?,
    eventTrackers: List<EventTrackerDto>?,
) = AdLink.Native(
    url = link.url,
    clickTrackers = (link.clicktrackers ?: emptyList()).toMutableList(),
    openInAppBrowser = ext?.openinappbrowser ?: true,
    postClicks = eventTrackers.mapPostClickTrackers(),
)

/**
 * A null list gives an empty result; takeIf yields null for other event codes, and mapNotNull
 * drops those entries.
 */
fun List<EventTrackerDto>?.mapPostClickTrackers(): List<String> {
    return this.orEmpty().mapNotNull { event ->
        event.url.takeIf { event.event == POST_CLICKS_EVENT_ID }
    }
}

/**
 * Missing vendor key, URL or parameters become empty values, so a matching tracker with no URL
 * still yields a resource.
 */
fun List<EventTrackerDto>?.mapAdMeasurementVerificationResources(): List<AdMeasurementVerificationResource> {
    return this.orEmpty().filter {
        it.method == OMID_METHOD_JAVASCRIPT && it.event == OMID_EVENT_ID
    }.map {
        AdMeasurementVerificationResource(
            vendorKey = it.ext?.vendorKey.orEmpty(),
            javascriptResourceUrl = it.url.orEmpty(),
            verificationParameters = it.ext?.verificationParameters.orEmpty(),
        )
    }
}

/**
 * For example, "1.5" gives 1.5f, null gives 0f, and "16:9" makes toFloat throw, which is caught
 * and also gives 0f.
 */
fun mapAspectRatio(value: String?): Float = runCatching { value?.toFloat() ?: 0f }.getOrElse { 0f }
