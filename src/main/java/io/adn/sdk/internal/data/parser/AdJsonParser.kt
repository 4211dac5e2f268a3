/*
 * Decodes bid-response and native-ad JSON with the injected Json configuration. Any decoding
 * failure is logged and rethrown as AdJsonParseException, which carries the raw input text.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.AdJsonParseException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class AdJsonParser(
    private val json: Json
) {
    fun parseBidResponse(bidPayload: String?): BidResponseDto {
        // Null or empty input is rejected as BadRequest before decoding, so it is never reported
        // as a parse error.
        if (bidPayload.isNullOrEmpty()) throw AdException(AdError.BadRequest)

        return runCatching {
            // This log call sits inside runCatching, so if it throws, that is also rethrown as
            // AdJsonParseException.
            Logger.internal(TAG, "Bid Response\n$bidPayload")
            json.decodeFromString<BidResponseDto>(bidPayload)
        }.getOrElse { e ->
            Logger.e(TAG, e)
            throw AdJsonParseException(e.message, bidPayload)
        }
    }

    fun parseNativeAdContent(content: String): NativeAdDto = runCatching {
        json.decodeFromString<NativeAdDto>(content)
    }.getOrElse {
        Logger.e(TAG, it)
        throw AdJsonParseException(it.message, content)
    }

    private companion object {
        private const val TAG = "AdJsonParser"
    }
}
