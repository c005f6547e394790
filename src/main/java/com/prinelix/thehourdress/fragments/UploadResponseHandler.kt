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
    /** The reply's body, read by UploadSuccessTask ("1" = stored). */
    var body = ""

    override fun invoke(req: Request, res: Response, r: Result<String, FuelError>) {
        Utls.print("res", res.responseMessage)
        // The upload does not hold the screen, so the user may have left it before the reply.
        if (!fragment.isAdded) return
        when {
            r is Result.Success -> {
                body = r.value
                fragment.requireActivity().runOnUiThread(UploadSuccessTask(this))
            }
            r is Result.Failure -> {
                fragment.requireActivity().runOnUiThread(UploadFailureTask(this, r))
            }
        }
    }

}
