/*
 * Turns a bid response into a native ad in two steps. loadMetadata parses the markup into asset
 * descriptions, a link, trackers and verification resources, with no downloads. loadAssets then
 * fetches what those descriptions point to. Images are downloaded through the file loader. Videos
 * first resolve their VAST tag through the VAST loader, then download the media file it names. The
 * entity keeps the metadata's link, trackers and extra unchanged, so loadMetadata's result is the
 * input to loadAssets.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.mapper.mapAdMeasurementVerificationResources
import io.adn.sdk.internal.data.mapper.mapToNativeAdData
import io.adn.sdk.internal.data.mapper.mapToNativeAdDataMetadata
import io.adn.sdk.internal.data.mapper.mapToNativeAdImage
import io.adn.sdk.internal.data.mapper.mapToNativeAdLink
import io.adn.sdk.internal.data.mapper.mapToNativeAdTitle
import io.adn.sdk.internal.data.mapper.mapToNativeAdTitleMetadata
import io.adn.sdk.internal.data.mapper.mapToNativeAdVideo
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader

internal class NativeAdLoaderImpl(
    private val adJsonParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val fileLoader: AdFileLoader,
) : NativeAdLoader {

    /** An asset with none of title, data, img or video is left out. */
    override suspend fun loadMetadata(bidResponse: BidResponse): NativeAdMetadata {
        val dto = adJsonParser.parseNativeAdContent(bidResponse.markup)
        // Each asset takes the first field present in the order title, data, img, video. For
        // example, an asset with both img and video becomes ImageMetadata only.
        return NativeAdMetadata(
            assets = dto.assets.mapNotNull { asset ->
                asset.title?.let { mapToNativeAdTitleMetadata(asset.id, it.text) }
                    ?: asset.data?.let { mapToNativeAdDataMetadata(asset.id, it) }
                    ?: asset.img?.let { NativeAdAssetMetadata.ImageMetadata(asset.id, it.url, it.aspectratio) }
                    ?: asset.video?.let { NativeAdAssetMetadata.VideoMetadata(asset.id, it.vasttag, it.aspectratio) }
            },
            link = mapToNativeAdLink(dto.link, dto.ext, dto.eventtrackers),
            impressionTrackers = dto.imptrackers,
            adMeasurementVerificationResources = dto.eventtrackers.mapAdMeasurementVerificationResources(),
            extra = bidResponse.extra,
        )
    }

    override suspend fun loadAssets(metadata: NativeAdMetadata): NativeAdEntity {
        // Assets load one after another in metadata order. A throw from either loader ends the
        // whole call, so no entity is returned with only some assets loaded.
        val assets = metadata.assets.map { asset ->
            when (asset) {
                is NativeAdAssetMetadata.TitleMetadata -> mapToNativeAdTitle(asset.id, asset.title)
                is NativeAdAssetMetadata.DataMetadata -> mapToNativeAdData(asset.id, asset.value)
                is NativeAdAssetMetadata.ImageMetadata ->
                    mapToNativeAdImage(asset.id, asset.url, asset.aspectRatio, fileLoader.load(asset.url))
                is NativeAdAssetMetadata.VideoMetadata -> vastLoader.load(asset.vastTag).let {
                    // The media file downloaded is the one named by the resolved Linear creative,
                    // not the VAST tag itself.
                    mapToNativeAdVideo(asset.id, asset.aspectRatio, it, fileLoader.load(it.mediaFileUrl))
                }
            }
        }
        // mainMedia is the first image or video in asset order, or null when there is neither. For
        // example, assets [Title, Image, Video] give the Image.
        return NativeAdEntity(
            assets = assets,
            mainMedia = assets.filterIsInstance<NativeAdAsset.Media>().firstOrNull(),
            link = metadata.link,
            impressionTrackers = metadata.impressionTrackers,
            adMeasurementVerificationResources = metadata.adMeasurementVerificationResources,
            extra = metadata.extra,
        )
    }
}
