/*
 * Presents a fullscreen ad as a full-screen dialog that plays its scenes in order inside one
 * frame, with a Close button on top. Each scene's files are prepared on a main-thread coroutine
 * scope before its view replaces the previous one. A failed preparation moves on to the next
 * scene. Video scenes advance on completion and report playback progress to their view model.
 * Dismissal cancels the scope and calls onClosed.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenPromotedAppCardViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.nativead.pollProgress
import io.adn.sdk.publisher.AdnFullscreenAdListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Shows the ad's scenes one after another; a scene whose files can't be prepared is skipped. */
internal class FullscreenAdDialog(
    activity: Activity,
    private val viewModel: FullscreenAdViewModel,
    private val listener: AdnFullscreenAdListener?,
    private val onVideoComplete: () -> Unit,
    private val onClosed: () -> Unit,
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /**
     * Main-thread scope shared by scene preparation and progress polling; onStop cancels it.
     */
    private val scope = MainScope()
    private val sceneFrame = FrameLayout(context)
    private val closeButton = Button(context).apply {
        text = "Close"
        // dismiss leads to onStop, which is where cleanup and onClosed happen.
        setOnClickListener { dismiss() }
    }
    /**
     * Updated only once a scene's files are ready, so completeVideo and videoProgress index the
     * scene actually on screen.
     */
    private var sceneIndex = 0
    /**
     * Last view marked tappable for the current scene; reset to null per scene, so an HTML scene
     * leaves clickCurrentScene doing nothing.
     */
    private var clickableView: View? = null
    private var progressJob: Job? = null

    init {
        setContentView(FrameLayout(context).apply {
            addView(sceneFrame)
            addView(closeButton, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        })
    }

    override fun show() {
        // super.show comes first so the dialog is visible before the impression is tracked and
        // reported to the listener.
        super.show()
        viewModel.onShown()
        listener?.onAdImpression()
        showScene(0)
    }

    // Called once by every dismissal (Close, back key).
    override fun onStop() {
        super.onStop()
        // Cancelling stops any pending prepare and the progress polling; nothing launched
        // afterwards runs.
        scope.cancel()
        onClosed()
    }

    internal fun completeVideo() {
        // Polling stops before the scene advances, so no progress is reported for the finished
        // video.
        progressJob?.cancel()
        (viewModel.sceneViewModels[sceneIndex] as FullscreenVideoSceneViewModel).onComplete()
        onVideoComplete()
        // Past the last scene, showScene returns and the finished video stays on screen until
        // Close. For example, with scenes [Video, Image] this shows the image; with [Video] alone
        // nothing changes.
        showScene(sceneIndex + 1)
    }

    internal fun videoProgress(positionMs: Int, durationMs: Int) =
        (viewModel.sceneViewModels[sceneIndex] as FullscreenVideoSceneViewModel).onProgress(positionMs, durationMs)

    internal fun clickCurrentScene() = clickableView?.performClick()

    /**
     * Goes through the Close button so this takes the same dismiss path as a user tap.
     */
    internal fun close() = closeButton.performClick()

    private fun click() {
        viewModel.onClick()
        listener?.onAdClicked()
    }

    private fun View.tappable() = apply {
        // A tap counts as an ad click: view model tracking first, then the listener.
        setOnClickListener { click() }
        clickableView = this
    }

    private fun showScene(index: Int) {
        // An index past the end ends the sequence without showing anything new.
        val sceneViewModel = viewModel.sceneViewModels.getOrNull(index) ?: return
        scope.launch {
            // A null result skips to the next index. For example, if scene 0 fails and scene 1
            // prepares, sceneIndex becomes 1; if every scene fails, the frame stays empty.
            val files = sceneViewModel.prepare() ?: return@launch showScene(index + 1)
            // Only the first prepared file is used; path is null when the list is empty.
            val path = files.firstOrNull()?.file?.path
            sceneIndex = index
            clickableView = null
            val view = when (sceneViewModel) {
                is FullscreenHtmlSceneViewModel -> WebView(context).apply {
                    webViewClient = object : WebViewClient() {
                        @Suppress("OVERRIDE_DEPRECATION") // the String form also works below API 24
                        override fun shouldOverrideUrlLoading(view: WebView, url: String) = true.also { click() }
                    }
                    // The markup comes from the scene itself, not from the prepared files.
                    loadDataWithBaseURL(null, sceneViewModel.scene.html, "text/html", "UTF-8", null)
                }
                is FullscreenImageSceneViewModel -> ImageView(context).apply { setImageBitmap(BitmapFactory.decodeFile(path)) }.tappable()
                is FullscreenVideoSceneViewModel -> VideoView(context).apply {
                    // The volume is only lowered when external data says ads are muted; otherwise
                    // the default is kept.
                    setOnPreparedListener { if (externalData().isAdsMuted()) it.setVolume(0f, 0f) }
                    setOnCompletionListener { completeVideo() }
                    setVideoPath(path)
                    start()
                    // Replaces the previous video's job reference; completeVideo cancels through
                    // it.
                    progressJob = scope.pollProgress(this, ::videoProgress)
                }
                is FullscreenPromotedAppCardViewModel -> LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    addView(ImageView(context).apply { setImageBitmap(BitmapFactory.decodeFile(path)) })
                    addView(TextView(context).apply { text = sceneViewModel.scene.title })
                    addView(Button(context).apply { text = sceneViewModel.scene.callToAction }.tappable())
                }
            }
            // The old view is removed only after the new one is built, so the previous scene stays
            // visible while the next one prepares.
            sceneFrame.removeAllViews()
            sceneFrame.addView(view, MATCH_PARENT, MATCH_PARENT)
        }
    }
}
