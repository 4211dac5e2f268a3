/*
 * Turns a JSONObject into a protobuf Struct by recursing through nested objects and arrays, and
 * returns it as unwrapped Base64 together with the errors for the values it dropped. toStruct and
 * toValue share one error list and pass down a path, so every error names where its value sat.
 */
package adn.analytics

import android.util.Base64
import com.google.protobuf.ListValue
import com.google.protobuf.NullValue
import com.google.protobuf.Struct
import com.google.protobuf.Value
import org.json.JSONArray
import org.json.JSONObject

internal class AdnDataConverter {
    data class ConversionResult(val protobufBase64: String, val errors: List<String>)

    /**
     * A value that has no protobuf form (another type, a NaN or infinite number) is left out, with an
     * error "key: reason"; nested keys read `outer.inner` and `list[0]`.
     */
    fun convertToProto(json: JSONObject): ConversionResult {
        val errors = mutableListOf<String>()
        val struct = toStruct(json, "", errors)
        return ConversionResult(Base64.encodeToString(struct.toByteArray(), Base64.NO_WRAP), errors)
    }

    private fun toStruct(json: JSONObject, path: String, errors: MutableList<String>): Struct =
        Struct.newBuilder().apply {
            // The path grows as it descends. For {"tags":[1,{"x":v}]} with v unsupported, the root
            // adds "tags", the array adds "[1]", the nested object adds "." and this loop adds
            // "x", which gives "tags[1].x".
            json.keys().forEach { key -> toValue(json.opt(key), path + key, errors)?.let { putFields(key, it) } }
        }.build()

    private fun toValue(value: Any?, key: String, errors: MutableList<String>): Value? {
        val builder = Value.newBuilder()
        when (value) {
            null, JSONObject.NULL -> builder.nullValue = NullValue.NULL_VALUE
            is Boolean -> builder.boolValue = value
            is String -> builder.stringValue = value
            is Number -> value.toDouble().let {
                if (!it.isFinite()) {
                    errors += "$key: not a finite number"
                    return null
                }
                builder.numberValue = it
            }
            is JSONArray -> builder.listValue = ListValue.newBuilder().apply {
                // A dropped element shifts later elements down in the list, but each error keeps
                // the element's index from the JSON array.
                for (i in 0 until value.length()) toValue(value.opt(i), "$key[$i]", errors)?.let { addValues(it) }
            }.build()
            is JSONObject -> builder.structValue = toStruct(value, "$key.", errors)
            else -> {
                errors += "$key: unsupported type ${value.javaClass.name}"
                return null
            }
        }
        return builder.build()
    }
}
