/*
 * Wraps a date string as an AppointmentsParent subtype that prints as DateSection(date=...).
 */
package com.prinelix.thehourdress.data

data class DateSection(var date: String) : AppointmentsParent() {
    override fun toString(): String {
        return "DateSection(date=$date)"
    }
}
