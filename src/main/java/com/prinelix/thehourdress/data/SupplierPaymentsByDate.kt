package com.prinelix.thehourdress.data

/**
 * Unlike SupplierBallance, this is not a SupplierPaymentsParent, and its Discount and rate default
 * to empty.
 */
data class SupplierPaymentsByDate(
        var SupplierPaymentID: Int = 0,
        var Signature: String = "",
        var SignatureDate: String = "",
        var Amount: String = "",
        var OwnerShare: String = "",
        var DressID: Int = 0,
        var DressTitle: String = "",
        var Thumbnail: String = "",
        var Discount: String = "",
        var rate: String = "",
        var Symbol: String = ""

)
