/*
 * Declares the factory contract for building ad handlers, their view models, and the bid-fetch,
 * load, bid-token and post-initialization use cases the SDK wires together. The lower-level use
 * case factories take their loader, repository and diagnostic reporter as arguments, so an
 * implementation can hand the same collaborators to every object it builds for one ad.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.PostInitializationUseCase
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

@InternalSdkApi
interface AdFactoryModule {

    fun postInitializationUseCase(): PostInitializationUseCase

    fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase

    /**
     * Fullscreen handlers are built for a given placement, whereas createNativeAd takes only an
     * Activity.
     */
    fun createFullscreenAd(activity: Activity, placement: AdnAdPlacement): FullscreenAdHandler

    fun createNativeAd(activity: Activity): NativeAdHandler

    /**
     * Takes an already loaded NativeAdEntity, the launcher used for in-app browsing, and a
     * reporter supplied by the caller rather than one created here.
     */
    fun createNativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        inAppBrowserLauncher: AdnInAppBrowserLauncher,
        diagnosticReporter: DiagnosticReporter
    ): NativeAdViewModel

    fun createFullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter
    ): FullscreenAdViewModel

    fun loadFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        diagnosticReporter: DiagnosticReporter
    ): LoadFullscreenAdUseCase

    fun fetchBidResponseUseCase(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter
    ): FetchBidResponseUseCase

    /**
     * Native metadata loading and native asset loading are two separate use cases; both take a
     * NativeAdLoader, so one loader can serve both.
     */
    fun loadNativeAdMetadataUseCase(adLoader: NativeAdLoader): LoadNativeAdMetadataUseCase

    fun loadNativeAdUseCase(adLoader: NativeAdLoader): LoadNativeAdAssetsUseCase
}
