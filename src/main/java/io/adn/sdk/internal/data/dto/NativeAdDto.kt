/*
 * Serializable shapes for a native ad: assets, a required link and optional trackers. Properties
 * without defaults, such as assets, link, an asset's id or a tracker's event and method, make
 * decoding fail when they are missing; the rest may be absent.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class NativeAdDto(
    val assets: List<NativeAdAssetDto>,
    val link: NativeAdLinkDto,
    val imptrackers: List<String> = emptyList(),
    val eventtrackers: List<EventTrackerDto>? = null,
    val ext: NativeAdExtDto? = null,
)

/**
 * All four parts are optional, so one asset may carry any mix of them, or none.
 */
@Serializable
data class NativeAdAssetDto(
    val id: Int,
    val title: NativeAdTitleDto? = null,
    val data: NativeAdDataDto? = null,
    val img: NativeAdImageDto? = null,
    val video: NativeAdVideoDto? = null,
)

@Serializable
data class NativeAdTitleDto(val text: String)

@Serializable
data class NativeAdDataDto(val value: String)

@Serializable
data class NativeAdImageDto(val url: String, val aspectratio: String? = null)

@Serializable
data class NativeAdVideoDto(val vasttag: String, val aspectratio: String? = null)

/**
 * Also used as the link of BidResponseDto.
 */
@Serializable
data class NativeAdLinkDto(val url: String, val clicktrackers: List<String>? = null)

@Serializable
data class NativeAdExtDto(val openinappbrowser: Boolean? = null)

@Serializable
data class EventTrackerDto(
    val event: Int,
    val method: Int,
    val url: String? = null,
    val ext: EventTrackerExtDto? = null,
)

@Serializable
data class EventTrackerExtDto(val vendorKey: String? = null, val verificationParameters: String? = null)
