package com.prinelix.thehourdress.fragments

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.utls.Utls

/**
 * Upload callback. View changes are posted to the activity's UI thread.
 */
class UploadResponseHandler(val fragment: FragmentAddSignature) : (Request, Response, Result<String, FuelError>) -> Unit {
    /** The reply's body, read by UploadSuccessRunnable ("1" = stored). */
    var body = ""

    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        Utls.print("res", response.responseMessage)
        // The upload does not hold the screen, so the user may have left it before the reply.
        if (!fragment.isAdded) return
        when {
            result is Result.Success -> {
                body = result.value
                fragment.requireActivity().runOnUiThread(UploadSuccessRunnable(this))
            }
            result is Result.Failure -> {
                fragment.requireActivity().runOnUiThread(UploadFailureRunnable(this, result))
            }
        }
    }

}
