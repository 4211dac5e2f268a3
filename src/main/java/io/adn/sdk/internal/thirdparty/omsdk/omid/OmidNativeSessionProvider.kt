/*
 * Manages one OMID measurement session for native display ads. createNativeAdSession builds the
 * configuration, then a context from the cached OM SDK script text and the verification scripts,
 * then the session and its AdEvents. It stores that pair as the active session. The no-argument
 * lifecycle methods then act on the stored pair, and stopSession clears it. Separate overloads
 * take a session explicitly and report their failures as a Result.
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
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.AdMeasurementSessionProvider
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents

internal class OmidNativeSessionProvider(
    private val storageRepository: StorageRepository,
) : AdMeasurementSessionProvider {
    /**
     * Set only by createNativeAdSession and cleared only by stopSession. While it is null, every
     * no-argument lifecycle method does nothing.
     */
    private var activeSession: AdSessionWithEvents.NativeDisplayAdSessionWithEvents? = null

    /**
     * The Result from runCatching is discarded, so a missing session or a failed start gives the
     * caller no signal.
     */
    override fun startSession() {
        runCatching {
            val current = activeSession ?: throw IllegalArgumentException("No active session to start")
            current.adSession.start()
        }
    }

    override fun registerAdSessionView(view: View) {
        runOnSession {
            it.adSession.registerAdView(view)
        }
    }

    override fun trackImpression() {
        runOnSession {
            it.adEvents.impressionOccurred()
        }
    }

    override fun trackAdLoad() {
        runOnSession {
            it.adEvents.loaded()
        }
    }

    override fun stopSession() {
        runOnSession {
            it.adSession.finish()
        }
        // The session is cleared even when finish throws, because runOnSession swallows that
        // error.
        activeSession = null
    }

    /**
     * Throws instead of returning a Result: an AdException from the configuration, context,
     * session or events step, or whatever getCachedFile or readText throws. Call it before the
     * no-argument methods. Calling it again replaces the stored pair.
     */
    fun createNativeAdSession(adMeasurementVerificationResources: List<AdMeasurementVerificationResource>) {
        val adSession = createAdSession(
            createNativeSessionConfiguration(),
            createAdSessionContext(
                partner = Partner.createPartner("Voodooio", "4.25.2"),
                omidJs = storageRepository.getCachedFile(
                    url = OM_SDK_JS_URL,
                    fileName = OM_SDK_JS_FILE
                ).readText(),
                verificationScripts = getVerificationScriptResources(adMeasurementVerificationResources)
            )
        )
        val adEvents = createAdEvents(adSession)
        this.activeSession = AdSessionWithEvents.NativeDisplayAdSessionWithEvents(adSession = adSession, adEvents = adEvents)
    }

    /**
     * Only the library error's message is kept, wrapped with OmidSessionFailure.
     */
    private fun createAdSession(
        adSessionConfiguration: AdSessionConfiguration,
        adSessionContext: AdSessionContext
    ): AdSession = runCatching {
        AdSession.createAdSession(adSessionConfiguration, adSessionContext)
    }.getOrElse { error ->
        throw AdException(AdError.OmidSessionFailure, error.message)
    }

    /**
     * As with session creation, the message is carried into an AdException tagged
     * OmidAdEventFailure.
     */
    private fun createAdEvents(adSession: AdSession): AdEvents = runCatching {
        AdEvents.createAdEvents(adSession)
    }.getOrElse { error ->
        throw AdException(AdError.OmidAdEventFailure, error.message)
    }

    /**
     * These overloads act on a caller-supplied session, never read or change activeSession, and
     * return failures to the caller.
     */
    fun registerAdSessionView(adSessionWithEvents: AdSessionWithEvents, view: View): Result<Unit> =
        runCatching {
            adSessionWithEvents.adSession.registerAdView(view)
        }

    fun trackImpression(adSessionWithEvents: AdSessionWithEvents): Result<Unit> =
        runCatching {
            adSessionWithEvents.adEvents.impressionOccurred()
        }

    fun stopSession(adSessionWithEvents: AdSessionWithEvents): Result<Unit> =
        runCatching {
            adSessionWithEvents.adSession.finish()
        }


    private fun createAdSessionContext(
        partner: Partner,
        omidJs: String,
        verificationScripts: List<VerificationScriptResource>
    ): AdSessionContext = runCatching {
        // In the OMID native context factory, the two nulls leave the content URL and the custom
        // reference data unset.
        AdSessionContext.createNativeAdSessionContext(partner, omidJs, verificationScripts, null, null)
    }.getOrElse {
        // The library error is dropped here, so only OmidContextFailure reaches the caller.
        throw AdException(AdError.OmidContextFailure)
    }

    private fun createNativeSessionConfiguration(): AdSessionConfiguration = runCatching {
        // The arguments set a native display creative, impressions counted at begin-to-render and
        // owned by native code, no media events owner, and verification scripts not isolated.
        AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.NATIVE_DISPLAY,
            ImpressionType.BEGIN_TO_RENDER,
            Owner.NATIVE,
            Owner.NONE,
            false
        )
    }.getOrElse {
        throw AdException(AdError.OmidConfigurationFailure)
    }

    /**
     * Shared guard for the no-argument lifecycle methods. A null session and any exception from
     * action both end in a discarded failure, so those methods never throw.
     */
    private fun runOnSession(
        action: (AdSessionWithEvents.NativeDisplayAdSessionWithEvents) -> Unit
    ) {
        runCatching {
            val current = activeSession ?: throw IllegalArgumentException("No active session")
            action(current)
        }
    }
}
