/*
 * Builds a Base64-encoded JSON error payload for a bid token from an AdError, a Throwable or a
 * plain message, and returns a fixed precomputed Base64 string if building or encoding throws.
 */
package io.adn.sdk.internal.data.utils

import io.adn.sdk.internal.common.utils.toBase64
import io.adn.sdk.internal.domain.error.AdError

import org.json.JSONObject

private const val TOKEN_ERROR = "token_error"

private const val UNKNOWN_ERROR_BASE_64 = "eyJ0b2tlbl9lcnJvciI6ICJ1bmtnb25lIGVycm9yIn0="

internal fun bidTokenError(error: AdError): String = bidTokenError(error.toString())

internal fun bidTokenError(error: Throwable): String = bidTokenError(error.message ?: "Unknown error")

internal fun bidTokenError(error: String): String = runCatching {
    JSONObject().apply {
        put("sdk_version", "4.25.2")
        put(TOKEN_ERROR, error)
    }.toBase64()
}.getOrDefault(UNKNOWN_ERROR_BASE_64)
