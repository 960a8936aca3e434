/*
 * Parses and formats dates with three shared SimpleDateFormat patterns, and turns UTC timestamps
 * into short display strings. Each method sets the time zone on its shared formatter before using
 * it, so that formatter keeps the zone from the last call. Failed parsing returns null or the
 * input text instead of throwing.
 */
package at.privatra.sdk.core

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object BCDateTimeUtil {

    val DATE_FORMAT_LONG: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    val DATE_FORMAT_SHORT: SimpleDateFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    val DATE_FORMAT_SHORT_UTC: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    private val gmtTimeZone: TimeZone = TimeZone.getTimeZone("GMT")

    @JvmOverloads
    fun dateFromString(
        dateString: String?, dateFormat: SimpleDateFormat,
        timeZone: TimeZone = TimeZone.getDefault()
    ): Date? {
        return try {
            // With the default zone, the same text maps to different instants on devices set to
            // different zones; unparseable text gives null.
            dateFormat.timeZone = timeZone
            dateFormat.parse(dateString)
        } catch (e: ParseException) {
            null
        }
    }

    fun dateToString(
        date: Date?,
        dateFormat: SimpleDateFormat
    ): String? {
        return try {
            // Always formats in the device zone; any exception while formatting yields null.
            dateFormat.timeZone = TimeZone.getDefault()
            dateFormat.format(date)
        } catch (e: Exception) {
            null
        }
    }

    fun formattedDate(dateString: String): String {
        return try {
            // The string is read as UTC, so the output shows the matching default-zone local
            // date.
            DATE_FORMAT_LONG.timeZone = gmtTimeZone
            val date = DATE_FORMAT_LONG.parse(dateString)!!
            SimpleDateFormat("dd.MM.yy").format(date)
        } catch (e: ParseException) {
            dateString
        }
    }

    fun formattedTime(dateString: String): String {
        return try {
            DATE_FORMAT_LONG.timeZone = gmtTimeZone
            val date = DATE_FORMAT_LONG.parse(dateString)!!
            // Example: 22:30 UTC shows as 00:30 in a zone two hours ahead.
            SimpleDateFormat("HH:mm").format(date)
        } catch (e: ParseException) {
            // Unparseable input comes back unchanged.
            dateString
        }
    }

    fun getTIME_ZONE_GMT(): TimeZone {
        return gmtTimeZone
    }

}
