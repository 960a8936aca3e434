package at.privatra.sdk.token

import at.privatra.sdk.core.BCDateTimeUtil

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

/**
 * Creates a pre-configured [Gson] instance.
 */
private fun createGson(): Gson {
    // A new instance is built on each call. Fields annotated with Exclude are skipped only when
    // serialising, never when parsing.
    return GsonBuilder()
        .setDateFormat(BCDateTimeUtil.DATE_FORMAT_SHORT_UTC.toPattern())
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean =
                f?.getAnnotation(Exclude::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()
}

@Suppress("UNCHECKED_CAST")
@Throws(TokenWrapperException::class)
internal fun <T> String?.fromJsonMap(): Map<String, T> {
    if (this == null) {
        return emptyMap()
    }
    @Suppress("TooGenericExceptionCaught")
    return try {
        // The cast is unchecked. Gson's default map values are Double for numbers, so a wrong T
        // only fails later, where values are used.
        createGson().fromJson(this, Map::class.java) as Map<String, T>
    } catch (e: java.lang.Exception) {
        throw TokenWrapperException(
            "Failed to parse json array.",
            e
        )
    }
}

/**
 * Creates a json string from a given object, using the [Gson] instance created
 * with [createGson].
 */
internal fun <T> T.toJson(): String = createGson().toJson(this)

/**
 * Create an object from json using the pre-configured [Gson] instance created
 * by [createGson].
 *
 * @param T the target class type.
 * @param clazz the target class.
 *
 * @throws [TokenWrapperException] if the json could not be parsed into an
 * object of type [clazz].
 *
 * @return the object created from json.
 */
@Throws(TokenWrapperException::class)
internal fun <T> String.fromJson(clazz: Class<T>): T {

    @Suppress("TooGenericExceptionCaught")
    return try {
        createGson().fromJson(this, clazz)
    } catch (e: java.lang.Exception) {
        throw TokenWrapperException(
            "Failed to parse json.",
            e
        )
    }
}

/**
 * Create a list of objects from json using the pre-configured [Gson] instance created
 * by [createGson]. A null string results in an empty list.
 *
 * @param T the target class type.
 * @param clazz the target class.
 *
 * @throws [TokenWrapperException] if the json could not be parsed into a
 * list of objects of type [clazz].
 *
 * @return the list created from json.
 */
@Throws(TokenWrapperException::class)
internal fun <T> String?.fromJsonArray(clazz: Class<T>): LinkedList<T> {
    if (this == null) {
        return LinkedList()
    }
    @Suppress("TooGenericExceptionCaught")
    return try {
        // For card responses, nested objects sent as quoted JSON strings are unwrapped. For
        // example, "{\"a\":1}" becomes {"a":1}.
        val json = when (clazz.isAssignableFrom(BCTokenDtoCardResponse::class.java)) {
            true -> this
                .replace("\"{", "{")
                .replace("}\"", "}")
                .replace("\\\"", "\"")
            else -> this
        }

        // Any clazz that is a supertype of BCTokenDtoCardResponse, for example Any, is parsed as a
        // list of card responses.
        val type = when {
            clazz.isAssignableFrom(BCTokenDtoCardResponse::class.java) -> {
                TypeToken.getParameterized(LinkedList::class.java, BCTokenDtoCardResponse::class.java).type
            }
            clazz.isAssignableFrom(BCTokenDtoBarcodeResponse::class.java) -> {
                TypeToken.getParameterized(LinkedList::class.java, BCTokenDtoBarcodeResponse::class.java).type
            }
            else -> {
                val listType: Type = TypeToken.getParameterized(LinkedList::class.java, clazz).type
                listType
            }
        }

        createGson().fromJson(json, type)
    } catch (e: java.lang.Exception) {
        throw TokenWrapperException(
            "Failed to parse json array.",
            e
        )
    }
}

@Throws(JSONException::class)
internal fun JSONObject.getNullableString(name: String): String? {
    // A missing key and a JSON null both return null, so getString is only reached for present,
    // non-null values.
    if (!this.isNull(name)) {
        return this.getString(name)
    }
    return null
}
