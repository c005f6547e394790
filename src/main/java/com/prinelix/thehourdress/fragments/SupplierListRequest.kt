package com.prinelix.thehourdress.fragments

import kotlin.jvm.internal.Ref

/**
 * One page request of FragmentSuppliersPaymentsByDate: new rows are announced from oldListSize on,
 * and countInsertedItems counts them as the response is parsed.
 */
class SupplierListRequest(
    val fragment: FragmentSuppliersPaymentsByDate,
    val oldListSize: Int,
    val countInsertedItems: Ref.IntRef
)
