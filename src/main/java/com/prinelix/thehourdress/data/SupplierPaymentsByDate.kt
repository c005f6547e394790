/*
 * Holds one signed supplier payment for a dress. Amount, owner share, discount and rate are
 * strings; here they default to empty, and the IDs are integers.
 */
package com.prinelix.thehourdress.data

data class SupplierPaymentsByDate(
        var supplierPaymentID: Int = 0,
        var signature: String = "",
        var signatureDate: String = "",
        var amount: String = "",
        var ownerShare: String = "",
        var dressID: Int = 0,
        var dressTitle: String = "",
        var thumbnail: String = "",
        var discount: String = "",
        var rate: String = "",
        var symbol: String = ""

)
