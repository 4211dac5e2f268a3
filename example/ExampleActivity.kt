/*
 * Runs the whole publisher flow in onCreate. The base_url extra, when present, is stored as an SDK
 * parameter before initialization, the rewarded bid token and the two ad instances are started.
 * Each ad gets a PrintingListener whose load callback shows that same ad, so showing waits for
 * loading and needs no other coordination.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener

/**
 * A publisher's screen: initializes the SDK, prints a bid token, then loads and shows a rewarded ad
 * and a native ad, printing every listener call.
 */
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).also(::setContentView)
        intent.getStringExtra("base_url")?.let { SdkManager.setSdkParameter("base_url", it) }
        SdkManager.initialize(this) { println("initialization: $it") }
        SdkManager.getBidToken(AdnAdPlacement.REWARDED) { println("bid token: $it") }
        // Declared before it is assigned so that the listener's lambda can refer to the instance.
        // The lambda only runs from a load callback, after the assignment has happened.
        lateinit var rewarded: AdnFullscreenAd
        rewarded = SdkManager.getFullscreenAdInstance(AdnAdPlacement.REWARDED, this, PrintingListener("rewarded") { rewarded.show() })
        rewarded.load()
        lateinit var native: AdnNativeAd
        native = SdkManager.getNativeAdInstance(this, PrintingListener("native") { native.show(container) }, null)
        native.load()
    }

    private class PrintingListener(private val ad: String, private val onLoaded: () -> Unit) :
        AdnFullscreenAdListener, AdnNativeAdListener {
        private fun print(call: String) = println("$ad ad: $call")
        /**
         * Both load overloads call onLoaded, so one class serves both the fullscreen and the
         * native listener interface.
         */
        override fun onAdLoaded() = print("loaded").also { onLoaded() }
        override fun onAdLoaded(adInfo: AdnAdInfo) = print("loaded $adInfo").also { onLoaded() }
        override fun onAdLoadFailed(message: String) = print("load failed: $message")
        override fun onAdShowFailed(message: String) = print("show failed: $message")
        override fun onAdImpression() = print("impression")
        override fun onAdClicked() = print("clicked")
        override fun onAdClosed() = print("closed")
        override fun onRewardEarned() = print("reward earned")
    }
}
