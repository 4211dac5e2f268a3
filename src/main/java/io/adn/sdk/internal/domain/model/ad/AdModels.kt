/*
 * Domain models for ads: the bid response, the fullscreen and native ads built from it, their
 * links, VAST creatives and the attribution source. Native ads pass through two stages.
 * NativeAdAssetMetadata and NativeAdMetadata come from parsed markup, and NativeAdAsset and
 * NativeAdEntity exist once media is downloaded. Fullscreen ads take their scenes, link and
 * trackers directly from the bid response.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.publisher.AdnAdPlacement
import java.io.File

/**
 * [id] is the advertised app's package.
 */
data class AdExtra(val id: String?, val creativeId: String?, val campaignId: String?, val price: Double?)

/**
 * Pairs a source URL with its downloaded local file.
 */
data class LoadedFile(val url: String, val file: File)

sealed interface AdLink {
    val url: String
    val clickTrackers: List<String>

    /**
     * Only the native link's clickTrackers is a MutableList, and copy shares that same list
     * object.
     */
    data class Native(
        override val url: String,
        override val clickTrackers: MutableList<String>,
        val openInAppBrowser: Boolean,
        val postClicks: List<String>,
    ) : AdLink

    data class Fullscreen(override val url: String, override val clickTrackers: List<String>) : AdLink
}

/**
 * Impression and Error URLs are kept in `tracking` under the events `impression` and `error`.
 */
sealed class VastCreative {
    abstract val tracking: List<Tracking>

    data class Linear(val mediaFileUrl: String, override val tracking: List<Tracking>) : VastCreative()
    /**
     * adTagUri is passed back into VastLoaderImpl's loop, so it may be a URL or inline XML.
     */
    data class Wrapper(val adTagUri: String, override val tracking: List<Tracking>) : VastCreative()
    /**
     * event is compared as a plain string; VastTrackerImpl picks out the entries whose event is
     * error.
     */
    data class Tracking(val event: String, val url: String)
}

data class BidResponse(
    val placement: AdnAdPlacement,
    val markup: String,
    val scenes: List<FullscreenAdScene>,
    val link: AdLink.Fullscreen?,
    val impressionTrackers: List<String>,
    val extra: AdExtra,
)

sealed class FullscreenAdScene {
    data class Html(val html: String) : FullscreenAdScene()
    data class Image(val url: String) : FullscreenAdScene()
    /**
     * tracking maps an event name to that event's tracker URLs.
     */
    data class Video(val url: String, val tracking: Map<String, List<String>>) : FullscreenAdScene()
    data class PromotedAppCard(val iconUrl: String, val title: String, val callToAction: String) : FullscreenAdScene()
}

data class FullscreenAdEntity(
    val scenes: List<FullscreenAdScene>,
    val link: AdLink.Fullscreen?,
    val impressionTrackers: List<String>,
    val extra: AdExtra,
)

sealed class NativeAdAsset {
    abstract val id: Int

    data class Title(override val id: Int, val text: String) : NativeAdAsset()
    data class Data(override val id: Int, val value: String) : NativeAdAsset()

    sealed class Media : NativeAdAsset() {
        abstract val url: String
        /**
         * cacheMetadata holds the downloaded copy of url.
         */
        abstract val cacheMetadata: LoadedFile
        /**
         * The ratio is a Float here but a nullable string in the metadata stage, so the mappers
         * convert it between the two stages.
         */
        abstract val aspectRatio: Float

        data class Image(
            override val id: Int,
            override val url: String,
            override val cacheMetadata: LoadedFile,
            override val aspectRatio: Float,
        ) : Media()

        data class Video(
            override val id: Int,
            override val url: String,
            override val cacheMetadata: LoadedFile,
            override val aspectRatio: Float,
            val tracking: Map<String, List<String>>,
        ) : Media()
    }
}

sealed class NativeAdAssetMetadata {
    abstract val id: Int

    data class TitleMetadata(override val id: Int, val title: String) : NativeAdAssetMetadata()
    data class DataMetadata(override val id: Int, val value: String) : NativeAdAssetMetadata()
    data class ImageMetadata(override val id: Int, val url: String, val aspectRatio: String?) : NativeAdAssetMetadata()
    /**
     * vastTag goes to VastLoader.load, so it may be inline XML or a URL.
     */
    data class VideoMetadata(override val id: Int, val vastTag: String, val aspectRatio: String?) : NativeAdAssetMetadata()
}

data class NativeAdMetadata(
    val assets: List<NativeAdAssetMetadata>,
    val link: AdLink.Native,
    val impressionTrackers: List<String>,
    val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    val extra: AdExtra,
)

sealed class AttributionSource {
    /**
     * Adn carries a callback URL; Other carries no data.
     */
    data class Adn(val callbackUrl: String) : AttributionSource()
    data object Other : AttributionSource()
}
