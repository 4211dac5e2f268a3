/*
 * Process-wide facade that forwards publisher calls to one shared SdkInitializer and to one
 * ExternalDataSource, created when the object is first used. Initialization state decides which ad
 * objects callers get: real ads are built from the components only after INITIALIZED_SUCCESS, and
 * otherwise an inert NoOpAdHandler is returned. Signals, privacy flags, test mode, mute and
 * mediation settings go straight into the external data source, and none of these setters checks
 * initialization state.
 */
package io.adn.sdk.internal.domain.management

import android.app.Activity
import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.internal.domain.handler.BidTokenHandler
import io.adn.sdk.internal.domain.handler.NoOpAdHandler
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

object SdkManager {

    private val externalData: ExternalDataSource = externalData()

    private val sdkInitializer = SdkInitializer()

    private const val TAG = "AdnSdkManager"

    fun initialize(context: Context, initializationCallback: AdnInitializationCallback) {
        sdkInitializer.initialize(context, initializationCallback)
    }

    fun isInitialized() = sdkInitializer.isInitialized()

    fun getBidToken(placement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        // A new handler is built for each request and is given the shared initializer.
        BidTokenHandler(placement, callback, sdkInitializer).invoke()
    }

    fun setPublisherSignals(jsonString: String) = externalData.setPublisherSignalsJson(jsonString)

    fun setPublisherSignals(params: Map<String, Any>) = externalData.setPublisherSignals(params)

    fun logSdkDebugInfo(): String? = externalData.logExternalData()

    fun getFullscreenAdInstance(
        adPlacement: AdnAdPlacement,
        activity: Activity,
        listener: AdnFullscreenAdListener
    ): AdnFullscreenAd =
        (if (isInitialized()) sdkComponents().createFullscreenAd(activity, adPlacement) else NoOpAdHandler()).apply {
            this.listener = listener
        }

    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
        inAppBrowserLauncher: AdnInAppBrowserLauncher?
    ): AdnNativeAd =
        (if (isInitialized()) sdkComponents().createNativeAd(activity) else NoOpAdHandler()).apply {
            this.listener = listener
            this.inAppBrowserLauncher = inAppBrowserLauncher
        }

    fun setIsVerbose(isVerbose: Boolean) = Logger.setVerbose(isVerbose)

    fun setTestMode(testing: Boolean) = externalData.setTestMode(testing)

    fun setAdsMuted(muted: Boolean) = externalData.setAdsMuted(muted)

    fun setHasUserConsent(hasUserConsent: Boolean) {
        // Writes the field on the shared privacy info object directly, with no initialization
        // check.
        externalData.privacyInfo.hasUserConsent = hasUserConsent
    }

    fun setDoNotSell(doNotSell: Boolean) {
        externalData.privacyInfo.doNotSell = doNotSell
    }

    fun setMediationType(mediationType: AdnMediationType) = externalData.setMediationType(mediationType)

    fun setSdkParameter(key: String, value: Any) = externalData.setSdkParameter(key, value)

    fun sdkVersion() = "4.25.2"

}
