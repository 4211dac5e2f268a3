/*
 * Names the diagnostic events and turns one failure into a report's JSON. For the error field, an
 * AdException gives its AdError name and any other throwable gives its class name.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONObject

sealed class DiagnosticEventBuilder(val name: String) {
    class TokenGeneration : DiagnosticEventBuilder("token_generation")
    class AdLoad : DiagnosticEventBuilder("ad_load")
    class AdShow : DiagnosticEventBuilder("ad_show")
    class Measurement : DiagnosticEventBuilder("measurement")

    /**
     * In org.json, putting null removes the key, so a null placement, message or thermal state
     * leaves that field out. A placement is lowercased, so REWARDED becomes rewarded.
     */
    fun build(placement: AdnAdPlacement?, error: Throwable, thermalState: Int?): JSONObject = JSONObject()
        .put("event", name)
        .put("placement", placement?.name?.lowercase())
        .put("error", (error as? AdException)?.error?.name ?: error.javaClass.simpleName)
        .put("message", error.message)
        .put("sdk_version", "4.25.2")
        .put("thermal_state", thermalState)
}
