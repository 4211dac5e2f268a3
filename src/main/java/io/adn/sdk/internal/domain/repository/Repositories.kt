/*
 * Declares the contracts that the use cases, view models and measurement code call through
 * constructor parameters: bid fetching and tokens, file caching, ad and scene loading, tracking,
 * attribution and measurement sessions. Most calls that do I/O are suspend functions. Trackers and
 * navigators are plain calls. OmidInitializer and OmidVideoSessionProvider implement the two
 * measurement contracts shown here.
 */
package io.adn.sdk.internal.domain.repository

import android.view.View
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.publisher.AdnAdPlacement
import java.io.File

interface BidFetcherRepository {
    /**
     * Returns the raw bid payload; FetchBidResponseUseCase calls this only when the publisher
     * supplied no payload, then hands the result to parseBidPayload.
     */
    suspend fun fetchBidFromNetwork(placement: AdnAdPlacement): String
    suspend fun parseBidPayload(placement: AdnAdPlacement, bidPayload: String): BidResponse
}

interface BidTokenRepository {
    suspend fun buildBidToken(placement: AdnAdPlacement): String
}

interface DeviceMetricsRepository {
    fun getCurrentThermalState(): Int?
}

interface StorageRepository {
    /**
     * The returned File may not exist yet: FetchOmSdkJsUseCase checks exists() on it, and
     * OmidVideoSessionProvider reads the same url/fileName pair.
     */
    fun getCachedFile(url: String, fileName: String): File
    fun deleteExpiredFiles()
}

interface AdFileLoader {
    suspend fun load(url: String): LoadedFile
}

interface VastLoader {
    suspend fun load(vast: String): VastCreative.Linear
}

interface FullscreenAdSceneLoader {
    suspend fun load(scene: FullscreenAdScene): List<LoadedFile>
}

interface FullscreenAdLoader {
    suspend fun load(bidResponse: BidResponse): FullscreenAdEntity
}

interface NativeAdLoader {
    /**
     * Native loading is two steps: metadata from the bid first, then the assets that metadata
     * points to.
     */
    suspend fun loadMetadata(bidResponse: BidResponse): NativeAdMetadata
    suspend fun loadAssets(metadata: NativeAdMetadata): NativeAdEntity
}

interface AdTrackerSender {
    fun send(url: String)
}

interface AdTracker {
    fun trackImpression(urls: List<String>)
    fun trackClick(urls: List<String>)
}

interface AdVideoTracker {
    /**
     * Returns the events that this progress has just reached.
     */
    fun onProgress(positionMs: Int, durationMs: Int): List<String>
    fun onComplete()
}

interface VastTracker {
    fun trackError(tracking: List<VastCreative.Tracking>, code: Int)
}

interface InstallReferrerRepository {
    suspend fun getInstallReferrer(): AttributionSource
}

interface InstallReferrerStorage {
    fun isAlreadySent(): Boolean
    fun markAsSent()
}

interface RemoteDataRepository {
    suspend fun triggerAdnAttributionCallback(url: String)
}

interface AdMeasurementSessionProvider {
    /**
     * The measurement controllers call these in a fixed order: registerAdSessionView,
     * startSession, trackAdLoad, later trackImpression, and stopSession last.
     */
    fun startSession()
    fun registerAdSessionView(view: View)
    fun trackImpression()
    fun trackAdLoad()
    fun stopSession()
}

interface AdMeasurementInitializer {
    fun initialize()
}

interface ExternalLinkNavigator {
    fun open(url: String)
}
