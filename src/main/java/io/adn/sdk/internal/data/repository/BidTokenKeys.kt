/*
 * Declares the string keys used as field names for bid-token values. The public constants can be
 * referenced from other files, while the private group below is visible only inside this file.
 * Each value is a lowercase snake_case string, so any consumer matching on these names must use
 * the exact same spelling.
 */
package io.adn.sdk.internal.data.repository

const val APP_VERSION = "app_version"
const val ADS_CONSENT_GIVEN = "ads_consent_given"
const val TOKEN_INDEX = "token_index"
const val UTC_DATE = "utc_date"
const val LOCAL_DATE = "local_date"
const val DEVICE_MANUFACTURER = "device_manufacturer"
const val DEVICE_MODEL = "device_model"
const val AIRPLANE_MODE_ENABLE = "airplane_mode_enable"
const val SOUND_ENABLE = "sound_enable"
const val DARK_MODE_ENABLE = "dark_mode_enable"
const val BLUETOOTH = "bluetooth"
const val HEADSET = "headset"
const val DO_NOT_DIST = "do_not_dist"
const val DO_NOT_SELL = "do_not_sell"
const val SDK_VERSION = "sdk_version"
const val TEST_MODE = "test_mode"
const val TOTAL_DISK_SPACE = "total_disk_space"
const val AVAILABLE_DISK_SPACE = "available_disk_space"
const val PPI = "ppi"
const val ORIENTATION = "orientation"
const val IS_WALKING = "is_walking"
const val BATTERY = "battery"
const val BATTERY_SAVER_ENABLE = "battery_saver_enable"
const val BATT_CHARGE = "batt_charge"
const val APPSET_ID = "appset_id"
const val GAID = "gaid"

/**
 * These keys are private, so code outside this file cannot use them.
 */
private const val BOOT_TIME = "boot_time"
private const val IDFA_AUTHORIZATION_STATUS = "idfa_authorization_status"
private const val KEYBOARD_LANG = "keyboard_lang"
private const val APPSET_ID_SCOPE = "appset_id_scope"
private const val CONNECTIVITY = "connectivity"
private const val GLOBAL_TOKEN_INDEX = "global_token_index"
private const val LIMIT_AD_TRACKING = "limit_ad_tracking"
