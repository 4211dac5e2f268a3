/*
 * Drives ExampleActivity under Robolectric against a local ad server. It waits until the rewarded
 * dialog holds a video and the native container has a view, then plays the video through its
 * quartiles, completes it, taps both ads and closes the dialog. Everything runs on the main
 * looper, so each wait idles it until the SDK's posted work has run.
 */
package example

import adserver.AdServer
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import io.adn.sdk.idleMainUntil
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdDialog
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part for the example: the ad server stand-in, the activity under Robolectric, and a
 * user who watches the rewarded video, taps both ads and closes the rewarded one.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {

    /**
     * Depth-first search that returns the first VideoView in child order, or null when the tree
     * has none.
     */
    private fun View.videoView(): VideoView? = this as? VideoView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).videoView() } }

    @Test
    fun run() {
        val server = AdServer().start()
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, Intent().putExtra("base_url", server.baseUrl))
            .setup().get()
        val native = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        idleMainUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.videoView() != null && native.childCount > 0 }
        val dialog = ShadowDialog.getLatestDialog() as FullscreenAdDialog
        val video = dialog.window!!.decorView.videoView()!!

        println("runner: the video plays to its end")
        shadowOf(video).setDuration(4000)
        // With the duration at 4000 ms, the positions 0, 1000, 2000 and 3000 are exactly 0, 0.25,
        // 0.5 and 0.75 of it. Idling 300 ms after each seek lets timed main-looper work observe
        // that position.
        listOf(0, 1000, 2000, 3000).forEach {
            video.seekTo(it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        shadowOf(video).onCompletionListener.onCompletion(null)
        println("runner: tap the rewarded ad, then the native ad")
        idleMainUntil { dialog.clickCurrentScene() == true }
        native.getChildAt(0).performClick()
        println("runner: close the rewarded ad")
        dialog.close()
        server.stop()
    }
}
