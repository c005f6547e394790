/*
 * Holds one supplier payment entry: date, amount as text, count and currency fields.
 */
package com.prinelix.thehourdress.data

data class SupplierPaymentsDate(
    var paymentDate: String ="",
    var amount: String = "",
    var count: Int= 0,
    var symbol: String ="",
    var currencyID: String = "",
): SupplierPaymentsParent()
