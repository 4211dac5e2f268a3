/*
 * Defines the publisher-facing API: placements, initialization status and callbacks, mediation
 * types, ad info, listeners and the ad interfaces. Fullscreen and native ads share AdnAd's
 * listener and load. They add show, plus destroy and an in-app browser launcher for native ads.
 * The fullscreen and native listener interfaces extend AdnAdListener with their own lifecycle
 * events.
 */
package io.adn.sdk.publisher

import android.view.ViewGroup
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * The placement is passed to bid token building and bid fetching.
 */
enum class AdnAdPlacement { INTERSTITIAL, REWARDED, NATIVE }

enum class AdnInitializationStatus { NOT_INITIALIZED, INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE }

fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}

/**
 * Errors travel inside the token.
 */
fun interface AdnBidTokenCallback {
    fun onBidToken(bidToken: String)
}

enum class AdnMediationType { DIRECT, ADMOB, APPLOVIN, IRONSOURCE, OTHER }

data class AdnAdInfo(
    val creativeId: String?,
    val creativeType: String?,
    val campaignId: String?,
    val price: Double?,
    val appPackage: String?,
)

interface AdnAdListener {
    fun onAdLoadFailed(message: String)
    fun onAdClicked()
    fun onAdImpression()
}

/**
 * AdnFullscreenAdDialog calls onAdImpression on show and onAdClicked on each tap.
 */
interface AdnFullscreenAdListener : AdnAdListener {
    fun onAdLoaded()
    fun onAdShowFailed(message: String)
    fun onAdClosed()
    fun onRewardEarned()
}

interface AdnNativeAdListener : AdnAdListener {
    /**
     * Native loading reports an AdnAdInfo; its fields are all nullable.
     */
    fun onAdLoaded(adInfo: AdnAdInfo)
}

interface AdnAd {
    var listener: AdnAdListener?
    fun load(bidPayload: String? = null)
}

interface AdnFullscreenAd : AdnAd {
    fun show()
}

interface AdnNativeAd : AdnAd {
    var inAppBrowserLauncher: AdnInAppBrowserLauncher?
    fun show(container: ViewGroup)
    /**
     * NativeAdViewModel.destroy stops media polling and the measurement session; it does not
     * remove views from the container.
     */
    fun destroy()
}
