/*
 * Reads bid tokens the way a bidder would, as Base64 of a protobuf Struct, and checks their
 * counters, merged publisher signals and privacy rules, then the thermal state mapping from
 * PowerManager. Settings made on SdkManager before a token is requested show up in that token, so
 * the order of the set calls matters.
 */
package io.adn.sdk

import adserver.AdServer
import android.content.Context
import android.os.PowerManager
import android.util.Base64
import com.google.protobuf.Struct
import io.adn.sdk.internal.data.repository.DeviceMetricsRepositoryImpl
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdPlacement.INTERSTITIAL
import io.adn.sdk.publisher.AdnAdPlacement.NATIVE
import io.adn.sdk.publisher.AdnAdPlacement.REWARDED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BidTokenTest {

    /**
     * Waits for the callback on the main looper, then decodes the token into its top-level fields.
     */
    private fun token(placement: AdnAdPlacement): Map<String, com.google.protobuf.Value> {
        var token: String? = null
        SdkManager.getBidToken(placement) { token = it }
        idleMainUntil { token != null }
        return Struct.parseFrom(Base64.decode(token, Base64.DEFAULT)).fieldsMap
    }

    @Test
    fun tokensCountPerPlacementMergeSignalsAndFollowPrivacy() {
        val server = AdServer().start()
        initializeSdk(server)
        SdkManager.setPublisherSignals("""{"genre":"puzzle","level":"json"}""")
        // The map is merged over the JSON: level becomes 7, and genre from the JSON stays.
        SdkManager.setPublisherSignals(mapOf("level" to 7))
        SdkManager.setTestMode(true)
        SdkManager.setHasUserConsent(true)

        // The placements are interstitial, interstitial and rewarded. global_token_index counts
        // every token (1, 2, 3), while token_index counts per placement (1, 2, then 1 for
        // rewarded).
        val tokens = listOf(INTERSTITIAL, INTERSTITIAL, REWARDED).map(::token)

        assertEquals(listOf(1.0, 2.0, 3.0), tokens.map { it.getValue("global_token_index").numberValue })
        assertEquals(listOf(1.0, 2.0, 1.0), tokens.map { it.getValue("token_index").numberValue })
        val consented = tokens[0]
        assertEquals("puzzle", consented.getValue("genre").stringValue)
        assertEquals(7.0, consented.getValue("level").numberValue, 0.0)
        // Booleans are carried as numbers, true as 1.0.
        assertEquals(1.0, consented.getValue("test_mode").numberValue, 0.0)
        assertTrue(listOf("gaid", "appset_id", "battery", "keyboard_lang").all { it in consented })

        SdkManager.setDoNotSell(true)
        val private = token(NATIVE)
        assertEquals(1.0, private.getValue("do_not_sell").numberValue, 0.0)
        // With do-not-sell set, the advertising id, app set id and battery are left out;
        // keyboard_lang is not checked here.
        assertFalse(listOf("gaid", "appset_id", "battery").any { it in private })

        // A value with no protobuf form is dropped from the token and reported to the diagnostics
        // endpoint as ProtoFieldConversionError.
        SdkManager.setPublisherSignals(mapOf("level" to Any()))
        assertFalse("level" in token(NATIVE))
        idleMainUntil { server.requests.any { it.startsWith("POST /diagnostics") && "ProtoFieldConversionError" in it } }
        server.stop()
    }

    @Test
    fun thermalStateFollowsPowerManagerStatus() {
        val context = RuntimeEnvironment.getApplication()
        val powerManager = shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        // Six statuses fold into four states: light and moderate both give 1, and critical and
        // shutdown both give 3.
        val expected = mapOf(
            PowerManager.THERMAL_STATUS_NONE to 0,
            PowerManager.THERMAL_STATUS_LIGHT to 1,
            PowerManager.THERMAL_STATUS_MODERATE to 1,
            PowerManager.THERMAL_STATUS_SEVERE to 2,
            PowerManager.THERMAL_STATUS_CRITICAL to 3,
            PowerManager.THERMAL_STATUS_SHUTDOWN to 3,
        )
        expected.forEach { (status, state) ->
            powerManager.setCurrentThermalStatus(status)
            assertEquals(state, DeviceMetricsRepositoryImpl(context).getCurrentThermalState())
        }
    }
}
