/*
 * Orders DateSection items chronologically by parsing each trimmed date with the formatter; a null
 * section or date, or an unparseable string, throws.
 */
package com.prinelix.thehourdress.fragments

import com.prinelix.thehourdress.data.DateSection
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class DateSectionComparator(private val formatter: DateTimeFormatter) : Comparator<DateSection> {
    override fun compare(first: DateSection?, second: DateSection?): Int {
        return compareValues(
                LocalDate.parse(first!!.date!!.trim(), formatter),
                LocalDate.parse(second!!.date!!.trim(), formatter)
        )
    }
}
