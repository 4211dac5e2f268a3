/*
 * Wraps the OM SDK session providers for native display and video ads, one controller per ad
 * holding its verification resources. startSession builds the session, registers the view, starts
 * it and sends the load event as a single guarded block. The other calls go straight to the
 * provider, which ignores them when no session exists. So a failed startSession leaves the ad
 * unmeasured without breaking the later calls.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidNativeSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider

// Only session creation throws (the providers swallow the rest); it is reported and the ad goes on unmeasured.
private fun DiagnosticReporter.measure(block: () -> Unit) {
    // runCatching also stops the remaining steps of the block at the first throw. For example, a
    // failed createNativeAdSession means the view is never registered.
    runCatching(block).onFailure { reportFailure(DiagnosticEventBuilder.Measurement(), it) }
}

internal class NativeDisplayAdMeasurementController(
    private val omidSessionProvider: OmidNativeSessionProvider,
    private val resources: List<AdMeasurementVerificationResource>,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * Creation must come first, because the provider's other calls need an active session.
     */
    fun startSession(view: View) = diagnosticReporter.measure {
        omidSessionProvider.createNativeAdSession(resources)
        omidSessionProvider.registerAdSessionView(view)
        omidSessionProvider.startSession()
        omidSessionProvider.trackAdLoad()
    }

    fun trackImpression() = omidSessionProvider.trackImpression()

    fun stopSession() = omidSessionProvider.stopSession()
}

internal class VideoAdMeasurementController(
    private val videoSessionProvider: OmidVideoSessionProvider,
    private val resources: List<AdMeasurementVerificationResource>,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * durationSeconds is stored by the provider and later passed to the media start event; 0f is
     * what NativeVideoMediaViewModel passes when it cannot read the duration.
     */
    fun startSession(view: View, durationSeconds: Float) = diagnosticReporter.measure {
        videoSessionProvider.createVideoAdSession(resources, durationSeconds)
        videoSessionProvider.registerAdSessionView(view)
        videoSessionProvider.startSession()
        videoSessionProvider.trackAdLoad()
    }

    fun trackImpression() = videoSessionProvider.trackImpression()

    /**
     * Event names come from the video tracker; the provider ignores names it does not know.
     */
    fun trackVideoEvent(event: String) = videoSessionProvider.trackVideoEvent(event)

    fun stopSession() = videoSessionProvider.stopSession()
}
