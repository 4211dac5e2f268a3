/*
 * Holds the value types that the measurement code passes between controllers and OM SDK session
 * providers. These are the verification resources, the per-provider configuration, and the pairing
 * of a session with its event objects.
 */
package io.adn.sdk.internal.thirdparty.omsdk.model

import com.iab.omid.library.voodooio.adsession.AdEvents
import com.iab.omid.library.voodooio.adsession.AdSession
import com.iab.omid.library.voodooio.adsession.media.MediaEvents

/**
 * getVerificationScriptResources turns each entry into an OM SDK resource. javascriptResourceUrl
 * must parse as a java.net.URL.
 */
data class AdMeasurementVerificationResource(
    val vendorKey: String,
    val javascriptResourceUrl: String,
    val verificationParameters: String,
)

/**
 * When shouldSendStartEvent is true, the video media start event is sent on session start. When it
 * is false, it is sent when the tracker reports "start".
 */
data class AdMeasurementConfiguration(val shouldSendStartEvent: Boolean, val initialVolume: Float)

sealed class AdSessionWithEvents {
    abstract val adSession: AdSession
    abstract val adEvents: AdEvents

    class NativeDisplayAdSessionWithEvents(override val adSession: AdSession, override val adEvents: AdEvents) :
        AdSessionWithEvents()

    /**
     * Only video sessions carry MediaEvents, which quartile and completion events go through.
     */
    class VideoAdSessionWithEvents(
        override val adSession: AdSession,
        override val adEvents: AdEvents,
        val mediaEvents: MediaEvents,
    ) : AdSessionWithEvents()
}
