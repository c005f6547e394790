package com.prinelix.thehourdress.fragments

import com.github.kittinunf.fuel.httpGet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The runBlocking block of FragmentSuppliers.getSupplierList: sends the GetSuppliers request and
 * hands the response to SupplierListResponseHandler, which updates isError and countInserted.
 */
class SupplierListLoader(
    val fragment: FragmentSuppliers,
    private val endPoint: String,
    var isError: Boolean,
    var countInserted: Int,
    val oldListSize: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val task = SupplierListTask()
        task.loader = this
        scope.async {
            endPoint.httpGet().responseString(SupplierListResponseHandler(task)).join()
        }
    }
}
