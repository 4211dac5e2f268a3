/*
 * Contract for reporting a failure under a diagnostic event, with an ad placement that can be
 * updated.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement

interface DiagnosticReporter {
    fun updateAdPlacement(placement: AdnAdPlacement)
    fun reportFailure(event: DiagnosticEventBuilder, error: Throwable)
}
