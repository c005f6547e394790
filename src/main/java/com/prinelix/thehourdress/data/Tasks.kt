package com.prinelix.thehourdress.data

/**
 * Every property has a default, so Tasks() gives zero IDs and empty strings. The dates are plain
 * Strings, so comparing two of them compares text, not time.
 */
data class Tasks(
    var ID: Int = 0,
    var Title: String = "",
    var Description: String = "",
    var Status: String = "",
    var Date: String = "",
    var CreationDate: String = "",
    var MemberID: Int = 0,
    var MemberName: String = "",
    var DateFrom: String = "",
    var DateTo: String = "",
    var Recurring: Int = 0,
    var Mon: Int = 0,
    var Tue: Int = 0,
    var Wed: Int = 0,
    var Thu: Int = 0,
    var Fri: Int = 0,
    var Sat: Int = 0,
    var Sun: Int = 0,
    var Color: String = ""
)
