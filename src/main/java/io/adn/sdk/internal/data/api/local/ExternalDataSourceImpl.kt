/*
 * Keeps the publisher's settings in memory only, so they start empty on each process launch;
 * request building and RemoteDataSource read them back through the getters. Every setting is its
 * own volatile field or a concurrent map, so a later read sees a write made from any thread, but
 * nothing locks several settings together.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.adn.sdk.publisher.AdnMediationType
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/** The publisher's settings, one instance per process. */
internal object ExternalDataSourceImpl : ExternalDataSource {
    override val privacyInfo = PrivacyInfo()

    @Volatile
    private var signalsJson: String? = null

    @Volatile
    private var signalsMap: Map<String, Any>? = null

    @Volatile
    private var testMode = false

    @Volatile
    private var adsMuted = false

    @Volatile
    private var mediation: AdnMediationType? = null

    private val parameters = ConcurrentHashMap<String, Any>()

    override val publisherSignalsJson get() = signalsJson

    override fun publisherSignalsMap() = signalsMap

    override fun setPublisherSignalsJson(json: String) {
        signalsJson = json
    }

    override fun setPublisherSignals(signals: Map<String, Any>) {
        // Stored as a copy, so later changes to the caller's map do not reach the SDK.
        signalsMap = signals.toMap()
    }

    override fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }

    override fun isTestMode() = testMode

    override fun setAdsMuted(muted: Boolean) {
        adsMuted = muted
    }

    override fun isAdsMuted() = adsMuted

    override fun setMediationType(mediationType: AdnMediationType) {
        mediation = mediationType
    }

    override fun mediationType() = mediation

    override fun setSdkParameter(key: String, value: Any) {
        parameters[key] = value
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while the parameters keep changing.
     */
    override fun sdkParameters(): Map<String, Any> = parameters.toMap()

    /**
     * JSONObject.put with a null value removes the key, so settings never set, such as signals or
     * mediation, are left out instead of written as null.
     */
    override fun logExternalData(): String? = JSONObject()
        .put("has_user_consent", privacyInfo.hasUserConsent)
        .put("do_not_sell", privacyInfo.doNotSell)
        .put("publisher_signals_json", signalsJson)
        .put("publisher_signals", signalsMap?.let { JSONObject(it) })
        .put("test_mode", testMode)
        .put("ads_muted", adsMuted)
        .put("mediation_type", mediation?.name)
        .put("sdk_parameters", JSONObject(sdkParameters()))
        .toString()
}
