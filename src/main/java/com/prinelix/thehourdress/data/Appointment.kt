/*
 * Holds one appointment's contact, schedule, dress and laundry details in mutable fields, with
 * dates and times kept as plain strings and numeric fields defaulting to 0.
 */
package com.prinelix.thehourdress.data

/**
 * selectedDresses has no default, so every constructor call must pass it, even if only null; every
 * other field falls back to an empty string or 0.
 */
data class Appointment(
        var calendarID: String = "" ,
        var memberID: String = "" ,
        var name: String = "" ,
        var mobile: String = "" ,
        var email: String = "" ,
        var address: String = "" ,
        var dateTimeFrom: String = "" ,
        var dateTimeTo: String = "" ,
        var nbVisitors: Int = 0 ,
        var appointmentType: String = "" ,
        var occasion: String = "" ,
        var memberCreationDate : String = "" ,
        var selectedDresses : List<Dress>? ,
        var isReturned : Int = 0 ,
        var returnedDate : String = "" ,
        var agreementID : Int = 0 ,
        var image : String = "" ,
        var dressesCount : Int = 0 ,
        var sendToLaundry : Int = 0 ,
        var laundrySendDate : String = "" ,
        var laundryReturnDate : String = "" ,
        var isFinalPayment : Int = 0
) : AppointmentsParent()
