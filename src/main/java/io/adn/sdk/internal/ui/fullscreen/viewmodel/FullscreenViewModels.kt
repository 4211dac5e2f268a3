/*
 * Provides the view models behind the fullscreen dialog: one per scene type plus one for the ad as
 * a whole. Each scene view model prepares its assets through the scene use case and answers null
 * on failure after reporting it, which the dialog treats as a skip. The video variant forwards
 * playback to its tracker. FullscreenAdViewModel fires impression trackers on show and click
 * trackers on tap before opening the ad's link.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.ExternalLinkNavigator
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import kotlinx.coroutines.CancellationException

sealed class FullscreenSceneViewModel(
    private val prepareSceneAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
) {
    abstract val scene: FullscreenAdScene

    /**
     * Assets are prepared on every call; nothing is cached here.
     */
    suspend fun prepare(): List<LoadedFile>? = runCatching { prepareSceneAssetsUseCase(scene) }
        .onFailure {
            // Cancellation is rethrown so a dismissed dialog stops the coroutine instead of
            // reporting it and skipping to the next scene.
            if (it is CancellationException) throw it
            // Any other failure is reported as AdShow, and getOrNull turns it into null.
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.AdShow(), it)
        }.getOrNull()
}

class FullscreenHtmlSceneViewModel(
    override val scene: FullscreenAdScene.Html,
    prepareSceneAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    diagnosticReporter: DiagnosticReporter,
) : FullscreenSceneViewModel(prepareSceneAssetsUseCase, diagnosticReporter)

class FullscreenImageSceneViewModel(
    override val scene: FullscreenAdScene.Image,
    prepareSceneAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    diagnosticReporter: DiagnosticReporter,
) : FullscreenSceneViewModel(prepareSceneAssetsUseCase, diagnosticReporter)

class FullscreenPromotedAppCardViewModel(
    override val scene: FullscreenAdScene.PromotedAppCard,
    prepareSceneAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    diagnosticReporter: DiagnosticReporter,
) : FullscreenSceneViewModel(prepareSceneAssetsUseCase, diagnosticReporter)

class FullscreenVideoSceneViewModel(
    override val scene: FullscreenAdScene.Video,
    prepareSceneAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    val tracker: AdVideoTracker,
    diagnosticReporter: DiagnosticReporter,
) : FullscreenSceneViewModel(prepareSceneAssetsUseCase, diagnosticReporter) {
    /**
     * Returns the events this position has just reached, as the tracker decides.
     */
    fun onProgress(positionMs: Int, durationMs: Int) = tracker.onProgress(positionMs, durationMs)

    fun onComplete() = tracker.onComplete()
}

class FullscreenAdViewModel(
    private val ad: FullscreenAdEntity,
    val sceneViewModels: List<FullscreenSceneViewModel>,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
    private val adTracker: AdTracker,
) {
    fun onShown() = adTracker.trackImpression(ad.impressionTrackers)

    fun onClick() {
        // Without a link a click does nothing here, although the dialog still tells the listener
        // about the click.
        val link = ad.link ?: return
        adTracker.trackClick(link.clickTrackers)
        // An error opening the link is reported, not thrown, so the dialog's listener callback
        // still runs.
        runCatching { externalLinkNavigator.open(link.url) }
            .onFailure { diagnosticReporter.reportFailure(DiagnosticEventBuilder.AdShow(), it) }
    }
}
