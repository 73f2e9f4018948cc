/*
 * Formats a Date in GMT; the default pattern appends a literal 000 to the milliseconds, giving six
 * fractional digits.
 */
@file:JvmName("EventKt")

package com.lordabex.onboarding.events

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
fun Date.toFormattedUTCString(dateFormat: String = "yyyy-MM-dd HH:mm:ss.SSS'000'"): String {
    val dateFormatter = SimpleDateFormat(dateFormat)
    dateFormatter.timeZone = TimeZone.getTimeZone("gmt")
    return dateFormatter.format(this)
}
