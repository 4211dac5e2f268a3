/*
 * Shapes the bid endpoint's JSON, which fetchAd decodes and mapToBidResponse maps. Every field has
 * a default, so a key the server leaves out decodes to that default; a scene's type is the only
 * required key.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class BidResponseDto(
    val adm: String = "",
    val scenes: List<SceneDto> = emptyList(),
    val link: NativeAdLinkDto? = null,
    val imptrackers: List<String> = emptyList(),
    val ext: BidExtDto = BidExtDto(),
)

/**
 * [type] is `html`, `image` or `app_card`, whose [url] is the icon.
 */
@Serializable
data class SceneDto(
    val type: String,
    val html: String? = null,
    val url: String? = null,
    val title: String? = null,
    val cta: String? = null,
)

@Serializable
data class BidExtDto(
    val crid: String? = null,
    val cid: String? = null,
    val price: Double? = null,
    val bundle: String? = null,
)

/**
 * The default Json omits properties equal to their defaults, so an empty adm or scene list is not
 * written.
 */
fun BidResponseDto.bidPayload(): String = Json.encodeToString(this)
