// Stand-in for the OM SDK's media events: each event is recorded on its session.
package com.iab.omid.library.voodooio.adsession.media

import com.iab.omid.library.voodooio.adsession.AdSession

class MediaEvents private constructor(private val adSession: AdSession) {
    /**
     * Ignores duration and volume, which the OM SDK reports with the event.
     */
    fun start(duration: Float, mediaPlayerVolume: Float) = record("start")

    fun firstQuartile() = record("firstQuartile")

    fun midpoint() = record("midpoint")

    fun thirdQuartile() = record("thirdQuartile")

    fun complete() = record("complete")

    private fun record(event: String) {
        adSession.checkRunning()
        adSession.mediaEvents += event
    }

    companion object {
        fun createMediaEvents(adSession: AdSession) = MediaEvents(adSession)
    }
}
