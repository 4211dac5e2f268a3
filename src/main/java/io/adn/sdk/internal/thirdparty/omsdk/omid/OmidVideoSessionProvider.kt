/*
 * Creates and drives one OM SDK video session at a time for a native video ad.
 * createVideoAdSession reads the cached OM SDK script, builds context, session and event objects,
 * and stores them in activeSession. Every other call goes through runOnSession, which does nothing
 * while no session exists and swallows SDK errors. The file also holds the script's location
 * constants and the verification-resource mapping used by both providers.
 */
package io.adn.sdk.internal.thirdparty.omsdk.omid

import android.view.View
import com.iab.omid.library.voodooio.adsession.AdEvents
import com.iab.omid.library.voodooio.adsession.AdSession
import com.iab.omid.library.voodooio.adsession.AdSessionConfiguration
import com.iab.omid.library.voodooio.adsession.AdSessionContext
import com.iab.omid.library.voodooio.adsession.CreativeType
import com.iab.omid.library.voodooio.adsession.ImpressionType
import com.iab.omid.library.voodooio.adsession.Owner
import com.iab.omid.library.voodooio.adsession.Partner
import com.iab.omid.library.voodooio.adsession.VerificationScriptResource
import com.iab.omid.library.voodooio.adsession.media.MediaEvents
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.AdMeasurementSessionProvider
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents
import java.net.URL

/** Like OmidNativeSessionProvider, for video: the native side also owns the media events. */
internal class OmidVideoSessionProvider(
    private val storageRepository: StorageRepository,
    private val configuration: AdMeasurementConfiguration,
) : AdMeasurementSessionProvider {
    /**
     * Null until createVideoAdSession succeeds and again after stopSession.
     */
    private var activeSession: AdSessionWithEvents.VideoAdSessionWithEvents? = null
    /**
     * Stays 0f until a session is created; it is only read by the media start event.
     */
    private var durationSeconds = 0f

    override fun startSession() = runOnSession {
        it.adSession.start()
        // The media start is sent either here or on the "start" event, never both, because both
        // branches test shouldSendStartEvent the opposite way.
        if (configuration.shouldSendStartEvent) it.mediaEvents.start(durationSeconds, configuration.initialVolume)
    }

    override fun registerAdSessionView(view: View) = runOnSession { it.adSession.registerAdView(view) }

    override fun trackImpression() = runOnSession { it.adEvents.impressionOccurred() }

    override fun trackAdLoad() = runOnSession { it.adEvents.loaded() }

    override fun stopSession() {
        // finish runs before the reference is cleared. A second stopSession finds null and does
        // nothing.
        runOnSession { it.adSession.finish() }
        activeSession = null
    }

    fun trackVideoEvent(event: String) = runOnSession {
        // Names other than the five listed fall through the when and are ignored.
        when (event) {
            "start" -> if (!configuration.shouldSendStartEvent) {
                it.mediaEvents.start(durationSeconds, configuration.initialVolume)
            }
            "firstQuartile" -> it.mediaEvents.firstQuartile()
            "midpoint" -> it.mediaEvents.midpoint()
            "thirdQuartile" -> it.mediaEvents.thirdQuartile()
            "complete" -> it.mediaEvents.complete()
        }
    }

    /** Throws AdException when the context, session or events can't be built. */
    fun createVideoAdSession(resources: List<AdMeasurementVerificationResource>, durationSeconds: Float) {
        // readText throws if the script was never cached. The measure wrapper in the controller
        // catches this along with the AdExceptions below.
        val omidJs = storageRepository.getCachedFile(url = OM_SDK_JS_URL, fileName = OM_SDK_JS_FILE).readText()
        val context = runCatching {
            // getVerificationScriptResources runs inside this runCatching. A malformed
            // javascriptResourceUrl therefore surfaces as OmidContextFailure.
            AdSessionContext.createNativeAdSessionContext(
                Partner.createPartner("Voodooio", "4.25.2"), omidJs, getVerificationScriptResources(resources), null, null
            )
        }.getOrElse { throw AdException(AdError.OmidContextFailure) }
        val adSession = runCatching {
            AdSession.createAdSession(
                AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false
                ),
                context
            )
        }.getOrElse { throw AdException(AdError.OmidSessionFailure, it.message) }
        // activeSession is assigned only after all three objects are built; if any step throws, it
        // keeps its previous value.
        activeSession = runCatching {
            AdSessionWithEvents.VideoAdSessionWithEvents(
                adSession = adSession,
                adEvents = AdEvents.createAdEvents(adSession),
                mediaEvents = MediaEvents.createMediaEvents(adSession)
            )
        }.getOrElse { throw AdException(AdError.OmidAdEventFailure, it.message) }
        // Stored after the session so that a failed creation leaves the old duration in place.
        this.durationSeconds = durationSeconds
    }

    // As in the native provider, a missing session or an SDK failure is dropped.
    private fun runOnSession(action: (AdSessionWithEvents.VideoAdSessionWithEvents) -> Unit) {
        runCatching { action(activeSession ?: throw IllegalArgumentException("No active session")) }
    }
}

/** Where the OM SDK's JavaScript is fetched from, and the name it is cached under. */
internal const val OM_SDK_JS_URL = "https://framework.sdk.example/omid/android/1.5.2/omsdk-v1.js"
internal const val OM_SDK_JS_FILE = "omsdk-v1.js"

/** Shared by the native and video providers. */
internal fun getVerificationScriptResources(list: List<AdMeasurementVerificationResource>) = list.map {
    // Keeps list order; an empty list yields no verification resources.
    VerificationScriptResource.createVerificationScriptResourceWithParameters(
        it.vendorKey, URL(it.javascriptResourceUrl), it.verificationParameters
    )
}
