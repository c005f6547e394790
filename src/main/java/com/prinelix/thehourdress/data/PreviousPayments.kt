/*
 * Holds one supplier payment with its signature, amount and product fields, each defaulted so a
 * no-argument instance can be built.
 */
package com.prinelix.thehourdress.data

data class PreviousPayments(
    var SupplierPaymentID: Int = 0,
    var SupplierID: String = "0",
    var signaturePicture : String = "",
    var signatureDate: String = "",
    var amount : String = "",
    var productID: Int = 0,
    var productTitle: String = "",
    var dressImage: String = "",
    var rate: String = "",
    var Symbol: String = ""
)
