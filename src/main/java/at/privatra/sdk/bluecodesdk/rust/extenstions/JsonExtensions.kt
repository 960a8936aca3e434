/*
 * Converts between JSON strings and objects with Gson, optionally mapping snake_case JSON keys to
 * camelCase fields. Lists travel wrapped in NativeJsBridgeArrayWrapperDto: List.toJson wraps them,
 * and fromJsonToArray by default unwraps the wrapper's data before parsing a typed list.
 */
package at.privatra.sdk.bluecodesdk.rust.extenstions

import at.privatra.sdk.bluecodesdk.rust.dtos.NativeJsBridgeArrayWrapperDto
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

fun <T : Any> String.fromJsonToArray(
    clazz: Class<T>,
    isSnakeCase: Boolean = false,
    hasDataObject: Boolean = true
): List<T> {
    val builder = GsonBuilder().apply {
        if (isSnakeCase) {
            setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        }
    }
    // With hasDataObject, the string is parsed as the wrapper and its data re-serialized; null
    // data yields an empty list.
    val json = when (hasDataObject) {
        true -> {
            fromJsonToClass(NativeJsBridgeArrayWrapperDto::class.java, isSnakeCase).data?.toJson()
        }
        false -> this
    }
    if (json.isNullOrBlank()) {
        return emptyList()
    }
    // getParameterized builds List<clazz>, so Gson creates clazz elements rather than generic
    // maps.
    return builder
        .create()
        .fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)
}

fun <T> String.fromJsonToClass(clazz: Class<T>, isSnakeCase: Boolean = false): T =
    GsonBuilder().apply {
        if (isSnakeCase) {
            setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        }
    }.create().fromJson(this, clazz)

fun List<Any>.toJson(): String = Gson().toJson(NativeJsBridgeArrayWrapperDto(this))

fun <T : Any> String.tryFromJsonToClass(clazz: Class<T>, isSnakeCase: Boolean = false): T? =
    GsonBuilder().apply {
        if (isSnakeCase) {
            setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        }
    }.let {
        try {
            // Parse failures return null instead of throwing, unlike fromJsonToClass.
            it.create().fromJson(this, clazz)
        } catch (_: Exception) {
            null
        }
    }

fun Any.toJson(): String = Gson().toJson(this)
