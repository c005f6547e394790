package com.prinelix.thehourdress.data

/**
 * Every parameter has a default, so Dress can be built with no arguments. Prices stay strings,
 * ownerShare starts at "0", isActive at true, and only symbol can be null.
 */
data class Dress (var id: String = "",
                   var calendarID: String = "",
                   var name: String = "",
                   var image: String = "",
                   var designer: String = "",
                   var size: String = "",
                   var retailPrice: String = "",
                   var rentalPrice: String = "", var status: String = "", var isApproved: Boolean = false,
                   var supplier: String = "", var rentalDate: String = "", var returnDate: String = "",
                   var submissionDate: String = "",
                   var category: String = "",
                   val  reference: String = "",
                   val ownerShare: String = "0",
                   val isActive: Boolean = true,

                   var rate:String ="", var symbol: String? = "") {
}
