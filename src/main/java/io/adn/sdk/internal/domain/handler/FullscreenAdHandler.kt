/*
 * Implements a fullscreen ad for the publisher. load fetches a bid response and builds the ad on
 * the main thread, then keeps it in the handler. show opens a dialog over the stored ad. Callbacks
 * that only AdnFullscreenAdListener has go through a cast, so a plain AdnAdListener hears only
 * load failures.
 */
package io.adn.sdk.internal.domain.handler

import android.app.Activity
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdDialog
import io.adn.sdk.publisher.AdnAdListener
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FullscreenAdHandler(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
    private val fetchBidResponseUseCase: FetchBidResponseUseCase,
    private val loadFullscreenAdUseCase: LoadFullscreenAdUseCase,
    private val diagnosticReporter: DiagnosticReporter,
) : AdnFullscreenAd {
    override var listener: AdnAdListener? = null
    /**
     * This is recomputed on every read, so a listener swapped in later gets the next callback.
     */
    private val fullscreenListener get() = listener as? AdnFullscreenAdListener
    private var ad: FullscreenAdEntity? = null

    override fun load(bidPayload: String?) {
        MainScope().launch {
            // Any throw from fetching or loading reaches onFailure. The message falls back to the
            // exception's class name when the exception has none.
            runCatching { loadFullscreenAdUseCase(fetchBidResponseUseCase(placement, bidPayload)) }
                .onSuccess {
                    // A successful load replaces any earlier ad, and show uses whichever ad is
                    // stored at that moment.
                    ad = it
                    fullscreenListener?.onAdLoaded()
                }
                .onFailure { listener?.onAdLoadFailed(it.message ?: it.javaClass.simpleName) }
        }
    }

    /**
     * A rewarded ad earns its reward once, when a video scene completes, or at close when it has no video.
     */
    override fun show() {
        // With no loaded ad, only onAdShowFailed with NotLoaded is sent and no dialog opens.
        val ad = ad ?: return run { fullscreenListener?.onAdShowFailed(AdError.NotLoaded.name) }
        // This flag is local to one show call, so each show can earn the reward once.
        var rewarded = false
        val reward = {
            if (placement == AdnAdPlacement.REWARDED && !rewarded) {
                rewarded = true
                fullscreenListener?.onRewardEarned()
            }
        }
        // An ad with no video scene is rewarded in onClosed before onAdClosed. For example, scenes
        // [Image, PromotedAppCard] reward on close, while [Video] rewards only when the video
        // completes.
        FullscreenAdDialog(
            activity = activity,
            viewModel = sdkComponents().createFullscreenAdViewModel(activity, ad, diagnosticReporter),
            listener = fullscreenListener,
            onVideoComplete = reward,
            onClosed = {
                if (ad.scenes.none { it is FullscreenAdScene.Video }) reward()
                fullscreenListener?.onAdClosed()
            },
        ).show()
    }
}
