/*
 * Every SDK network call goes through send, which sets a JSON body only when one is given and
 * turns any non-2xx status into AdException(NetworkFailure) carrying the code. Bid and diagnostic
 * posts go to paths under the base URL; download takes an absolute URL and serves creatives and
 * trackers.
 */
package io.adn.sdk.internal.data.api.remote

import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

internal class RemoteDataSource(
    private val httpClient: HttpClient,
    private val json: Json,
    private val externalData: ExternalDataSource,
) {
    /** The `base_url` sdk parameter, read on every call so that it can be set at any time. */
    private val baseUrl get() = externalData.sdkParameters()["base_url"]?.toString() ?: "https://bid.sdk.example"

    suspend fun fetchAd(body: String): BidResponseDto {
        val response = send(HttpMethod.Post, "$baseUrl/bid", body)
        // 204 is a 2xx status, so it passes send's check, and this line turns it into NoFill
        // before an empty body reaches the decoder.
        if (response.status == HttpStatusCode.NoContent) throw AdException(AdError.NoFill)
        // A body that does not decode throws from here to the caller unchanged.
        return json.decodeFromString(response.bodyAsText())
    }

    suspend fun post(path: String, body: String) {
        send(HttpMethod.Post, baseUrl + path, body)
    }

    suspend fun download(url: String): ByteArray = send(HttpMethod.Get, url).bodyAsBytes()

    private suspend fun send(method: HttpMethod, url: String, body: String? = null): HttpResponse =
        httpClient.request(url) {
            this.method = method
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }.also {
            if (!it.status.isSuccess()) throw AdException(AdError.NetworkFailure, "HTTP ${it.status.value}")
        }
}
