/*
 * Carries one section label under the same base as payment dates.
 */
package com.prinelix.thehourdress.data

data class SupplierPaymentsSection (
    var section: String
    ) :SupplierPaymentsParent()
