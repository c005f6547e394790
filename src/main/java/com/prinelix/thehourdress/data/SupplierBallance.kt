/*
 * Holds one dress's balance row for a supplier: price, received, total, discount and rate are
 * strings, while rentalCount and isChecked are typed.
 */
package com.prinelix.thehourdress.data

/**
 * Every parameter has a default, so the class can be built with no arguments; discount starts at
 * "0" and rate at "1".
 */
data class SupplierBallance(
        var supplierID: String = "",
        var dressID: String = "",
        var dressName: String = "",
        var dressImage: String = "",
        var price: String = "",
        var received: String = "",
        var total: String = "",
        var rentalCount: Int = 0,
        var pickupDate: String = "",
        var section: String = "",
        var isChecked: Boolean = false,
        var discount: String = "0",
        var rate: String = "1",
        var symbol: String = "",
        var currencyID: String = ""
) : SupplierPaymentsParent()
