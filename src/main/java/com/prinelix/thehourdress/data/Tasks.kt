/*
 * Mutable task record with title, status, member, date range, recurrence and per-weekday integer
 * fields.
 */
package com.prinelix.thehourdress.data

/**
 * Every property is a var with a zero or empty-text default, so Tasks() builds a blank instance to
 * fill in.
 */
data class Tasks(
    var id: Int = 0,
    var title: String = "",
    var description: String = "",
    var status: String = "",
    var date: String = "",
    var creationDate: String = "",
    var memberID: Int = 0,
    var memberName: String = "",
    var dateFrom: String = "",
    var dateTo: String = "",
    var recurring: Int = 0,
    var mon: Int = 0,
    var tue: Int = 0,
    var wed: Int = 0,
    var thu: Int = 0,
    var fri: Int = 0,
    var sat: Int = 0,
    var sun: Int = 0,
    var color: String = ""
)
