package io.adn.sdk.internal.data.repository

import adn.analytics.AdnDataConverter
import io.adn.sdk.internal.common.utils.mergeWith
import io.adn.sdk.internal.common.utils.now
import io.adn.sdk.internal.common.utils.putIfNotNull
import io.adn.sdk.internal.common.utils.toInt
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.privacy.authorizationStatus
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

internal class BidTokenRepositoryImpl(
    private val local: LocalDataSource,
    private val networkStatus: NetworkStatusService,
    private val adnDataConverter: AdnDataConverter,
    private val diagnosticReporter: DiagnosticReporter,
) : BidTokenRepository {
    /**
     * Counts every token built, whatever the placement; incrementAndGet makes the first token 1,
     * and the atomic makes concurrent calls receive distinct values.
     */
    private val tokenIndex = AtomicInteger(0)
    /**
     * This counter and the two below count tokens for one placement each, so after two
     * interstitial tokens and one rewarded token the global index is 3, while the rewarded index
     * is 1.
     */
    private val interstitialTokenIndex = AtomicInteger(0)
    private val rewardedTokenIndex = AtomicInteger(0)
    private val nativeTokenIndex = AtomicInteger(0)

    /**
     * Both counters are advanced before any data is collected, so every call uses up an index even
     * when later steps drop signals or report conversion errors.
     */
    override suspend fun buildBidToken(placement: AdnAdPlacement): String {
        val globalTokenIndex = getGlobalTokenIndex()
        val placementTokenIndex = getPlacementTokenIndex(placement)
        val tokenData = createTokenJSONObject(globalTokenIndex, placementTokenIndex)
        return serializeToProtobufBase64(tokenData)
    }

    private fun getGlobalTokenIndex(): Int {
        return tokenIndex.incrementAndGet()
    }

    private fun getPlacementTokenIndex(placement: AdnAdPlacement): Int {
        // The when has no else branch, so it must cover every AdnAdPlacement value; a new
        // placement needs its own counter and branch here.
        return when (placement) {
            AdnAdPlacement.INTERSTITIAL -> interstitialTokenIndex.incrementAndGet()
            AdnAdPlacement.REWARDED -> rewardedTokenIndex.incrementAndGet()
            AdnAdPlacement.NATIVE -> nativeTokenIndex.incrementAndGet()
        }
    }

    private suspend fun createTokenJSONObject(
        globalIndex: Int,
        placementIndex: Int
    ): JSONObject {
        // The base fields and the publisher signals are combined first, so the privacy, tracking
        // and personalized fields below are put onto the merged object afterwards.
        val tokenData = createBaseTokenData(globalIndex, placementIndex)
            .mergeWith(collectPublisherSignals())

        // These three fields are written whether or not personalized data may be used; only the
        // system info and advertising ids below depend on that check.
        addPrivacyInfo(tokenData)
        addLimitAdTrackingFlag(tokenData)
        addAppSetIdScope(tokenData)

        // When the privacy info forbids data use, the token goes out without device state, gaid or
        // appset_id.
        if (!canUsePersonalizedData()) {
            return tokenData
        }
        return addPersonalizedData(tokenData)
    }

    private fun createBaseTokenData(globalIndex: Int, placementIndex: Int): JSONObject {
        val json = JSONObject()
        json.put("global_token_index", globalIndex)
        json.put("token_index", placementIndex)
        json.put("utc_date", utcNow())
        json.put("local_date", now())
        json.put("sdk_version", "4.25.2")
        json.put("app_version", local.appInfo.appVersion)
        json.put("test_mode", local.externalData.isTestMode().toInt())
        json.put("orientation", local.systemInfo.orientation())
        json.put("device_model", local.systemInfo.model)
        json.put("device_manufacturer", local.systemInfo.manufacturer)
        return json
    }

    // Falls back to an empty object when the publisher signals cannot be read or parsed
    private fun collectPublisherSignals(): JSONObject {
        return try {
            val externalData = local.externalData
            // The map is applied after the JSON string is parsed, so a map key overrides the same
            // key from the string, since JSONObject.put replaces it. A null map value removes that
            // key.
            addPublisherSignalsMap(
                parsePublisherSignalsJson(externalData.publisherSignalsJson),
                externalData.publisherSignalsMap()
            )
        } catch (e: Throwable) {
            JSONObject()
        }
    }

    private fun parsePublisherSignalsJson(publisherSignalsJson: String?) =
        publisherSignalsJson?.let { JSONObject(it) } ?: JSONObject()

    private fun addPublisherSignalsMap(
        jsonObject: JSONObject,
        signalsMap: Map<String, Any?>?
    ): JSONObject {
        // A null map leaves the parsed JSON unchanged.
        signalsMap?.forEach { (key, value) ->
            jsonObject.put(key, value)
        }
        return jsonObject
    }


    private fun canUsePersonalizedData(): Boolean {
        return local.externalData.privacyInfo.canUseData()
    }

    private suspend fun addPersonalizedData(baseData: JSONObject): JSONObject {
        addSystemInfo(baseData)
        addAdvertisingInfo(baseData)
        return baseData
    }


    // Individual data source methods
    private suspend fun addSystemInfo(jsonObject: JSONObject) {
        val api = local.systemInfo
        jsonObject.put("airplane_mode_enable", api.isAirplaneModeEnabled())
        jsonObject.put("connectivity", networkStatus.currentConnectionType())
        jsonObject.put("battery", api.batteryLevel())
        jsonObject.put("battery_saver_enable", api.isBatterySaverEnabled())
        jsonObject.put("batt_charge", api.isBatteryCharging())
        jsonObject.put("bluetooth", api.isBluetoothEnabled())
        jsonObject.put("dark_mode_enable", api.isNightModeEnabled())
        jsonObject.put("available_disk_space", api.availableDiskSpaceInMB())
        jsonObject.put("total_disk_space", api.totalDiskSpaceInMB())
        jsonObject.put("do_not_dist", api.doNotDisturbStatus())
        jsonObject.put("headset", api.hasHeadset())
        jsonObject.put("sound_enable", api.isSoundEnabled())
        jsonObject.put("ppi", api.ppi)
        jsonObject.put("is_walking", api.isWalking())
        jsonObject.put("boot_time", api.bootTime())
        // An empty language list is still written, as an empty array.
        addKeyboardLanguages(jsonObject, api.keyboardLanguages())
    }

    private fun addKeyboardLanguages(jsonObject: JSONObject, languages: List<String>) {
        jsonObject.put("keyboard_lang", JSONArray(languages))
    }

    private fun addPrivacyInfo(jsonObject: JSONObject) {
        val privacyInfo = local.externalData.privacyInfo
        jsonObject.put("do_not_sell", privacyInfo.doNotSell.toInt())
        jsonObject.put("ads_consent_given", privacyInfo.hasUserConsent.toInt())
    }

    private suspend fun addLimitAdTrackingFlag(jsonObject: JSONObject) {
        // When no advertising info is available, limit_ad_tracking is left out.
        val advertisingInfo = local.advertisingIds.getAdvertisingInfo()
        val limitAdTracking = advertisingInfo?.limitAdTrackingEnabled?.toInt()
        jsonObject.putIfNotNull("limit_ad_tracking", limitAdTracking)

        // authorizationStatus is called on a nullable receiver, so idfa_authorization_status is
        // written even when advertisingInfo is null.
        val authorizationStatus = advertisingInfo.authorizationStatus()
        jsonObject.put("idfa_authorization_status", authorizationStatus)
    }

    private suspend fun addAppSetIdScope(jsonObject: JSONObject) {
        // Advertising info is fetched again here and in addAdvertisingInfo, so one token fetches
        // it up to three times.
        val advertisingInfo = local.advertisingIds.getAdvertisingInfo()
        jsonObject.putIfNotNull("appset_id_scope", advertisingInfo?.appSetIdScope)
    }

    private suspend fun addAdvertisingInfo(jsonObject: JSONObject) {
        // Only reached after canUsePersonalizedData returned true; null ids are omitted rather
        // than written as null.
        val advertisingInfo = local.advertisingIds.getAdvertisingInfo()
        jsonObject.putIfNotNull("gaid", advertisingInfo?.advertisingId)
        jsonObject.putIfNotNull("appset_id", advertisingInfo?.appSetId)
    }

    private fun serializeToProtobufBase64(jsonData: JSONObject): String {
        val conversionResult = adnDataConverter.convertToProto(jsonData)

        // Check for conversion errors
        if (conversionResult.errors.isNotEmpty()) {
            reportProtoConversionError(conversionResult.errors)
        }

        return conversionResult.protobufBase64
    }

    private fun reportProtoConversionError(errors: List<String>) {
        // runCatching keeps a failure in building or sending the diagnostic from breaking token
        // generation; such a failure is silently dropped.
        runCatching {
            // All field errors go into one message, for example two errors a and b become "a; b".
            val errorMessage = errors.joinToString("; ")
            val exception = AdException(
                AdError.ProtoFieldConversionError,
                errorMessage
            )
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.TokenGeneration(), exception)
        }
    }
}
