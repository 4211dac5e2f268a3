/*
 * Wraps the loaders and bid repositories in invokable use cases that the ad flows call. Bid
 * fetching and fullscreen loading report a failure as an AdLoad diagnostic and then rethrow it.
 * Native metadata, native asset and scene preparation pass straight through and leave reporting to
 * their callers. Bid token building never fails outward.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.data.utils.bidTokenError
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * A given payload is parsed as it is; without one, a bid is fetched from the ad server first.
 */
class FetchBidResponseUseCase(
    private val bidFetcherRepository: BidFetcherRepository,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * The network fetch runs only when bidPayload is null. A failure in either the fetch or the
     * parse lands in the same runCatching, so it is reported once and then rethrown.
     */
    suspend operator fun invoke(placement: AdnAdPlacement, bidPayload: String?): BidResponse = runCatching {
        bidFetcherRepository.parseBidPayload(placement, bidPayload ?: bidFetcherRepository.fetchBidFromNetwork(placement))
    }.onFailure { diagnosticReporter.reportFailure(DiagnosticEventBuilder.AdLoad(), it) }.getOrThrow()
}

class LoadFullscreenAdUseCase(
    private val adLoader: FullscreenAdLoader,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * Same report-then-rethrow shape as FetchBidResponseUseCase; the caller still receives the
     * original exception.
     */
    suspend operator fun invoke(bidResponse: BidResponse): FullscreenAdEntity = runCatching {
        adLoader.load(bidResponse)
    }.onFailure { diagnosticReporter.reportFailure(DiagnosticEventBuilder.AdLoad(), it) }.getOrThrow()
}

/**
 * No reporting here: any loader exception reaches the caller unchanged.
 */
class LoadNativeAdMetadataUseCase(private val adLoader: NativeAdLoader) {
    suspend operator fun invoke(bidResponse: BidResponse): NativeAdMetadata = adLoader.loadMetadata(bidResponse)
}

class LoadNativeAdAssetsUseCase(private val adLoader: NativeAdLoader) {
    suspend operator fun invoke(metadata: NativeAdMetadata): NativeAdEntity = adLoader.loadAssets(metadata)
}

/**
 * FullscreenSceneViewModel.prepare is the caller, and it does the reporting and turns a failure
 * into a skipped scene.
 */
class PrepareFullscreenSceneAssetsUseCase(private val adSceneLoader: FullscreenAdSceneLoader) {
    suspend operator fun invoke(scene: FullscreenAdScene): List<LoadedFile> = adSceneLoader.load(scene)
}

/**
 * Never throws: a failure is reported and answered with an error token.
 */
class GetBidTokenUseCase(
    private val placement: AdnAdPlacement,
    private val bidTokenRepository: BidTokenRepository,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend operator fun invoke(): String = runCatching {
        bidTokenRepository.buildBidToken(placement)
    }.getOrElse {
        diagnosticReporter.reportFailure(DiagnosticEventBuilder.TokenGeneration(), it)
        bidTokenError(it)
    }
}
