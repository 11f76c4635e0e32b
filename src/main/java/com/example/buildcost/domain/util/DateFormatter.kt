/*
 * Turns epoch-millisecond timestamps into short date, month-year and date-time text and compares
 * two timestamps by calendar day, all in the default time zone; each call builds its own
 * SimpleDateFormat, so no formatter is shared between calls.
 */
package com.example.buildcost.domain.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {
    fun formatShort(timestamp: Long, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat("dd.MM.yyyy", locale).format(Date(timestamp))

    fun formatMonthYear(timestamp: Long, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat("MMM yyyy", locale).format(Date(timestamp))

    fun formatDateTime(timestamp: Long, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat("dd.MM.yyyy HH:mm", locale).format(Date(timestamp))

    /**
     * Year and day of year must both match, e.g. 23:59 and 00:01 the next morning count as
     * different days though they are two minutes apart.
     */
    fun isSameDay(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
