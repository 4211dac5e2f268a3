/*
 * Small shared helpers for JSON, timestamps, booleans and Base64.
 */
package io.adn.sdk.internal.common.utils

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Mutates and returns the receiver; a key present in both takes the value from other.
 */
fun JSONObject.mergeWith(other: JSONObject): JSONObject = apply {
    other.keys().forEach { put(it, other.get(it)) }
}

fun now(): String = isoDate(TimeZone.getDefault())

fun utcNow(): String = isoDate(TimeZone.getTimeZone("UTC"))

/**
 * Creates a new formatter on each call, because SimpleDateFormat instances are not safe to share
 * between threads. The Z pattern writes the offset as +hhmm, with no colon.
 */
private fun isoDate(zone: TimeZone): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply { timeZone = zone }.format(Date())

fun JSONObject.putIfNotNull(key: String, value: Any?) {
    if (value != null) put(key, value)
}

fun Boolean.toInt() = if (this) 1 else 0

fun JSONObject.toBase64(): String = Base64.encodeToString(toString().toByteArray(), Base64.NO_WRAP)
