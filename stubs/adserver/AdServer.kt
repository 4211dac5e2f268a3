// A plain stand-in for the ad server, loopback only, for tests and the example: it answers bids,
// serves placeholder files and records every request.
package adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Collections
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class AdServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun start(): AdServer = apply {
        server.createContext("/", ::handle)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) = exchange.use {
        val path = it.requestURI.path
        val request = it.requestBody.readBytes().decodeToString()
        "${it.requestMethod} ${it.requestURI} $request".trim().let { line -> requests += line; println("AdServer: $line") }
        val (type, body) = when {
            path == "/bid" && it.requestMethod == "POST" ->
                "application/json" to bid(Json.parseToJsonElement(request).jsonObject["placement"]?.jsonPrimitive?.content)
            path == "/vast" -> "application/xml" to vast().toByteArray()
            path.startsWith("/files/") && path.endsWith(".png") -> "image/png" to PNG
            path.startsWith("/files/") && path.endsWith(".mp4") -> "video/mp4" to "placeholder video".toByteArray()
            path.startsWith("/track/") || path == "/diagnostics" -> "" to ByteArray(0)
            else -> "" to null
        }
        when {
            body == null -> it.sendResponseHeaders(404, -1)
            body.isEmpty() -> it.sendResponseHeaders(204, -1)
            else -> {
                it.responseHeaders.add("Content-Type", type)
                it.sendResponseHeaders(200, body.size.toLong())
                it.responseBody.write(body)
            }
        }
    }

    /** An unknown placement gets an empty body, that is 204: no fill. */
    private fun bid(placement: String?): ByteArray {
        val b = baseUrl
        val adm = when (placement) {
            "native" -> """{"assets":[{"id":1,"title":{"text":"Example App"}},{"id":2,"data":{"value":"An example app to install"}},""" +
                """{"id":3,"data":{"value":"Install"}},{"id":4,"img":{"url":"$b/files/image.png","aspectratio":"1.5"}}],""" +
                """"link":{"url":"https://example.com/app","clicktrackers":["$b/track/click"]},"imptrackers":["$b/track/imp"],""" +
                """"eventtrackers":[{"event":500,"method":1,"url":"$b/track/postclick"}],"ext":{"openinappbrowser":true}}"""
            "interstitial", "rewarded" -> vast()
            else -> return ByteArray(0)
        }
        val fullscreen = if (placement == "native") "" else
            """"scenes":[{"type":"image","url":"$b/files/image.png"},{"type":"app_card","url":"$b/files/icon.png",""" +
                """"title":"Example App","cta":"Install"}],"link":{"url":"https://example.com/app","clicktrackers":["$b/track/click"]},""" +
                """"imptrackers":["$b/track/imp"],"""
        return ("""{"adm":${JsonPrimitive(adm)},$fullscreen"ext":{"crid":"creative-1","cid":"campaign-1",""" +
            """"price":1.25,"bundle":"com.example.app"}}""").toByteArray()
    }

    private fun vast(b: String = baseUrl) = """<VAST version="3.0"><Ad id="1"><InLine><AdSystem>AdServer</AdSystem><AdTitle>Example</AdTitle>""" +
        "<Impression>$b/track/impression?asset=[ASSETURI]</Impression><Error>$b/track/error?code=[ERRORCODE]</Error>" +
        "<Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>" +
        listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
            .joinToString("") { e -> """<Tracking event="$e">$b/track/$e?asset=[ASSETURI]</Tracking>""" } +
        """</TrackingEvents><MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360">""" +
        "$b/files/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"

    private companion object {
        /** A 16x16 solid-colour PNG: an RGB header and one deflated block of rows, each with filter byte 0. */
        val PNG: ByteArray by lazy {
            fun chunk(type: String, data: ByteArray): ByteArray {
                val crc = CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt()
                return ByteBuffer.allocate(12 + data.size).putInt(data.size).put(type.toByteArray()).put(data).putInt(crc).array()
            }
            val header = ByteBuffer.allocate(13).putInt(16).putInt(16).put(byteArrayOf(8, 2, 0, 0, 0)).array()
            val rgb = byteArrayOf(0x33, 0x99.toByte(), 0xFF.toByte())
            val rows = ByteArray(16 * 49) { i -> if (i % 49 == 0) 0 else rgb[(i % 49 - 1) % 3] }
            val data = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(rows) } }.toByteArray()
            byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10) +
                chunk("IHDR", header) + chunk("IDAT", data) + chunk("IEND", ByteArray(0))
        }
    }
}
