/*
 * Holds privacy flags that any thread can read, plus advertising identifiers and how they map to
 * an authorization code.
 */
package io.adn.sdk.internal.domain.model.privacy

class PrivacyInfo {
    @Volatile
    var hasUserConsent = false

    @Volatile
    var doNotSell = false

    /**
     * Data may be used only when consent is given and do-not-sell is off.
     */
    fun canUseData() = hasUserConsent && !doNotSell
}

data class AdvertisingInfo(
    val advertisingId: String?,
    val limitAdTrackingEnabled: Boolean?,
    val appSetId: String?,
    val appSetIdScope: Int?,
)

/**
 * 0 without advertising info, 2 with limit-ad-tracking on, 3 with it off.
 */
fun AdvertisingInfo?.authorizationStatus(): Int = when {
    this?.limitAdTrackingEnabled == null -> 0
    limitAdTrackingEnabled -> 2
    else -> 3
}
