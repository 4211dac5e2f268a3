package example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAdListener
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
        SdkManager.getFullscreenAdInstance(AdnAdPlacement.REWARDED, this, PrintingListener("rewarded")).run {
            listener = PrintingListener("rewarded") { show() }
            load()
        }
        SdkManager.getNativeAdInstance(this, PrintingListener("native"), null).run {
            listener = PrintingListener("native") { show(container) }
            load()
        }
    }

    private class PrintingListener(private val ad: String, private val onLoaded: () -> Unit = {}) :
        AdnFullscreenAdListener, AdnNativeAdListener {
        private fun print(call: String) = println("$ad ad: $call")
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
