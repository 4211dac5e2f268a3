/*
 * Turns a bid response into a fullscreen ad: a VAST video from the markup goes first, then the
 * response's scenes. Only the first scene's files are downloaded before the ad counts as loaded.
 * Downloads go through AdFileLoader, so they land in the file cache, and the returned LoadedFile
 * list is not needed here.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.mapper.mapToAdVideoTracking
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader

internal class FullscreenAdSceneLoaderImpl(private val fileLoader: AdFileLoader) : FullscreenAdSceneLoader {

    /**
     * HTML scenes need no download; image, video and app card scenes download one URL each.
     */
    override suspend fun load(scene: FullscreenAdScene): List<LoadedFile> = when (scene) {
        is FullscreenAdScene.Image -> listOf(scene.url)
        is FullscreenAdScene.Video -> listOf(scene.url)
        is FullscreenAdScene.PromotedAppCard -> listOf(scene.iconUrl)
        is FullscreenAdScene.Html -> emptyList()
    }.map { fileLoader.load(it) }
}

internal class FullscreenAdLoaderImpl(
    private val vastLoader: VastLoader,
    private val adSceneLoader: FullscreenAdSceneLoader,
) : FullscreenAdLoader {

    /** The VAST video, when there is markup, plays first; only the first scene's files are loaded here. */
    override suspend fun load(bidResponse: BidResponse): FullscreenAdEntity {
        val video = bidResponse.markup.takeIf { it.isNotBlank() }?.let { markup ->
            vastLoader.load(markup).let { FullscreenAdScene.Video(url = it.mediaFileUrl, tracking = mapToAdVideoTracking(it.tracking)) }
        }
        val scenes = listOfNotNull(video) + bidResponse.scenes
        // With no markup and no scenes there is nothing to show, so this is NoFill. With blank
        // markup and scenes [Html, Image], the Html comes first and nothing is downloaded.
        adSceneLoader.load(scenes.firstOrNull() ?: throw AdException(AdError.NoFill))
        return FullscreenAdEntity(
            scenes = scenes,
            link = bidResponse.link,
            impressionTrackers = bidResponse.impressionTrackers,
            extra = bidResponse.extra,
        )
    }
}
