// Stand-in for the OM SDK's ad sessions: they keep what happened (start, impressions, media events)
// for tests to read instead of running verification scripts.
package com.iab.omid.library.voodooio.adsession

import android.view.View
import com.iab.omid.library.voodooio.Omid
import java.net.URL

/**
 * Only two of the OM SDK's creative types.
 */
enum class CreativeType { NATIVE_DISPLAY, VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER }

/**
 * The OM SDK's Owner also has JAVASCRIPT.
 */
enum class Owner { NATIVE, NONE }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(
    val vendorKey: String,
    val resourceUrl: URL,
    val verificationParameters: String,
) {
    companion object {
        fun createVerificationScriptResourceWithParameters(vendorKey: String, resourceUrl: URL, verificationParameters: String) =
            VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)
    }
}

class AdSessionConfiguration private constructor(val creativeType: CreativeType, val mediaEventsOwner: Owner) {
    companion object {
        /**
         * Ignores the impression type, impression owner and script isolation flag, which the OM
         * SDK keeps in the configuration.
         */
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration(creativeType, mediaEventsOwner)
    }
}

class AdSessionContext private constructor(val verificationScripts: List<VerificationScriptResource>) {
    companion object {
        /**
         * Ignores the partner, content URL and reference data, which the OM SDK keeps in the
         * context.
         */
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJsScriptContent: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ): AdSessionContext {
            require(omidJsScriptContent.isNotBlank()) { "OM SDK JS is blank" }
            return AdSessionContext(verificationScriptResources)
        }
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    var isStarted = false
        private set
    var isFinished = false
        private set
    var adView: View? = null
        private set
    var impressions = 0
        internal set
    val mediaEvents = mutableListOf<String>()

    fun start() {
        isStarted = true
    }

    fun registerAdView(view: View?) {
        adView = view
    }

    fun finish() {
        isFinished = true
    }

    internal fun checkRunning() = check(isStarted && !isFinished) { "AdSession not started or finished" }

    companion object {
        val sessions = mutableListOf<AdSession>()

        fun createAdSession(adSessionConfiguration: AdSessionConfiguration, adSessionContext: AdSessionContext): AdSession {
            check(Omid.isActive) { "Method called before OM SDK activation" }
            return AdSession(adSessionConfiguration, adSessionContext).also { sessions += it }
        }
    }
}

class AdEvents private constructor(private val adSession: AdSession) {
    fun impressionOccurred() {
        adSession.checkRunning()
        if (adSession.impressions == 0) adSession.impressions++
    }

    fun loaded() = check(!adSession.isFinished) { "AdSession finished" }

    companion object {
        fun createAdEvents(adSession: AdSession) = AdEvents(adSession)
    }
}
