/*
 * Assembles the per-ad object graphs for fullscreen and native ads, their view models, bid-token
 * lookups and post-initialization work. Every factory reads long-lived collaborators such as data
 * sources, repositories, loaders, the tracker sender and storage from SdkInjector.sdkModule at
 * call time. It combines them with freshly built parsers, trackers, repositories and use cases.
 * Handler and bid-token factories each create a new diagnostic reporter tagged with the placement
 * and pass that same reporter to every object they build. The view-model factories instead reuse
 * the reporter the caller passes in.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity

import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.BidFetcherRepositoryImpl
import io.adn.sdk.internal.data.repository.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.repository.NativeAdLoaderImpl
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.FetchOmSdkJsUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.InitializeAdMeasurementUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.PostInitializationUseCase
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.domain.usecase.TrackAttributionUseCase
import io.adn.sdk.internal.thirdparty.omsdk.NativeDisplayAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidInitializer
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidNativeSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenPromotedAppCardViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * Holds no fields; every call builds new use cases, parsers and repositories, and only the objects
 * taken from SdkInjector.sdkModule are shared between calls.
 */
@InternalSdkApi
class AdFactoryModuleImpl : AdFactoryModule {

    /**
     * The reporter is tagged with the placement inside apply before let hands it on, so the
     * placement is already set when the fetch use case, the load use case and the handler receive
     * it.
     */
    override fun createFullscreenAd(activity: Activity, placement: AdnAdPlacement): FullscreenAdHandler =
        with(SdkInjector.sdkModule) {
            // The fullscreen loader combines the module's VAST loader and scene loader, while a
            // new BidFetcherRepositoryImpl with its own AdJsonParser is built per ad over the
            // module's shared remote and local data sources and bid token repository.
            createDiagnosticReporter()
                .apply { updateAdPlacement(placement = placement) }
                .let { reporter ->
                    FullscreenAdLoaderImpl(
                        vastLoader = vastAdLoader,
                        adSceneLoader = adSceneLoader
                    ).let { adLoader ->
                        FullscreenAdHandler(
                            activity = activity,
                            placement = placement,
                            fetchBidResponseUseCase = fetchBidResponseUseCase(
                                bidFetcherRepository = BidFetcherRepositoryImpl(
                                    remoteDataSource = remoteDataSource,
                                    localDataSource = localDataSource,
                                    adJsonParser = AdJsonParser(json = json),
                                    bidTokenRepository = bidTokenRepository,
                                ),
                                diagnosticReporter = reporter,
                            ),
                            loadFullscreenAdUseCase = loadFullscreenAdUseCase(
                                adLoader = adLoader,
                                diagnosticReporter = reporter,
                            ),
                            diagnosticReporter = reporter
                        )
                    }
                }
        }

    /**
     * Native ads take no placement argument, so the reporter is always tagged
     * AdnAdPlacement.NATIVE.
     */
    override fun createNativeAd(activity: Activity): NativeAdHandler =
        with(SdkInjector.sdkModule) {
            // One NativeAdLoaderImpl backs both the metadata and the asset use case, so both load
            // through the same parser, VAST loader and file loader; the bid fetcher gets a second,
            // separate AdJsonParser.
            createDiagnosticReporter()
                .apply { updateAdPlacement(placement = AdnAdPlacement.NATIVE) }
                .let { reporter ->
                    NativeAdLoaderImpl(
                        adJsonParser = AdJsonParser(json = json),
                        vastLoader = vastAdLoader,
                        fileLoader = fileLoader,
                    ).let { adLoader ->
                        NativeAdHandler(
                            activity = activity,
                            fetchBidResponseUseCase = fetchBidResponseUseCase(
                                bidFetcherRepository = BidFetcherRepositoryImpl(
                                    remoteDataSource = remoteDataSource,
                                    localDataSource = localDataSource,
                                    adJsonParser = AdJsonParser(json = json),
                                    bidTokenRepository = bidTokenRepository,
                                ),
                                diagnosticReporter = reporter,
                            ),
                            loadNativeAdMetadataUseCase = loadNativeAdMetadataUseCase(adLoader),
                            loadNativeAdUseCase = loadNativeAdUseCase(adLoader),
                            diagnosticReporter = reporter,
                        )
                    }
                }
        }

    /**
     * Uses the caller's reporter instead of creating one; when the ad's main media is null or is
     * neither video nor image, the media view model is null and NativeAdViewModel receives that
     * null as-is.
     */
    override fun createNativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        inAppBrowserLauncher: AdnInAppBrowserLauncher,
        diagnosticReporter: DiagnosticReporter
    ) =
        with(SdkInjector.sdkModule) {
            // The media view model is built first because NativeAdViewModel takes it as a
            // constructor argument; it also receives the ad's measurement verification resources.
            createNativeAdMediaViewModel(
                media = ad.mainMedia,
                verificationResources = ad.adMeasurementVerificationResources,
                diagnosticReporter = diagnosticReporter
            )
                .let { mediaViewModel ->
                    NativeAdViewModel(
                        activity = activity,
                        ad = ad,
                        adMedia = mediaViewModel,
                        adTracker = AdTrackerImpl(adTrackerSender = adTrackerSender),
                        externalLinkNavigator = ExternalLinkNavigatorImpl(activity = activity),
                        externalBrowserLauncher = inAppBrowserLauncher,
                        diagnosticReporter = diagnosticReporter
                    )
                }
        }

    /**
     * Uses the caller's reporter; a single PrepareFullscreenSceneAssetsUseCase is shared by every
     * scene view model of this ad.
     */
    override fun createFullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter
    ) = with(SdkInjector.sdkModule) {
        // map keeps the order of ad.scenes, so scenes [Image, Video] yield
        // [FullscreenImageSceneViewModel, FullscreenVideoSceneViewModel] in that order.
        createFullscreenSceneViewModels(
            scenes = ad.scenes,
            prepareAssetsUseCase = PrepareFullscreenSceneAssetsUseCase(adSceneLoader = adSceneLoader),
            diagnosticReporter = diagnosticReporter
        )
            .let { viewModels ->
                FullscreenAdViewModel(
                    ad = ad,
                    sceneViewModels = viewModels,
                    externalLinkNavigator = ExternalLinkNavigatorImpl(activity = activity),
                    diagnosticReporter = diagnosticReporter,
                    adTracker = AdTrackerImpl(
                        adTrackerSender = adTrackerSender
                    )
                )
            }
    }

    /**
     * Bid token lookups get their own reporter tagged with the placement, separate from the
     * reporter of any ad handler.
     */
    override fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase =
        with(SdkInjector.sdkModule) {
            createDiagnosticReporter()
                .apply { updateAdPlacement(placement = placement) }
                .let { reporter ->
                    GetBidTokenUseCase(
                        placement = placement,
                        bidTokenRepository = bidTokenRepository,
                        diagnosticReporter = reporter
                    )
                }
        }

    /**
     * These four factories only forward their arguments to the use case constructors;
     * createFullscreenAd and createNativeAd decide which loader and reporter each one gets.
     */
    override fun loadFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        diagnosticReporter: DiagnosticReporter
    ): LoadFullscreenAdUseCase = LoadFullscreenAdUseCase(
        adLoader = adLoader,
        diagnosticReporter = diagnosticReporter
    )

    override fun fetchBidResponseUseCase(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter
    ) = FetchBidResponseUseCase(
        bidFetcherRepository = bidFetcherRepository,
        diagnosticReporter = diagnosticReporter
    )

    override fun loadNativeAdMetadataUseCase(adLoader: NativeAdLoader): LoadNativeAdMetadataUseCase =
        LoadNativeAdMetadataUseCase(
            adLoader = adLoader
        )

    override fun loadNativeAdUseCase(adLoader: NativeAdLoader): LoadNativeAdAssetsUseCase =
        LoadNativeAdAssetsUseCase(adLoader = adLoader)

    /**
     * This use case is only built inside postInitializationUseCase here, so its fresh reporter is
     * never tagged with a placement.
     */
    private fun fetchOmSdkJsUseCase() = with(SdkInjector.sdkModule) {
        FetchOmSdkJsUseCase(
            storageRepository = storageRepository,
            fileLoader = fileLoader,
            diagnosticReporter = createDiagnosticReporter()
        )
    }

    /**
     * Connects attribution tracking to the module's install referrer repository, install referrer
     * storage and remote data repository.
     */
    private fun trackAttributionUseCase() = with(SdkInjector.sdkModule) {
        TrackAttributionUseCase(
            installReferrerRepository = installReferrerRepository,
            remoteDataRepository = remoteDataRepository,
            installReferrerStorage = installReferrerStorage
        )
    }

    /**
     * Each call builds a new PostInitializationUseCase; ad measurement setup uses an
     * OmidInitializer over the application context rather than an Activity, paired with the
     * fetchOmSdkJsUseCase result, and externalData() is evaluated on every call.
     */
    override fun postInitializationUseCase(): PostInitializationUseCase =
        with(SdkInjector.sdkModule) {
            PostInitializationUseCase(
                initializeAdMeasurementUseCase = InitializeAdMeasurementUseCase(
                    adMeasurementInitializer = OmidInitializer(appContext = appContext),
                    fetchOmSdkJsUseCase = fetchOmSdkJsUseCase()
                ),
                trackAttributionUseCase = trackAttributionUseCase(),
                storageRepository = storageRepository,
                externalData = externalData()
            )
        }

    /**
     * The when is an expression with no else branch, so the compiler requires it to cover every
     * FullscreenAdScene subtype; only video scenes get a tracker, an AdVideoTrackerImpl built from
     * that scene's url and tracking list.
     */
    private fun SdkModule.createFullscreenSceneViewModels(
        scenes: List<FullscreenAdScene>,
        prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter
    ): List<FullscreenSceneViewModel> =
        scenes.map { scene ->
            when (scene) {
                is FullscreenAdScene.Html -> FullscreenHtmlSceneViewModel(
                    scene = scene,
                    prepareSceneAssetsUseCase = prepareAssetsUseCase,
                    diagnosticReporter = diagnosticReporter
                )
                is FullscreenAdScene.Image -> FullscreenImageSceneViewModel(
                    scene = scene,
                    prepareSceneAssetsUseCase = prepareAssetsUseCase,
                    diagnosticReporter = diagnosticReporter
                )
                is FullscreenAdScene.Video -> FullscreenVideoSceneViewModel(
                    scene = scene,
                    prepareSceneAssetsUseCase = prepareAssetsUseCase,
                    tracker = AdVideoTrackerImpl(
                        videoUrl = scene.url,
                        trackingUrls = scene.tracking,
                        adTrackerSender = adTrackerSender
                    ),
                    diagnosticReporter = diagnosticReporter
                )
                is FullscreenAdScene.PromotedAppCard -> FullscreenPromotedAppCardViewModel(
                    scene = scene,
                    prepareSceneAssetsUseCase = prepareAssetsUseCase,
                    diagnosticReporter = diagnosticReporter,
                )
            }
        }

    /**
     * Video media gets a tracker plus a measurement controller configured with
     * shouldSendStartEvent false and initial volume 0, image media gets a native display
     * measurement controller, and both receive the same verification resources and reporter; null
     * or any other media type yields null.
     */
    private fun SdkModule.createNativeAdMediaViewModel(
        media: NativeAdAsset.Media?,
        verificationResources: List<AdMeasurementVerificationResource>,
        diagnosticReporter: DiagnosticReporter,
    ): NativeMediaViewModel? = when (media) {
        is NativeAdAsset.Media.Video -> NativeVideoMediaViewModel(
            adMedia = media,
            tracker = AdVideoTrackerImpl(
                videoUrl = media.url,
                trackingUrls = media.tracking,
                adTrackerSender = adTrackerSender
            ),
            videoAdMeasurementController = VideoAdMeasurementController(
                videoSessionProvider = OmidVideoSessionProvider(
                    storageRepository = storageRepository,
                    configuration = AdMeasurementConfiguration(shouldSendStartEvent = false, initialVolume = 0.0f)
                ),
                resources = verificationResources,
                diagnosticReporter = diagnosticReporter,
            )
        )

        is NativeAdAsset.Media.Image -> NativeImageMediaViewModel(
            adMedia = media,
            adMeasurementController = NativeDisplayAdMeasurementController(
                omidSessionProvider = OmidNativeSessionProvider(storageRepository = storageRepository),
                resources = verificationResources,
                diagnosticReporter = diagnosticReporter
            )
        )

        else -> null
    }
}
