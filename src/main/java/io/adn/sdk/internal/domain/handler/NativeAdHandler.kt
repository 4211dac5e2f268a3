/*
 * Implements a native ad for the publisher. load fetches a bid response for the NATIVE placement,
 * parses it into native metadata and downloads the assets. It then gives public ad info to a
 * native listener. show renders the stored ad into a container through a view model, and destroy
 * releases that view model.
 */
package io.adn.sdk.internal.domain.handler

import android.app.Activity
import android.view.ViewGroup
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdListener
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NativeAdHandler(
    private val activity: Activity,
    private val fetchBidResponseUseCase: FetchBidResponseUseCase,
    private val loadNativeAdMetadataUseCase: LoadNativeAdMetadataUseCase,
    private val loadNativeAdUseCase: LoadNativeAdAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
) : AdnNativeAd {
    override var listener: AdnAdListener? = null
    override var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    private var ad: NativeAdEntity? = null
    private var viewModel: NativeAdViewModel? = null

    override fun load(bidPayload: String?) {
        MainScope().launch {
            runCatching {
                // The three steps run in sequence on one coroutine. A throw in any step skips the
                // later ones and reports its message, or the exception's class name when it has
                // none.
                loadNativeAdUseCase(loadNativeAdMetadataUseCase(fetchBidResponseUseCase(AdnAdPlacement.NATIVE, bidPayload)))
            }.onSuccess {
                // A later successful load replaces the stored ad but leaves any view model already
                // rendered as it is.
                ad = it
                (listener as? AdnNativeAdListener)?.onAdLoaded(it.toPublicAdInfo())
            }.onFailure { listener?.onAdLoadFailed(it.message ?: it.javaClass.simpleName) }
        }
    }

    /**
     * Without the publisher's launcher, links open outside the app.
     */
    override fun show(container: ViewGroup) {
        // With no loaded ad, NotLoaded is reported through onAdLoadFailed and nothing is rendered.
        val ad = ad ?: return run { listener?.onAdLoadFailed(AdError.NotLoaded.name) }
        // The fallback launcher makes a new ExternalLinkNavigatorImpl on this handler's activity
        // for each link it opens.
        val launcher = inAppBrowserLauncher ?: AdnInAppBrowserLauncher { _, url -> ExternalLinkNavigatorImpl(activity).open(url) }
        // Only the latest view model is kept, so destroy reaches the one from the most recent
        // show.
        viewModel = sdkComponents().createNativeAdViewModel(activity, ad, launcher, diagnosticReporter)
            .also { it.render(container, listener) }
    }

    override fun destroy() {
        // Before the first show this does nothing. The stored ad is kept, so show can still be
        // called afterwards.
        viewModel?.destroy()
    }
}
