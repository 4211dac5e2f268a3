/*
 * Renders a native ad's image or video media and drives OM SDK measurement for it. createView
 * builds the view, onShown starts the measurement session on that view and tracks the impression,
 * and destroy stops the session. The video variant also polls playback every 250 ms on its own
 * scope. It forwards each tracker event to measurement and ends polling on completion.
 * pollProgress is shared with the fullscreen dialog.
 */
package io.adn.sdk.internal.ui.nativead

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.thirdparty.omsdk.NativeDisplayAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

sealed class NativeMediaViewModel {
    abstract fun createView(context: Context): View

    /** [view] is the one createView made. */
    abstract fun onShown(view: View)

    abstract fun destroy()
}

class NativeImageMediaViewModel internal constructor(
    private val adMedia: NativeAdAsset.Media.Image,
    private val adMeasurementController: NativeDisplayAdMeasurementController,
) : NativeMediaViewModel() {
    override fun createView(context: Context): View = ImageView(context).apply {
        adjustViewBounds = true
        // BitmapFactory.decodeFile returns null for an unreadable file, leaving the ImageView
        // blank.
        setImageBitmap(BitmapFactory.decodeFile(adMedia.cacheMetadata.file.path))
    }

    override fun onShown(view: View) {
        // If session creation fails, the provider silently drops the impression.
        adMeasurementController.startSession(view)
        adMeasurementController.trackImpression()
    }

    override fun destroy() = adMeasurementController.stopSession()
}

class NativeVideoMediaViewModel internal constructor(
    private val adMedia: NativeAdAsset.Media.Video,
    private val tracker: AdVideoTracker,
    private val videoAdMeasurementController: VideoAdMeasurementController,
) : NativeMediaViewModel() {
    private val scope = MainScope()

    override fun createView(context: Context): View = VideoView(context).apply {
        // Native video always plays muted.
        setOnPreparedListener { it.setVolume(0f, 0f) }
        setOnCompletionListener { onComplete() }
        setVideoPath(adMedia.cacheMetadata.file.path)
        start()
    }

    override fun onShown(view: View) {
        // Duration is read from the cached file each time, 0f if it can't be read.
        videoAdMeasurementController.startSession(view, durationSeconds())
        videoAdMeasurementController.trackImpression()
        // The cast relies on view being the VideoView from createView. The job is not kept,
        // because cancelling the scope stops it.
        scope.pollProgress(view as VideoView, ::onProgress)
    }

    internal fun onProgress(positionMs: Int, durationMs: Int) =
        tracker.onProgress(positionMs, durationMs).forEach(videoAdMeasurementController::trackVideoEvent)

    internal fun onComplete() {
        // A cancelled MainScope cannot launch again, so a later onShown on this instance would not
        // poll.
        scope.cancel()
        tracker.onComplete()
        // The tracker's onComplete returns no events, so completion is sent to measurement
        // explicitly.
        videoAdMeasurementController.trackVideoEvent("complete")
    }

    override fun destroy() {
        scope.cancel()
        videoAdMeasurementController.stopSession()
    }

    private fun durationSeconds() = runCatching {
        MediaMetadataRetriever().run {
            setDataSource(adMedia.cacheMetadata.file.path)
            val ms = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            release()
            // Metadata gives milliseconds as text; for example, "15000" becomes 15.0 seconds. A
            // null value makes the !! throw, which getOrDefault turns into 0f.
            ms!!.toFloat() / 1000
        }
    }.getOrDefault(0f)
}

/** Passes the playing video's position and duration on every 250 ms, until the scope or the job is cancelled. */
internal fun CoroutineScope.pollProgress(video: VideoView, onProgress: (Int, Int) -> Unit) = launch {
    // Loops until cancelled; a paused or not-yet-started video is polled but reports nothing.
    while (true) {
        delay(250)
        // For example, a 10-second video that plays through gets about 40 callbacks.
        if (video.isPlaying) onProgress(video.currentPosition, video.duration)
    }
}
