/*
 * AdException carries one of these error kinds. When no message is given, the kind's name is used,
 * so AdException(AdError.NoFill).message is NoFill.
 */
package io.adn.sdk.internal.domain.error

enum class AdError {
    BadRequest,
    OmidSessionFailure,
    OmidAdEventFailure,
    OmidContextFailure,
    OmidConfigurationFailure,
    ProtoFieldConversionError,
    NotInitialized,
    NetworkFailure,
    NoFill,
    VastFailure,
    NotLoaded,
}

class AdException(val error: AdError, message: String? = null) : Exception(message ?: error.name)

class AdJsonParseException(message: String?, val payload: String) : Exception(message)
