/*
 * Lets publisher code hold an ad object before initialization. Every load and show call reports
 * the same not-initialized message to the listener at once, and destroy does nothing.
 */
package io.adn.sdk.internal.domain.handler

import android.view.ViewGroup
import io.adn.sdk.publisher.AdnAdListener
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * Stands for either ad kind before the SDK is initialized.
 */
class NoOpAdHandler : AdnFullscreenAd, AdnNativeAd {
    override var listener: AdnAdListener? = null
    override var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null

    override fun load(bidPayload: String?) {
        listener?.onAdLoadFailed(NOT_INITIALIZED)
    }

    /**
     * Only a fullscreen listener hears this; any other listener gets no callback.
     */
    override fun show() {
        (listener as? AdnFullscreenAdListener)?.onAdShowFailed(NOT_INITIALIZED)
    }

    /**
     * This reports through onAdLoadFailed, the same path NativeAdHandler.show uses when nothing is
     * loaded.
     */
    override fun show(container: ViewGroup) {
        listener?.onAdLoadFailed(NOT_INITIALIZED)
    }

    override fun destroy() = Unit

    private companion object {
        const val NOT_INITIALIZED = "Sdk is not initialized"
    }
}
