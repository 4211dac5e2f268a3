/*
 * Walks VAST XML once with a pull parser, collecting impression, error and Tracking URLs. Returns
 * a Linear creative when any MediaFile exists, otherwise a Wrapper when there is an ad tag URI.
 */
package io.adn.sdk.internal.data.parser

import android.util.Xml
import io.adn.sdk.internal.domain.model.ad.VastCreative
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

internal class VastParser {

    /** Null when the XML is malformed or has neither a MediaFile nor a VASTAdTagURI. */
    fun parse(xml: String): VastCreative? = runCatching {
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        val tracking = mutableListOf<VastCreative.Tracking>()
        var adTagUri: String? = null
        var mediaFile: String? = null
        fun track(event: String?) {
            // nextText throws when the element has child elements, and runCatching turns that into
            // a null result for the whole parse.
            val url = parser.nextText().trim()
            if (event != null && url.isNotEmpty()) tracking += VastCreative.Tracking(event, url)
        }
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "VASTAdTagURI" -> adTagUri = parser.nextText().trim()
                "MediaFile" -> parser.nextText().trim().let { if (mediaFile == null) mediaFile = it }
                "Impression" -> track("impression")
                "Error" -> track("error")
                "Tracking" -> track(parser.getAttributeValue(null, "event"))
            }
        }
        mediaFile?.let { VastCreative.Linear(it, tracking) } ?: adTagUri?.let { VastCreative.Wrapper(it, tracking) }
    }.getOrNull()
}
