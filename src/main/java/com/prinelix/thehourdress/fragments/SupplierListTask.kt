package com.prinelix.thehourdress.fragments

/**
 * One supplier list load as its callbacks see it: FragmentSuppliers' loads set loader, those of
 * FragmentSuppliersPaymentsByDate carry their SupplierListRequest in step.
 */
class SupplierListTask(request: SupplierListRequest? = null) {
    lateinit var loader: SupplierListLoader
    val step = Step(request)

    class Step(val request: SupplierListRequest?)
}
