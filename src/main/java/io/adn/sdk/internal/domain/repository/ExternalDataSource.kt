/*
 * Settings the publisher passes to the SDK: privacy, publisher signals, test mode, muting,
 * mediation type and free-form SDK parameters, each with a setter and a reader. One object serves
 * the whole process.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.publisher.AdnMediationType

interface ExternalDataSource {
    val privacyInfo: PrivacyInfo
    val publisherSignalsJson: String?
    fun publisherSignalsMap(): Map<String, Any?>?
    fun setPublisherSignalsJson(json: String)
    fun setPublisherSignals(signals: Map<String, Any>)
    fun setTestMode(testMode: Boolean)
    fun isTestMode(): Boolean
    fun setAdsMuted(muted: Boolean)
    fun isAdsMuted(): Boolean
    fun setMediationType(mediationType: AdnMediationType)
    fun mediationType(): AdnMediationType?
    fun setSdkParameter(key: String, value: Any)
    fun sdkParameters(): Map<String, Any>

    /**
     * Every setting as one JSON string.
     */
    fun logExternalData(): String?
}
