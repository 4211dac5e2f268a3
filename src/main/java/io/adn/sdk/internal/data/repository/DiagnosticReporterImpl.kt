/*
 * Logs each failure at once, then builds a report and posts it to /diagnostics under the base URL
 * in the background. The placement comes from the latest updateAdPlacement call.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DiagnosticReporterImpl(
    private val remoteDataSource: RemoteDataSource,
    private val deviceMetricsRepository: DeviceMetricsRepository,
) : DiagnosticReporter {
    private val scope = CoroutineScope(Dispatchers.IO)

    @Volatile
    private var placement: AdnAdPlacement? = null

    override fun updateAdPlacement(placement: AdnAdPlacement) {
        this.placement = placement
    }

    /** Returns at once; the report is posted in the background and never fails the caller. */
    override fun reportFailure(event: DiagnosticEventBuilder, error: Throwable) {
        Logger.e("DiagnosticReporter", error)
        scope.launch {
            // A failure to build or post the report is dropped without logging.
            runCatching {
                // Placement and thermal state are read when the coroutine runs, not when the
                // failure was reported, so a placement set in between is the one sent.
                val report = event.build(placement, error, deviceMetricsRepository.getCurrentThermalState())
                remoteDataSource.post("/diagnostics", report.toString())
            }
        }
    }
}
