/*
 * Lays out a native ad in a vertical stack and handles its impression and click tracking. render
 * builds the views, wires one tap handler for the button and the whole layout, and reports the
 * impression. Measurement is attached to the media view when there is one, else to the layout.
 * Clicks fire click trackers, open the link in the in-app browser or externally, and then fire the
 * post-click trackers.
 */
package io.adn.sdk.internal.ui.nativead

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.getTypedAssetById
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.ExternalLinkNavigator
import io.adn.sdk.publisher.AdnAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

class NativeAdViewModel(
    private val activity: Activity,
    private val ad: NativeAdEntity,
    private val adMedia: NativeMediaViewModel?,
    private val adTracker: AdTracker,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val externalBrowserLauncher: AdnInAppBrowserLauncher,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * Each of these may be null; a null text leaves its TextView empty.
     */
    val title = ad.getTypedAssetById<NativeAdAsset.Title>(1)?.text
    val description = ad.getTypedAssetById<NativeAdAsset.Data>(2)?.value
    val callToAction = ad.getTypedAssetById<NativeAdAsset.Data>(3)?.value

    /** Title, media, description and call to action, one under the other; a tap anywhere is a click. */
    fun render(container: ViewGroup, listener: AdnAdListener?) {
        val context = container.context
        // One handler serves both the button and the layout. The button consumes its own taps, so
        // one tap is one click.
        val onTap = View.OnClickListener {
            onClick()
            listener?.onAdClicked()
        }
        val mediaView = adMedia?.createView(context)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = title })
            mediaView?.let { addView(it) }
            addView(TextView(context).apply { text = description })
            addView(Button(context).apply {
                text = callToAction
                setOnClickListener(onTap)
            })
            setOnClickListener(onTap)
        }
        container.addView(layout)
        // The measurement session watches the media view when there is one, otherwise the whole
        // layout.
        onShown(mediaView ?: layout)
        listener?.onAdImpression()
    }

    fun onShown(view: View) {
        adMedia?.onShown(view)
        // Impression trackers fire on every call; render calls this once per render.
        adTracker.trackImpression(ad.impressionTrackers)
    }

    fun onClick() {
        val link = ad.link
        // Click trackers go first, before navigation, so they fire even when opening the link
        // fails.
        adTracker.trackClick(link.clickTrackers)
        runCatching {
            if (link.openInAppBrowser) externalBrowserLauncher.launch(activity, link.url) else externalLinkNavigator.open(link.url)
        }.onFailure { diagnosticReporter.reportFailure(DiagnosticEventBuilder.AdShow(), it) }
        adTracker.trackClick(link.postClicks)
    }

    fun destroy() {
        // Only the media side is torn down; the layout stays in the container passed to render.
        adMedia?.destroy()
    }
}
