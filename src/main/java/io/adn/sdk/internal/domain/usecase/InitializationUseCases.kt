/*
 * Runs the start-up work that follows component creation, all from one synchronous call.
 * PostInitializationUseCase prunes the file cache, then sets up measurement and attribution, then
 * logs external data. InitializeAdMeasurementUseCase activates the OM SDK and then ensures its
 * JavaScript is cached. FetchOmSdkJsUseCase downloads that script on a background scope only when
 * the cached copy is missing.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.AdMeasurementInitializer
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.omid.OM_SDK_JS_FILE
import io.adn.sdk.internal.thirdparty.omsdk.omid.OM_SDK_JS_URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * What initialization runs once the components are built; what it starts in the background only
 * reports its failures.
 */
class PostInitializationUseCase internal constructor(
    private val initializeAdMeasurementUseCase: InitializeAdMeasurementUseCase,
    private val trackAttributionUseCase: TrackAttributionUseCase,
    private val storageRepository: StorageRepository,
    private val externalData: ExternalDataSource,
) {
    operator fun invoke() {
        // Pruning runs first, so an expired copy of the OM SDK script is already gone when
        // FetchOmSdkJsUseCase checks for it, and is downloaded again.
        storageRepository.deleteExpiredFiles()
        initializeAdMeasurementUseCase()
        trackAttributionUseCase()
        // logExternalData may return null, and then nothing is logged.
        externalData.logExternalData()?.let { Logger.internal("PostInitializationUseCase", it) }
    }
}

class InitializeAdMeasurementUseCase internal constructor(
    private val adMeasurementInitializer: AdMeasurementInitializer,
    private val fetchOmSdkJsUseCase: FetchOmSdkJsUseCase,
) {
    operator fun invoke() {
        // Activation runs before the fetch. The fetch only schedules its download, so this call
        // returns without waiting for it.
        adMeasurementInitializer.initialize()
        fetchOmSdkJsUseCase()
    }
}

/**
 * Caches the OM SDK's JavaScript in the file that the session providers read, unless it is there.
 */
class FetchOmSdkJsUseCase internal constructor(
    private val storageRepository: StorageRepository,
    private val fileLoader: AdFileLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    operator fun invoke() {
        // The existence check runs on the caller's thread; only a missing file leads to a
        // download.
        if (storageRepository.getCachedFile(url = OM_SDK_JS_URL, fileName = OM_SDK_JS_FILE).exists()) return
        // The loader names the cached file after the URL's last segment, so it writes the very file checked above.
        scope.launch {
            // A failed download is reported as a Measurement diagnostic and swallowed. Until a
            // later start succeeds, video session creation cannot read the script.
            runCatching { fileLoader.load(OM_SDK_JS_URL) }.onFailure { diagnosticReporter.reportFailure(DiagnosticEventBuilder.Measurement(), it) }
        }
    }
}
